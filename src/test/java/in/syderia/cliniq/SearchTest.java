/*
 * Covers the search tab and its help center. openSearch stores the search fragment's root view in
 * the search field, which searchFor, results and shown all read, so it must be assigned first.
 * Tests type a symptom, tap search and poll until the adapter count reaches the expected total,
 * then inspect rows built through the adapter. Later tests follow pagination, spelling suggestions
 * and the no-result path into the help center. The last three push the shared error paths: an
 * invalid stored user, no active network and an unreachable server.
 */
package in.syderia.cliniq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import in.syderia.cliniq.Class.MedicineResult;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Symptom search and the help center, and the error paths every screen shares. */
public class SearchTest extends AppTest {

    /**
     * Root view of the current search fragment. It is null until openSearch or a test assigns it.
     */
    View search;

    View openSearch() throws Exception {
        search = waitForFragment(home(), SearchActivity.class).getView();
        return search;
    }

    void searchFor(String symptom) {
        ((EditText) search.findViewById(R.id.etxtSymptom)).setText(symptom);
        search.findViewById(R.id.btnSearch).performClick();
    }

    ListView results() {
        return search.findViewById(R.id.lstvSearchResult);
    }

    /**
     * Gives 0 while no adapter is set, so a poll can begin before the first search answers.
     */
    int shown() {
        return results().getAdapter() == null ? 0 : results().getAdapter().getCount();
    }

