/*
 * Drives the remedy-selection tab through its screens. Symptoms are typed and added, the symptom
 * list is checked row by row, and then the results screen is opened so its filters, checkboxes and
 * expandable groups can be exercised. Each test first opens the selection screen through one of
 * the method buttons. That leaves the screen in the shared prescribe field, which later calls
 * read. The results screen is reached through results, called with the count the later assertions
 * expect. Background work is awaited with waitUntil or awaitBackgroundWork before any assertion.
 * The last test uses the grid tab of home instead.
 */
package in.syderia.cliniq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;

import in.syderia.cliniq.Class.PrescribeResult;

import org.junit.Test;

/** Remedy selection, its results, a medicine's symptom detail, and the grid. */
public class RemedyTest extends AppTest {

    /**
     * With the source method, Next stays hidden until a symptom is listed. After adding fever and
     * vertigo, the list must hold two rows, with vertigo counted at 7 medicines. The results must
     * rank Bryonia alba first, covering both symptoms with totality 5.
     */
    @Test
    public void symptomsWithTheirMedicineCountsLeadToTheResults() throws Exception {
        openRemedySelection(R.id.btnPrescribeMethodSource);
        assertEquals(View.GONE, prescribe.findViewById(R.id.btnNext).getVisibility());
        addAll("fever");
        add("vertigo");
        // The shown list keeps its rows until the answer is handled on the UI thread.
        awaitBackgroundWork();
        assertEquals(1, symptomCount());
        // Polls until the UI thread has added the vertigo row; asserting 2 without waiting could
        // see the old single row.
        waitUntil(() -> symptomCount() == 2);
        View second = symptoms().getAdapter().getView(1, null, symptoms());
        assertEquals("vertigo", text(second, R.id.txtvSymptom));
        assertEquals("7", text(second, R.id.txtvMedicineCount));
        // Next becomes visible once symptoms are listed, unlike the GONE check made before any
        // were added.
        assertEquals(View.VISIBLE, prescribe.findViewById(R.id.btnNext).getVisibility());

        PrescribeResultActivity results = results(9);
        assertEquals("Total 9 Medicines Found", text(results.getView(), R.id.txtvTotalMedicineFound));
        // Group 0 of the expandable list is the top-ranked medicine. Its fields are read straight
        // off the PrescribeResult model rather than from a row view.
        PrescribeResult best = (PrescribeResult) ((ExpandableListView) results.getView().findViewById(R.id.lstvPrescribe)).getExpandableListAdapter().getGroup(0);
        assertEquals("Bryonia alba", best.Medicine);
        assertEquals(2, best.NoOfSymptomCovered);
        assertEquals(5, best.Totality);
    }

    /**
     * Uses the materia method. The same word added twice is refused with a dialog. After fever
     * plus nine more words the list is full at 10, so chest is refused and the count stays 10.
     */
    @Test
    public void duplicateAndEleventhSymptomsAreRefused() throws Exception {
        openRemedySelection(R.id.btnPrescribeMethodMateria);
        addAll("fever");
        add("fever");
        waitForDialog("Symptom already exists in the list.");
        addAll("cold", "vomit", "vertigo", "headache", "cough", "pain", "bile", "night", "eating");
        add("chest");
        waitForDialog("Maximum 10 symptoms can be added.");
        assertEquals(10, symptomCount());
    }

    @Test
    public void aSymptomRowCanBeRemoved() throws Exception {
        openRemedySelection(R.id.btnPrescribeMethodSource);
        addAll("fever", "cold");
        // Builds row 0 through the adapter with no convertView and clicks its remove button. Cold
        // then moves up to position 0.
        symptoms().getAdapter().getView(0, null, symptoms()).findViewById(R.id.btnRemove).performClick();
        assertEquals(1, symptomCount());
        assertEquals("cold", text(symptoms().getAdapter().getView(0, null, symptoms()), R.id.txtvSymptom));
    }

    /**
     * The unknown word fevr shows the suggestion container. Its first child holds the correction
     * with a trailing space, and Search Again adds the corrected symptom.
     */
    @Test
    public void misspeltSymptomsOfferSuggestionsAndNothingFoundIsSaid() throws Exception {
        openRemedySelection(R.id.btnPrescribeMethodSource);
        add("fevr");
        ViewGroup suggestions = prescribe.findViewById(R.id.suggestionLayout);
        waitUntil(() -> prescribe.findViewById(R.id.suggestionContainer).getVisibility() == View.VISIBLE);
        assertEquals("fever ", ((TextView) suggestions.getChildAt(0)).getText().toString());
        prescribe.findViewById(R.id.btnSearchAgain).performClick();
        waitUntil(() -> symptomCount() == 1);
        assertEquals("fever", text(symptoms().getAdapter().getView(0, null, symptoms()), R.id.txtvSymptom));

        // Two words that match no medicine together show the no-medicine text and leave the list
        // at one row.
        add("fever vertigo");
        waitUntil(() -> prescribe.findViewById(R.id.txtvNoMedicineFound).getVisibility() == View.VISIBLE);
        assertEquals(1, symptomCount());
    }

