/*
 * Tests the case flows end to end against the API server that AppTest starts. Cases are stored
 * either through the save screen or directly with call, and then the saved list, detail, delete
 * and edit screens are driven through Robolectric. Robolectric does not launch activities started
 * for a result, so each test starts them itself from the recorded intent and hands results back
 * with returnResult. Failures are produced by pointing the server setting at a failing path, a
 * closed port or a server with a fixed answer.
 */
package in.syderia.cliniq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import in.syderia.cliniq.Class.PrescribeResult;
import in.syderia.cliniq.Class.Prescription;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Saving a case, the saved cases, viewing and deleting one, and editing it. */
public class CaseTest extends AppTest {

    /**
     * Medicine JSON in the form the API takes: each medicine name maps to the symptoms it covers,
     * with the first covering two and the second covering one.
     */
    static final String TWO_MEDICINES = "{\"Aconitum napellus\":[\"fever\",\"vertigo\"],\"Belladonna\":[\"fever\"]}";

    /**
     * Stores a case straight through the API, skipping the screens. Every case gets the same
     * description and data source, which the detail test reads back as "Seen today" and "(Source
     * Book)".
     */
    void saveCase(String patientName) throws Exception {
        call("medicine.php", "Email", EMAIL, "Action", "SavePrescription", "PatientName", patientName,
                "Description", "Seen today", "Medicine", TWO_MEDICINES, "DataSource", "Source Book");
    }