    @Test
    public void searchShowsNumberedResultsWithTheirDetails() throws Exception {
        openSearch();
        searchFor("fever");
        waitUntil(() -> shown() == 12);

        View first = results().getAdapter().getView(0, null, results());
        assertEquals("1 Belladonna", text(first, R.id.txtvMedicineName));
        assertEquals("Fever at night with restlessness", text(first, R.id.txtvSymptom));
        assertEquals("Source Repertory", text(first, R.id.txtvBookName));
        assertEquals("Generals", text(first, R.id.txtvLocationName));
        assertEquals("Fever", text(first, R.id.txtvDiagnosisName));
        assertEquals("Plant", text(first, R.id.txtvKingdom));
        // A thermal grade of +3 shows the hot icon and hides the chilly one. A miasm with no grade
        // has its field set to GONE.
        assertEquals("+3", text(first, R.id.txtvThermalGrade));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgThermalHot).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.imgThermalChilly).getVisibility());
        assertEquals("+1", text(first, R.id.txtvMiasmGradeAntiPsoric));
        assertEquals(View.GONE, first.findViewById(R.id.txtvMiasmAntiSycotic).getVisibility());
        assertEquals(3, ((RatingBar) first.findViewById(R.id.rtngSymptomRating)).getRating(), 0);

        // Row 5 carries the number 6, because numbering starts at 1. This materia medica row hides
        // its rating bar.
        View materiaMedica = results().getAdapter().getView(5, null, results());
        assertEquals("6 Arsenicum album", text(materiaMedica, R.id.txtvMedicineName));
        assertEquals(View.GONE, materiaMedica.findViewById(R.id.rtngSymptomRating).getVisibility());
    }

    @Test
    public void sourceFilterNarrowsTheSearch() throws Exception {
        openSearch();
        searchFor("fever");
        waitUntil(() -> shown() == 12);
        // Reuses RemedyTest's spinner helper. Source position 2 cuts the 12 fever results to 4,
        // and the first of them is from Materia Medica Pura.
        RemedyTest.choose(search.findViewById(R.id.spnrSourceFilter), 2);
        waitUntil(() -> shown() == 4);
        assertEquals("Materia Medica Pura", text(results().getAdapter().getView(0, null, results()), R.id.txtvBookName));
    }

    /**
     * A pain search first shows 20 rows. Each time the last row is selected, another 20 are
     * appended, up to 100, where a dialog says no more can be shown.
     */
    @Test
    public void scrollingLoadsPagesOf20UpTo100() throws Exception {
        openSearch();
        searchFor("pain");
        waitUntil(() -> shown() == 20);
        // The shown list keeps its rows until the next page is handled on the UI thread.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(results(), "mOnScrollListener");
        scroll.onScroll(results(), 19, 1, 20);
        awaitBackgroundWork();
        assertEquals(20, shown());
        for (int pages = 2; pages <= 5; pages++) {
            // Selecting the last row triggers the next page. expected is copied into a local so
            // the lambda captures a fixed value.
            results().setSelection(shown() - 1);
            int expected = pages * 20;
            waitUntil(() -> shown() == expected);
        }
        // Index 79 is the 80th result, and its name begins with 80, so the pages join without gaps
        // or repeats.
        assertTrue(((MedicineResult) results().getAdapter().getItem(79)).MedicineName.startsWith("80 "));
        results().setSelection(99);
        waitForDialog("100 results can be displayed.");
        assertEquals(100, shown());
    }

    @Test
    public void misspeltWordsOfferSuggestionsAndSearchAgain() throws Exception {
        openSearch();
        // Both words are misspelt. The suggestion layout holds a text with the first correction
        // followed by a Spinner. Search Again rewrites the field to vertigo bed and hides the
        // suggestions.
        searchFor("vertgo hed");
        View suggestions = search.findViewById(R.id.suggestionLayout);
        waitUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals("vertigo ", ((TextView) ((ViewGroup) suggestions).getChildAt(0)).getText().toString());
        assertTrue(((ViewGroup) suggestions).getChildAt(1) instanceof Spinner);

        search.findViewById(R.id.btnSearchAgain).performClick();
        waitUntil(() -> shown() == 4);
        assertEquals("vertigo bed", ((EditText) search.findViewById(R.id.etxtSymptom)).getText().toString());
        assertEquals(View.GONE, suggestions.getVisibility());
    }

    @Test
    public void anEmptySymptomIsAskedFor() throws Exception {
        openSearch();
        // An empty query is refused with a prompt, so the adapter is never set.
        searchFor("");
        waitForDialog("Please enter symptom");
        assertNull(results().getAdapter());
    }

    /** Searches for words that are known but never stand together, and taps the nothing-found text. */
    SearchHelpActivity helpCenterForNothingFound() throws Exception {
        openSearch();
        searchFor("cold bile");
        View noResult = search.findViewById(R.id.txtvNoResult);
        waitUntil(() -> noResult.getVisibility() == View.VISIBLE);
        // Tapping the no-result text starts the help center from the home activity that hosts the
        // search fragment.
        noResult.performClick();
        SearchHelpActivity help = follow((HomeActivity) search.getContext(), SearchHelpActivity.class);
        return help;
    }

    @Test
    public void nothingFoundLeadsToTheHelpCenter() throws Exception {
        SearchHelpActivity help = helpCenterForNothingFound();

        assertEquals("cold bile", text(help.getWindow().getDecorView(), R.id.txteSearchQuery));
        // The countdown shows characters left: 500 minus the 9 characters of cold bile is 491.
        assertEquals("491", text(help.getWindow().getDecorView(), R.id.txtvCountDown));
        help.findViewById(R.id.btnSubmit).performClick();
        waitForDialog("Submitted Successfully");
        // The submitted query is recorded by the server under EMAIL.
        assertEquals(Collections.singletonList("cold bile"), server.helpQueries(EMAIL));
    }

    @Test
    public void theHelpQueryIsHeldToItsLength() throws Exception {
        SearchHelpActivity help = helpCenterForNothingFound();
        EditText query = help.findViewById(R.id.txteSearchQuery);

        query.setText("Looking for a remedy for cold with bile in the morning");
        assertTrue(help.findViewById(R.id.btnSubmit).isEnabled());
        // 501 characters leave -1 and disable Submit, which places the limit at 500.
        query.setText("x".repeat(501));
        assertEquals("-1", text(help.getWindow().getDecorView(), R.id.txtvCountDown));
        assertFalse(help.findViewById(R.id.btnSubmit).isEnabled());

        // Clearing the text re-enables Submit, but submitting it only shows a prompt and records
        // nothing.
        query.setText("");
        assertTrue(help.findViewById(R.id.btnSubmit).isEnabled());
        help.findViewById(R.id.btnSubmit).performClick();
        waitForDialog("Please enter your query");
        assertTrue(server.helpQueries(EMAIL).isEmpty());
    }

    @Test
    public void anInvalidUserIsLoggedOut() throws Exception {
        // EMAIL is stored directly instead of through sign-in. The test expects a search to clear
        // that user and restart at the splash screen.
        storeUser(EMAIL);
        search = waitForFragment(start(HomeActivity.class, new Intent()), SearchActivity.class).getView();
        searchFor("fever");
        waitUntil(() -> SignInTest.storedUser() == null);
        assertEquals(SplashActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        openSearch();
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app must report no connection and show no results.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        searchFor("fever");
        waitForDialog("Internet connection is not available");
        assertEquals(0, shown());
    }

    @Test
    public void aServerThatDoesNotAnswerIsReported() throws Exception {
        openSearch();
        // Points the cliniq.server property at the offline path under the server address. The app
        // must report that the server can't be contacted and leave the list empty.
        System.setProperty("cliniq.server", serverAddress + "/offline");
        searchFor("fever");
        waitForDialog("Unable to contact server, try again later");
        assertEquals(0, shown());
    }
}