    @Test
    public void theFiltersNarrowTheResultsAndResetWidensThem() throws Exception {
        openRemedySelection(R.id.btnPrescribeMethodSource);
        addAll("fever", "vertigo");
        PrescribeResultActivity results = results(9);
        View view = results.getView();
        assertEquals(View.GONE, view.findViewById(R.id.btnResetFilter).getVisibility());

        choose(view.findViewById(R.id.spnrThermal), 1);
        waitUntil(() -> groups(results) == 4);
        choose(view.findViewById(R.id.spnrKingdom), 8);
        waitUntil(() -> groups(results) == 3);
        choose(view.findViewById(R.id.spnrMiasm), 2);
        waitUntil(() -> groups(results) == 2);
        // Reset is visible only while a filter is set, and hides again after it is clicked.
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnResetFilter).getVisibility());

        view.findViewById(R.id.btnResetFilter).performClick();
        waitUntil(() -> groups(results) == 9);
        assertEquals(View.GONE, view.findViewById(R.id.btnResetFilter).getVisibility());

        choose(view.findViewById(R.id.spnrSourceFilter), 1);
        // Source filter position 1 changes the label to Symptoms Covered and leaves 7 groups. Both
        // are checked in one poll so that neither passes on a half-updated screen.
        waitUntil(() -> "Symptoms Covered".equals(text(view, R.id.txtvTotalityLabel)) && groups(results) == 7);
    }

    /**
     * A filter change made while the server answers with an error shows that error. After the
     * dialog is dismissed and the working server is restored, reset must still load all 9 groups.
     */
    @Test
    public void aLoadAfterOneTheServerRefusedShowsItsResults() throws Exception {
        openRemedySelection(R.id.btnPrescribeMethodSource);
        addAll("fever", "vertigo");
        PrescribeResultActivity results = results(9);
        View view = results.getView();
        useServer(serverFailingWith("Server is busy"));
        choose(view.findViewById(R.id.spnrThermal), 1);
        waitForDialog("Server is busy").getActionButton(DialogAction.NEUTRAL).performClick();

        useServer(serverAddress);
        view.findViewById(R.id.btnResetFilter).performClick();
        waitUntil(() -> groups(results) == 9);
    }

    @Test
    public void pickingMedicinesShowsSaveAndUnpickingHidesIt() throws Exception {
        openRemedySelection(R.id.btnPrescribeMethodSource);
        addAll("fever");
        // With fever alone there are 8 results. Child 0 of the list is the Belladonna group row,
        // whose checkbox is toggled.
        PrescribeResultActivity results = results(8);
        ExpandableListView list = results.getView().findViewById(R.id.lstvPrescribe);
        waitUntil(() -> list.getChildCount() > 0);
        View box = list.getChildAt(0).findViewById(R.id.chkbxMedicine);
        View save = results.getView().findViewById(R.id.btnSave);

        box.performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        // Ticking adds the medicine name to SelectedMedicine and shows Save. Unticking empties it,
        // and the test waits for Save to hide.
        assertEquals("[Belladonna]", results.SelectedMedicine.toString());
        box.performClick();
        waitUntil(() -> save.getVisibility() == View.GONE);
        assertTrue(results.SelectedMedicine.isEmpty());
    }

    @Test
    public void aSymptomOfAMedicineShowsItsRecords() throws Exception {
        openRemedySelection(R.id.btnPrescribeMethodSource);
        addAll("fever", "vertigo");
        PrescribeResultActivity results = results(9);
        ExpandableListView list = results.getView().findViewById(R.id.lstvPrescribe);
        // Expanding group 0 places its symptom rows after the group row. The assertions below
        // expect view position 2 to be the vertigo row.
        list.expandGroup(0);
        waitUntil(() -> list.getChildCount() > 2);
        list.performItemClick(list.getChildAt(2), 2, 0);

        // The detail opens inside home as a fragment, so it is looked up through waitForFragment
        // rather than as a started activity.
        PrescribeResultSymptomActivity detail = waitForFragment(home, PrescribeResultSymptomActivity.class);
        ListView records = detail.getView().findViewById(R.id.lstvSymptom);
        waitUntil(() -> records.getAdapter() != null);
        assertEquals("Bryonia alba", text(detail.getView(), R.id.txtvMedicine));
        assertEquals("vertigo", text(detail.getView(), R.id.txtvSymptom));
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("Vertigo on rising from bed", text(records.getAdapter().getView(0, null, records), R.id.txtvSymptom));

        // Back walks the tab's own steps before it leaves the app.
        home.getOnBackPressedDispatcher().onBackPressed();
        // assertSame checks that the same results fragment instance returns, still with its 9
        // groups.
        assertSame(results, waitForFragment(home, PrescribeResultActivity.class));
        assertEquals(9, groups(results));
        home.getOnBackPressedDispatcher().onBackPressed();
        waitForFragment(home, PrescribeActivity.class);
        home.getOnBackPressedDispatcher().onBackPressed();
        waitForFragment(home, PrescribeMethodSelectionActivity.class);
        // Back pops detail, then results, then remedy selection; home finishes only when the tab
        // has no steps left.
        assertFalse(home.isFinishing());
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theGridTabChartsEachMedicineAgainstEachSymptom() throws Exception {
        // Assigns the shared home field here because no remedy selection was opened; index 2 of
        // the pager is the grid tab.
        home = home();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView grid = waitForFragment(home, PrescribeGridResultActivity.class).getView().findViewById(R.id.rcyclResult);
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // One cell for each medicine and symptom pair: 12 times 4 gives 48 items, with each
        // medicine's four symptoms side by side.
        assertEquals(12 * 4, grid.getAdapter().getItemCount());
        View first = grid.getChildAt(0);
        assertEquals("Nux vomica", text(first, R.id.txtvMedicine));
        assertEquals("fever", text(first, R.id.txtvSymptom));
        // Cell 0 (Nux vomica, fever) must be activated, while cell 3 on the same row, vertigo,
        // must not be.
        assertTrue(first.isActivated());
        assertEquals("vertigo", text(grid.getChildAt(3), R.id.txtvSymptom));
        assertFalse(grid.getChildAt(3).isActivated());
    }
}
