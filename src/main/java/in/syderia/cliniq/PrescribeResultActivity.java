/*
 * Fetches and shows the medicines that match a set of symptoms passed in as JSON, and lets the
 * user narrow them by miasm, kingdom, thermal type and data source. Every filter or source change
 * clears the medicine selection, hides the save button and calls LoadPrescribeData. That method
 * empties the list and starts ParseJsonDataClass, which queries the server off the UI thread,
 * fills ResultList and TotalMedicineFound, then builds the adapter or shows a not-found or error
 * message. Tapping a symptom row opens a detail fragment for that medicine, and the save button
 * passes the chosen medicines with the original symptom JSON to PrescribeSaveActivity.
 */
package in.syderia.cliniq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.PrescribeResult;
import in.syderia.cliniq.Class.PrescribeResultListAdapter;
import in.syderia.cliniq.Class.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescribeResultActivity extends Fragment {
        /**
         * In each filter list, element 0 is a label meaning no filter. Spinner positions index
         * straight into these lists, so position 0 is the unfiltered state that the colour logic
         * and setResetFilterVisibility test for.
         */
        final List MiasmData = Arrays.asList("Miasm", "Anti-psoric","Anti-sycotic","Anti-syphilitic");
        final List KingdomData = Arrays.asList("Kingdom","Algae","Animal","Bacteria","Fungi","Imponderabilia","Mineral","Nosode","Plant","Sarcode","Yeast");
        final List ThermalData = Arrays.asList("Thermal","Hot", "Chilly", "Hot Chilly");
        /**
         * Unlike the filter lists, this one has no label entry: both items are real DataSource
         * values that are sent to the server and passed on to the detail and save screens.
         */
        final List SourceFilterData = Arrays.asList("Source Book","Materia Medica");
        MaterialDialog.Builder progressDialogBuilder;
        SharedPreferences sharedPreferences;
        User user;
        MaterialDialog progressDialog;
        String strResultListJson;
        ExpandableListView lstvPrescribe;
        MaterialSpinner spnrMiasm,spnrKingdom, spnrThermal, spnrSourceFilter;
        ImageButton btnResetFilter;
        Button btnSave;
        TextView txtvTotalMedicineFound, txtvNotFound, txtvTotalityLabel;
        /**
         * Holds medicine names that the save button matches against PrescribeResult.Medicine. It
         * is cleared whenever the results are reloaded, because the names it held may no longer be
         * listed.
         */
        public List<String> SelectedMedicine;
        /**
         * Keyed by medicine name in ResultList order, since a LinkedHashMap keeps insertion order.
         * If a name appears twice, the later record replaces the earlier one in the map, while
         * ResultList keeps both.
         */
        LinkedHashMap<String, PrescribeResult> expandableListDetail;
        ExpandableListAdapter expandableListAdapter;
        List<PrescribeResult> ResultList;
        String ErrorMessage=null;
        /**
         * TotalMedicineFound is taken from the server's FoundRows value, so it can differ from
         * ResultList.size(). The Selected* indices are kept here so that a recreated view can
         * restore the filter colours and the reset button.
         */
        int SelectedMiasm, SelectedKingdom, SelectedThermal, TotalMedicineFound = 0;
        boolean ShallReloadData=true;
        public String DataSource = "Source Book";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_prescribe_result, container, false);
        sharedPreferences = getActivity().getSharedPreferences("UserDetail", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // The stored user supplies the UserId and Email sent with every request in doInBackground.
        user = gson.fromJson(sharedPreferences.getString("UserDetail",""),User.class);

        progressDialogBuilder = new MaterialDialog.Builder(getContext())
                .title("Loading")
                .content("Please wait...")
                .progress(true, 0);
        // One dialog is built once and reused for every load: onPreExecute shows it and
        // onPostExecute dismisses it.
        progressDialog = progressDialogBuilder.build();

        txtvTotalMedicineFound = rootView.findViewById(R.id.txtvTotalMedicineFound);
        txtvNotFound = rootView.findViewById(R.id.txtvNotFound);
        txtvNotFound.setVisibility(View.GONE);
        txtvTotalityLabel = rootView.findViewById(R.id.txtvTotalityLabel);
        lstvPrescribe = rootView.findViewById(R.id.lstvPrescribe);
        spnrMiasm = rootView.findViewById(R.id.spnrMiasm);
        spnrKingdom = rootView.findViewById(R.id.spnrKingdom);
        spnrThermal = rootView.findViewById(R.id.spnrThermal);
        spnrSourceFilter = rootView.findViewById(R.id.spnrSourceFilter);
        btnSave = rootView.findViewById(R.id.btnSave);
        SelectedMedicine = new ArrayList<>();
        spnrMiasm.setItems(MiasmData);
        spnrKingdom.setItems(KingdomData);
        spnrThermal.setItems(ThermalData);
        spnrSourceFilter.setItems(SourceFilterData);
        spnrSourceFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Switching source changes both the label above the score column and the request
                // parameter, and it triggers a full reload.
                DataSource = SourceFilterData.get(position).toString();
                ClearMedicineSelection();
                if (DataSource=="Source Book") {
                    txtvTotalityLabel.setText("Totality");
                }else{
                    txtvTotalityLabel.setText("Symptoms Covered");
                }
                LoadPrescribeData();
            }
        });

        btnResetFilter = rootView.findViewById(R.id.btnResetFilter);
        btnResetFilter.setVisibility(View.GONE);
        btnResetFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetFilter();
            }
        });

        spnrMiasm.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 is the label entry, so the spinner text goes back to grey; any real
                // choice is highlighted in the primary colour.
                if (position!=0){
                    view.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    view.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_grey_800));
                }
                ClearMedicineSelection();
                // The field is stored before the load so that setResetFilterVisibility, called
                // inside LoadPrescribeData, sees the new value.
                SelectedMiasm = position;
                LoadPrescribeData();
            }
        });

        spnrKingdom.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if (position!=0){
                    view.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    view.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_grey_800));
                }
                ClearMedicineSelection();
                SelectedKingdom = position;
                LoadPrescribeData();
            }
        });
        spnrThermal.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if (position!=0){
                    view.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    view.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_grey_800));
                }

                ClearMedicineSelection();
                SelectedThermal = position;
                LoadPrescribeData();
            }
        });

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The symptom JSON is never parsed here. It is forwarded unchanged as the Symptom
            // request parameter and to the save screen.
            strResultListJson = bundle.getString ("strResultListJson");
        }

        // A null adapter means no results were ever loaded into this fragment instance, so a fresh
        // load starts. When a populated adapter survives from an earlier view, for example after
        // coming back from the symptom detail screen, the new views are rebuilt from the kept
        // fields without contacting the server.
        if (expandableListAdapter==null){
            ResultList = new ArrayList<PrescribeResult>();
            expandableListDetail = new LinkedHashMap<>();
            LoadPrescribeData();
        }else if(expandableListAdapter!=null && (expandableListAdapter.getGroupCount()>0)){
            if (SelectedMiasm!=0){
                spnrMiasm.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            if (SelectedKingdom!=0){
                spnrKingdom.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            if (SelectedThermal!=0){
                spnrThermal.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            setResetFilterVisibility();
            lstvPrescribe.setAdapter(expandableListAdapter);
            txtvTotalMedicineFound.setText("Total " + Integer.toString(TotalMedicineFound) + " Medicines Found");
        }

        lstvPrescribe.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition is used as an index into ResultList, which assumes the adapter
                // shows groups in ResultList order; the LinkedHashMap built in onPostExecute keeps
                // that order.
                PrescribeResult prescribeResult = ResultList.get(groupPosition);
                Bundle bundle = new Bundle();
                bundle.putString("PrescribeResultObj", gson.toJson(prescribeResult));
                bundle.putString("Symptom", prescribeResult.SymptomCovered.get(childPosition));
                bundle.putString("DataSource", DataSource);

                PrescribeResultSymptomActivity prescribeResultSymptomActivity = new PrescribeResultSymptomActivity();
                prescribeResultSymptomActivity.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.lytRootFrame, prescribeResultSymptomActivity )
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                // Returning false leaves the click unhandled as far as the list view is concerned,
                // even though the detail fragment has already been pushed onto the back stack.
                return false;
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PrescribeResult> selectedMedicineList = new ArrayList<>();
                // Keeps ResultList order, not selection order. For example, ResultList [A, B, C]
                // with SelectedMedicine [C, A] produces [A, C].
                for(int i = 0; i < ResultList.size(); i++){
                    if (SelectedMedicine.contains(ResultList.get(i).Medicine)) {
                        selectedMedicineList.add(ResultList.get(i));
                    }
                }

                // The TypeToken gives Gson the full generic list type to serialize with.
                String jsonSelectedMedicine = gson.toJson(selectedMedicineList, new TypeToken<ArrayList<PrescribeResult>>() {}.getType());
                Intent intent = new Intent(getActivity().getBaseContext(), PrescribeSaveActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getContext(), R.anim.slide_in_right, 0).toBundle();
                intent.putExtra("jsonSymptom", strResultListJson);
                intent.putExtra("jsonSelectedMedicine", jsonSelectedMedicine);
                intent.putExtra("DataSource", DataSource);
                startActivity(intent, bndlanimation);

            }});
        return rootView;
    }

    public void ShowSaveButton(){
        // The button fades in from alpha 0, and translationY(0) undoes the downward slide from
        // HideSaveButton. setListener(null) removes the hide listener, which would otherwise set
        // the button to GONE when this animation ends.
        if (btnSave.getVisibility()!=View.VISIBLE){
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setAlpha(0f);
            btnSave.animate()
                    .translationY(0)
                    .alpha(1f)
                    .setListener(null);
        }
    }

    public void HideSaveButton(){
        if (btnSave.getVisibility()==View.VISIBLE){
            // The button slides down by its own height while fading out. It becomes GONE only when
            // the animation ends, so it stays visible during the transition.
            btnSave.animate()
                    .translationY(btnSave.getHeight())
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            btnSave.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void setResetFilterVisibility(){
        // The reset button appears only while at least one of the three filters is away from its
        // label position.
        if (SelectedMiasm==0 && SelectedKingdom==0 && SelectedThermal==0) {
            btnResetFilter.setVisibility(View.GONE);
        }else{
            btnResetFilter.setVisibility(View.VISIBLE);
        }
    }

    private void ClearMedicineSelection(){
        SelectedMedicine.clear();
        HideSaveButton();
    }

    private void ResetFilter(){
        ClearMedicineSelection();
        // The fields and spinner colours are set here directly, and then a single load runs with
        // all three filters cleared.
        spnrMiasm.setSelectedIndex(0);
        spnrKingdom.setSelectedIndex(0);
        spnrThermal.setSelectedIndex(0);
        SelectedThermal = 0;
        SelectedKingdom = 0;
        SelectedMiasm = 0;
        spnrMiasm.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_grey_800));
        spnrKingdom.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_grey_800));
        spnrThermal.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_grey_800));
        LoadPrescribeData();
    }

    private void LoadPrescribeData(){
        // The old results are cleared and the adapter detached before the task starts, so stale
        // rows disappear while the new request is in flight.
        ResultList.clear();
        expandableListDetail.clear();
        lstvPrescribe.setAdapter((ExpandableListAdapter)null);
        txtvNotFound.setVisibility(View.GONE);
        // A message from an earlier load must not hide this one's results.
        ErrorMessage = null;

        setResetFilterVisibility();

        // A new task object is created for each load, because an AsyncTask instance can be
        // executed only once.
        new ParseJsonDataClass(getContext()).execute();
    }

    private class ParseJsonDataClass extends AsyncTask<Void, Void, Void> {
        public Context context;
        public ParseJsonDataClass (Context context)
        {
            this.context = context;
        }
        String finalJsonResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Connectivity.isConnected(getContext())){
                new MaterialDialog.Builder(getContext())
                        .title("Alert")
                        .content("Internet connection is not available")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                // A cancelled task gets onCancelled instead of onPostExecute. So with no
                // connection, the list stays empty and the progress dialog, which was never shown,
                // is not dismissed either.
                cancel(true);
            }else{
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            final HttpSearch httpRequest = new HttpSearch("https://api.example/app/API/1.7.4/medicine.php");
            try{
                // Every request carries the user identity, the symptom JSON, the data source and
                // the three filter values.
                httpRequest.AddParam("UserId",Integer.toString(user.UserId));
                httpRequest.AddParam("Email",user.Email);
                httpRequest.AddParam("Action","GetMedicineSummary");
                httpRequest.AddParam("Symptom", strResultListJson);
                httpRequest.AddParam("DataSource", DataSource);
                // The filter values are read from the spinners' current indices and sent as label
                // text. At position 0 that means sending the label itself, such as "Miasm", rather
                // than an empty value.
                httpRequest.AddParam("FilterMiasm", MiasmData.get(spnrMiasm.getSelectedIndex()).toString());
                httpRequest.AddParam("FilterKingdom", KingdomData.get(spnrKingdom.getSelectedIndex()).toString());
                httpRequest.AddParam("FilterThermal", ThermalData.get(spnrThermal.getSelectedIndex()).toString());

                httpRequest.ExecuteGetRequest();
                if(httpRequest.getResponseCode()==200){
                    finalJsonResult = httpRequest.getResponse();
                    if (finalJsonResult!=null){
                        try {
                            // The response must be a JSON array whose first object holds an
                            // ErrorMessage array and a Data object. If ErrorMessage is not empty,
                            // its first entry is kept and no records are read.
                            JSONObject jsonRootObject = new JSONArray(finalJsonResult).getJSONObject(0);

                            JSONArray jsonErrorMessageArray = jsonRootObject.getJSONArray("ErrorMessage");
                            if (jsonErrorMessageArray.length() > 0) {
                                ErrorMessage = jsonErrorMessageArray.optString(0, "");
                            } else {
                                JSONObject jsonDataObj = jsonRootObject.getJSONObject("Data");
                                TotalMedicineFound = jsonDataObj.optInt("FoundRows");

                                JSONArray jsonDataRecordArray = jsonDataObj.optJSONArray("Records");
                                // optJSONArray returns null when Records is missing. length() then
                                // throws, and the outer catch turns that into the generic server
                                // error message.
                                for (int i = 0; i < jsonDataRecordArray.length(); i++) {
                                    PrescribeResult medicine = new PrescribeResult();
                                    JSONObject jsonAllDataObject = jsonDataRecordArray.getJSONObject(i);
                                    medicine.Medicine = jsonAllDataObject.optString("MedicineName", "");
                                    medicine.NoOfSymptomCovered = jsonAllDataObject.optInt("NoOfSymptomCovered", 0);
                                    // The isNull check keeps a JSON null as a Java null, instead
                                    // of the text "null" that optString would return for it.
                                    medicine.Thermal = jsonAllDataObject.isNull("Thermal") ? null : jsonAllDataObject.optString("Thermal", "");
                                    medicine.ThermalGrade = jsonAllDataObject.isNull("ThermalGrade") ? null : jsonAllDataObject.optString("ThermalGrade", "");
                                    medicine.Kingdom = jsonAllDataObject.optString("KingdomName", "");
                                    medicine.Totality = jsonAllDataObject.optInt("Totality",0);

                                    JSONArray jsonMiasmDetailArray = jsonAllDataObject.optJSONArray("MiasmDetail");
                                    medicine.Miasm = new HashMap<>();
                                    if (jsonMiasmDetailArray != null && jsonMiasmDetailArray.length() > 0) {
                                        for (int j = 0; j < jsonMiasmDetailArray.length(); j++) {
                                            JSONObject jsonMiasmObj = jsonMiasmDetailArray.optJSONObject(j);
                                            // Each entry maps a miasm name to its grade. A
                                            // repeated miasm name overwrites the earlier grade.
                                            medicine.Miasm.put(jsonMiasmObj.optString("Miasm"), jsonMiasmObj.optString("MiasmGrade"));
                                        }
                                    }

                                    JSONArray jsonSymptomCovered = jsonAllDataObject.optJSONArray("SymptomCovered");
                                    medicine.SymptomCovered = new ArrayList<>();
                                    // The order of this list matters, because onChildClick picks
                                    // the symptom by childPosition from it.
                                    for (int j = 0; j < jsonSymptomCovered.length(); j++) {
                                        medicine.SymptomCovered.add(jsonSymptomCovered.optString(j, ""));
                                    }

                                    ResultList.add(medicine);
                                }
                            }
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                }else{getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(getActivity())
                                .title("Error")
                                .content("Unable to contact server, try again later")
                                .neutralText("OK")
                                .cancelable(false)
                                .show();
                    }});}
            }catch (Exception ex){
                ex.printStackTrace();
                ErrorMessage = "Unable to contact server, try again later";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // A non-empty server or exception message takes priority over any results. The list
            // stays cleared from LoadPrescribeData.
            if (!(ErrorMessage==null) && !ErrorMessage.isEmpty()) {
                new MaterialDialog.Builder(getContext())
                        .title("Error")
                        .content(ErrorMessage)
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                cancel(true);
            }else if (ResultList.size()>0){
                txtvTotalMedicineFound.setText("Total " + Integer.toString(TotalMedicineFound) + " Medicines Found");
                // The map is rebuilt from ResultList, and a new adapter is created on every
                // successful load.
                for(int i = 0; i < ResultList.size(); i++){
                    PrescribeResult medicineObj = ResultList.get(i);
                    expandableListDetail.put(medicineObj.Medicine, medicineObj);
                }
                expandableListAdapter = new PrescribeResultListAdapter(context, expandableListDetail);
                lstvPrescribe.setAdapter(expandableListAdapter);
            }else{
                // This branch also covers a failed parse or a non-200 response, because both leave
                // ResultList empty with no ErrorMessage.
                txtvNotFound.setVisibility(View.VISIBLE);
                txtvTotalMedicineFound.setText("No Medicine Found");
            }
        }
    }
}