    /** Picks the first medicine of the results for "fever" and opens the save screen. */
    PrescribeSaveActivity saveScreen() throws Exception {
        openRemedySelection(R.id.btnPrescribeMethodSource);
        addAll("fever");
        // The test server's data gives eight medicines for this symptom, and the results screen
        // counts as ready once that many groups show.
        PrescribeResultActivity results = results(8);
        ExpandableListView list = results.getView().findViewById(R.id.lstvPrescribe);
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.chkbxMedicine).performClick();
        results.getView().findViewById(R.id.btnSave).performClick();
        // follow checks that the next activity the home screen started is the save screen, then
        // starts it.
        return follow(home, PrescribeSaveActivity.class);
    }

    SavedPrescriptionActivity saved;
    ListView rows;

    void openSavedCases(int count) {
        // Drawer entry 1 opens the saved cases, which load after the screen starts, so the wait is
        // on the row count reaching what the first page should hold.
        home.menuDrawer.setSelectionAtPosition(1, true);
        saved = follow(home, SavedPrescriptionActivity.class);
        rows = saved.findViewById(R.id.lstvPrescribe);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
    }

    /** Lets the list come to rest at its end, which asks for the next page. */
    void scrollToEnd() {
        // Robolectric does not scroll a list, so the list's private AbsListView scroll listener is
        // fetched by reflection and told that scrolling came to rest.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    String rowName(int position) {
        // Rows of the saved list are Prescription objects.
        return ((Prescription) rows.getAdapter().getItem(position)).PatientName;
    }

    ShadowActivity.IntentForResult detailRequest;

    /** Opens the case of that row and waits for its detail. */
    ViewPrescriptionDetailActivity openRow(int position, String patientName) {
        // Rows exist only after layout. The detail is started for a result, which Robolectric only
        // records, so the test builds the activity from that intent and waits until the patient
        // name shows, meaning its detail arrived.
        waitUntil(() -> rows.getChildCount() > position);
        rows.performItemClick(rows.getChildAt(position), position, position);
        detailRequest = shadowOf(saved).getNextStartedActivityForResult();
        ViewPrescriptionDetailActivity detail = start(ViewPrescriptionDetailActivity.class, detailRequest.intent);
        waitUntil(() -> patientName.equals(text(detail.getWindow().getDecorView(), R.id.txtvPatientName)));
        return detail;
    }

    /** Saves one case, "Asha", and opens it from the saved cases. */
    ViewPrescriptionDetailActivity openTheOnlyCase() throws Exception {
        home = home();
        saveCase("Asha");
        openSavedCases(1);
        return openRow(0, "Asha");
    }

    /** Hands the result the finished activity set back to the one that asked for it. */
    static void returnResult(Activity from, Activity to, Intent request) {
        // The request intent ties the result to the request the receiving activity made; the code
        // and data come from what the finished activity set.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void aCaseIsSavedFromTheChosenMedicines() throws Exception {
        PrescribeSaveActivity save = saveScreen();
        // Choosing the source method labels the save screen's source field "Totality".
        assertEquals("Totality", text(save.getWindow().getDecorView(), R.id.txtvSourceLabel));
        ((EditText) save.findViewById(R.id.etxtPatientName)).setText("Asha");
        ((EditText) save.findViewById(R.id.etxtDescription)).setText("Fever every night");
        save.findViewById(R.id.btnSave).performClick();
        waitForDialog("Your case has been saved successfully").getActionButton(DialogAction.NEUTRAL).performClick();

        // Only the checked medicine is stored, the save screen finishes, and the next screen it
        // starts is HomeActivity.
        assertEquals(Collections.singletonList("Asha"), server.caseNames(EMAIL));
        assertEquals(Collections.singletonList("Belladonna"), server.caseMedicines(EMAIL, "Asha"));
        assertTrue(save.isFinishing());
        follow(save, HomeActivity.class);
    }

    @Test
    public void aSaveThatFailsIsSaidAndTheScreenStays() throws Exception {
        PrescribeSaveActivity save = saveScreen();
        ((EditText) save.findViewById(R.id.etxtPatientName)).setText("Asha");
        // Two kinds of failure give the same message: a path under the running server, and an
        // address where nothing listens. After the message is dismissed, no dialog is left
        // showing.
        for (String address : new String[]{serverAddress + "/offline", noServer()}) {
            useServer(address);
            save.findViewById(R.id.btnSave).performClick();
            waitForDialog("Unable to contact server, try again later").getActionButton(DialogAction.NEUTRAL).performClick();
            assertEquals("", dialogText());
        }
        assertTrue(server.caseNames(EMAIL).isEmpty());
    }

    @Test
    public void savingWithoutAPatientNameAsksFirst() throws Exception {
        PrescribeSaveActivity save = saveScreen();
        save.findViewById(R.id.btnSave).performClick();
        // Declining saves nothing; confirming saves the case with an empty patient name.
        waitForDialog("Do you want to save without entering Patient Name?").getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(server.caseNames(EMAIL).isEmpty());

        save.findViewById(R.id.btnSave).performClick();
        waitForDialog("Do you want to save without entering Patient Name?").getActionButton(DialogAction.POSITIVE).performClick();
        waitForDialog("Your case has been saved successfully");
        assertEquals(Collections.singletonList(""), server.caseNames(EMAIL));
    }

    @Test
    public void savedCasesListNewestFirstAndPageOnScroll() throws Exception {
        home = home();
        for (int i = 1; i <= 12; i++) {
            saveCase("Patient " + i);
        }
        // Twelve cases load ten at a time, newest first, so the first row is the twelfth case
        // saved and the twelfth row, after the next page, is the first.
        openSavedCases(10);
        assertEquals("Patient 12", rowName(0));

        // Selecting row 9 brings the last loaded row into view, so that coming to rest counts as
        // being at the end.
        rows.setSelection(9);
        waitUntil(() -> rows.getLastVisiblePosition() == 9);
        scrollToEnd();
        // The shown list keeps its rows until the page is handled on the UI thread.
        awaitBackgroundWork();
        assertEquals(10, rows.getAdapter().getCount());
        waitUntil(() -> rows.getAdapter().getCount() == 12);
        assertEquals("Patient 1", rowName(11));
    }

    @Test
    public void savedCasesThatFailToLoadAreAskedForAgainOnScroll() throws Exception {
        home = home();
        saveCase("Asha");
        // The first load fails to connect; dismissing its message must not turn the failure into
        // the empty state.
        useServer(noServer());
        home.menuDrawer.setSelectionAtPosition(1, true);
        saved = follow(home, SavedPrescriptionActivity.class);
        rows = saved.findViewById(R.id.lstvPrescribe);
        waitForDialog("Unable to contact server, try again later").getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(View.GONE, saved.findViewById(R.id.lyt_NoData).getVisibility());

        // The ErrorMessage text from the server's answer is shown as the dialog's content.
        useServer(serverFailingWith("Server is busy"));
        scrollToEnd();
        waitForDialog("Server is busy").getActionButton(DialogAction.NEUTRAL).performClick();

        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the connection message shows rather than the server's. The
        // original network info is kept so it can be put back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToEnd();
        waitForDialog("Internet connection is not available").getActionButton(DialogAction.NEUTRAL).performClick();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        useServer(serverAddress);
        scrollToEnd();
        // With the network and the server restored, another scroll loads the one case.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
    }

    @Test
    public void noSavedCasesShowsTheEmptyState() throws Exception {
        home = home();
        home.menuDrawer.setSelectionAtPosition(1, true);
        saved = follow(home, SavedPrescriptionActivity.class);
        waitUntil(() -> saved.findViewById(R.id.lyt_NoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, saved.findViewById(R.id.lyt_Data).getVisibility());
    }

    @Test
    public void aCaseShowsItsDetailAndCanBeDeleted() throws Exception {
        home = home();
        saveCase("Asha");
        saveCase("Ravi");
        openSavedCases(2);
        // The list is newest first, so row 1 is the case saved first.
        ViewPrescriptionDetailActivity detail = openRow(1, "Asha");
        View screen = detail.getWindow().getDecorView();
        // The detail shows the data source in parentheses.
        assertEquals("(Source Book)", text(screen, R.id.txtvPrescriptionSourceLabel));
        assertEquals("Seen today", text(screen, R.id.txtvDescription));
        ExpandableListView medicines = detail.findViewById(R.id.lstvPrescription);
        PrescribeResult first = (PrescribeResult) medicines.getExpandableListAdapter().getGroup(0);
        assertEquals(Arrays.asList("fever", "vertigo"), first.SymptomCovered);
        assertEquals(4, first.Totality);

        detail.findViewById(R.id.btnDelete).performClick();
        waitForDialog("Are you sure want to delete this case?").getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        assertEquals(Collections.singletonList("Ravi"), server.caseNames(EMAIL));

        // Delivering the detail's result to the list makes it reload, leaving only the other case.
        returnResult(detail, saved, detailRequest.intent);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Ravi", rowName(0));
    }

    @Test
    public void aDeleteThatFailsIsSaidAndTheCaseStays() throws Exception {
        ViewPrescriptionDetailActivity detail = openTheOnlyCase();
        for (String address : new String[]{serverAddress + "/offline", noServer()}) {
            useServer(address);
            detail.findViewById(R.id.btnDelete).performClick();
            waitForDialog("Are you sure want to delete this case?").getActionButton(DialogAction.POSITIVE).performClick();
            waitForDialog("Unable to contact server, try again later").getActionButton(DialogAction.NEUTRAL).performClick();
            assertFalse(detail.isFinishing());
        }
        assertEquals(Collections.singletonList("Asha"), server.caseNames(EMAIL));
    }

    @Test
    public void editWaitsForTheCaseToLoad() throws Exception {
        home = home();
        saveCase("Asha");
        openSavedCases(1);
        useServer(serverAddress + "/offline");
        waitUntil(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ViewPrescriptionDetailActivity detail = start(ViewPrescriptionDetailActivity.class, shadowOf(saved).getNextStartedActivityForResult().intent);
        waitForDialog("Unable to contact server, try again later");
        // Intents the detail started earlier are cleared so that the null check sees only what
        // Edit starts; since the case never loaded, Edit starts nothing.
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.btnEdit).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aSymptomOfASavedCaseOpensItsRecords() throws Exception {
        ViewPrescriptionDetailActivity detail = openTheOnlyCase();
        ExpandableListView medicines = detail.findViewById(R.id.lstvPrescription);
        medicines.expandGroup(0);
        waitUntil(() -> medicines.getChildCount() > 2);
        // With the first group expanded, row 0 is its medicine, row 1 its first symptom and row 2
        // its second, which opens that symptom's records.
        medicines.performItemClick(medicines.getChildAt(2), 2, 0);

        PrescribeMedicineSymptomDetail symptomDetail = follow(detail, PrescribeMedicineSymptomDetail.class);
        PrescribeResultSymptomActivity records = waitForFragment(symptomDetail, PrescribeResultSymptomActivity.class);
        ListView list = records.getView().findViewById(R.id.lstvSymptom);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("Aconitum napellus", text(records.getView(), R.id.txtvMedicine));
        assertEquals("Vertigo on rising from bed", text(list.getAdapter().getView(0, null, list), R.id.txtvSymptom));
    }

    @Test
    public void anEditRenamesTheCaseAndDropsARemovedMedicine() throws Exception {
        ViewPrescriptionDetailActivity detail = openTheOnlyCase();
        detail.findViewById(R.id.btnEdit).performClick();
        ShadowActivity.IntentForResult editRequest = shadowOf(detail).getNextStartedActivityForResult();
        EditPrescriptionActivity edit = start(EditPrescriptionActivity.class, editRequest.intent);
        EditText name = edit.findViewById(R.id.etxtPatientName);
        assertEquals("Asha", name.getText().toString());

        name.setText("Asha Rao");
        ExpandableListView medicines = edit.findViewById(R.id.lstvPrescribe);
        waitUntil(() -> medicines.getChildCount() == 2);
        // Child 1 is the second medicine's row, and deleting it leaves one group.
        medicines.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        assertEquals(1, medicines.getExpandableListAdapter().getGroupCount());
        // An update that fails, or whose answer can't be read, keeps the screen as it is.
        for (String address : new String[]{serverAddress + "/offline", noServer(), serverAnswering("Service Unavailable")}) {
            useServer(address);
            edit.findViewById(R.id.btnSave).performClick();
            waitForDialog("Unable to contact server, try again later").getActionButton(DialogAction.NEUTRAL).performClick();
            assertFalse(edit.isFinishing());
        }
        useServer(serverAddress);
        // Once the update succeeds, the edit screen finishes and the server holds the case under
        // the new name with only the remaining medicine.
        edit.findViewById(R.id.btnSave).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(Collections.singletonList("Aconitum napellus"), server.caseMedicines(EMAIL, "Asha Rao"));

        // The edit's result updates the detail's name, and the detail's result after back updates
        // the list row.
        returnResult(edit, detail, editRequest.intent);
        waitUntil(() -> "Asha Rao".equals(text(detail.getWindow().getDecorView(), R.id.txtvPatientName)));
        detail.onBackPressed();
        returnResult(detail, saved, detailRequest.intent);
        assertEquals("Asha Rao", rowName(0));
    }
}
