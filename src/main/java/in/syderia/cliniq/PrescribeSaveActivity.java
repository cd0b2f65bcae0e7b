/*
 * Shows the remedies passed in as a JSON array extra and saves them on the server as a case,
 * together with a patient name and a description. onCreate reads the signed-in user from
 * SharedPreferences and parses the extra into PrescribeResult objects. It keeps them in a list and
 * in two insertion-ordered maps, and turns one map into the jsonSelectedMedicine string that the
 * request sends. Tapping a symptom opens its detail screen. The save button runs
 * SavePrescriptionClass, which sends the fields in the background and records any failure in the
 * shared ErrorMessage field. onPostExecute reads that field to choose between logging out, showing
 * an error and showing a success dialog that returns home.
 */
package in.syderia.cliniq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.PrescribeResult;
import in.syderia.cliniq.Class.PrescribeSaveListAdapter;
import in.syderia.cliniq.Class.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescribeSaveActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    User user;
    private Toolbar toolbar;
    List<PrescribeResult> prescribeResultList;
    ExpandableListView lstvPrescribe;
    ExpandableListAdapter expandableListAdapter;
    /**
     * Maps each medicine name to its covered symptoms; its serialized copy in jsonSelectedMedicine
     * is what the save request sends as Medicine.
     */
    LinkedHashMap<String, List<String>> SelectedMedicine;
    String jsonSelectedMedicine;
    /**
     * Backs the list adapter; entries go in the same order as prescribeResultList, so a group
     * position refers to the same medicine in both.
     */
    LinkedHashMap<String, PrescribeResult> expandableListDetail;
    MaterialDialog progressDialog;
    MaterialDialog.Builder progressDialogBuilder;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; null or empty
     * there means the save succeeded.
     */
    String ErrorMessage = null;
    TextView txtvSourceLabel;

    /**
     * Used when the intent carries no DataSource; the value "Source Book" changes the column label
     * and is also sent with the request.
     */
    private String DataSource="Materia Medica";

    Button btnSave;
    EditText etxtPatientName;
    EditText etxtDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prescribe_save);

        // The user is stored as JSON under "UserDetail"; a missing entry gives "", which Gson
        // turns into null, so the user is sent to the login screen.
        sharedPreferences = getSharedPreferences("UserDetail", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("UserDetail", "");
        user = gson.fromJson(json, User.class);

        if(user==null||user.Email==null||user.Email.isEmpty())
        {
            startActivity(new Intent(PrescribeSaveActivity.this, LoginActivity.class));
            finish();
        }
        SelectedMedicine = new LinkedHashMap<>();

        lstvPrescribe = findViewById(R.id.lstvPrescribe);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Save Case");
        prescribeResultList = new ArrayList<>();
        btnSave = findViewById(R.id.btnSave);
        etxtPatientName = findViewById(R.id.etxtPatientName);
        etxtDescription = findViewById(R.id.etxtDescription);
        txtvSourceLabel = findViewById(R.id.txtvSourceLabel);

        progressDialogBuilder = new MaterialDialog.Builder(PrescribeSaveActivity.this)
                .title("Loading")
                .content("Please wait...")
                .progress(true, 0);

        progressDialog = progressDialogBuilder.build();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // For example, "Source Book" sets the label to "Totality", while "Materia Medica" or
            // any other value sets "Symptoms Covered".
            if(bundle.containsKey("DataSource")) {
                DataSource=bundle.getString("DataSource");
            }else{
                DataSource="Materia Medica";
            }

            if(DataSource.equals("Source Book"))
            {
                txtvSourceLabel.setText("Totality");
            }else
            {
                txtvSourceLabel.setText("Symptoms Covered");
            }

            String selectedMedicineExtra = bundle.getString("jsonSelectedMedicine");



            try {
                // Each array element becomes one PrescribeResult;
                // {"Medicine":"A","SymptomCovered":["x","y"]} gives medicine A with two symptoms,
                // both counts 0 and the map entry A→[x,y].
                JSONArray jsonObjs = new JSONArray(selectedMedicineExtra);
                for(int i = 0; i < jsonObjs.length(); i++){

                    PrescribeResult prescribeResult=new PrescribeResult();
                    JSONObject jObj=jsonObjs.getJSONObject(i);
                    prescribeResult.Medicine=jObj.optString("Medicine","");

                    prescribeResult.NoOfSymptomCovered=jObj.optInt("NoOfSymptomCovered",0);

                    // isNull is true for a missing key as well as for JSON null, so in both cases
                    // Thermal and ThermalGrade stay null instead of becoming "".
                    prescribeResult.Thermal=(jObj.isNull("Thermal"))?null:jObj.optString("Thermal","");
                    prescribeResult.ThermalGrade=(jObj.isNull("ThermalGrade"))?null:jObj.optString("ThermalGrade","");

                    prescribeResult.Kingdom=jObj.optString("Kingdom","");
                    prescribeResult.Totality=jObj.optInt("Totality",0);
                    prescribeResult.DataSource=DataSource;

                    // optString returns the nested Miasm object as JSON text, which Gson then
                    // parses into a map of string keys and values.
                    prescribeResult.Miasm = new Gson().fromJson(jObj.optString("Miasm"), new TypeToken<HashMap<String, String>>(){}.getType());

                    JSONArray jsonArray = jObj.optJSONArray("SymptomCovered");
                    prescribeResult.SymptomCovered=new ArrayList<String>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        prescribeResult.SymptomCovered.add(jsonArray.optString(j, ""));
                    }

                    prescribeResultList.add(prescribeResult);

                    // A repeated medicine name replaces the earlier symptom list but keeps its
                    // first position in the map, while the list keeps both entries.
                    SelectedMedicine.put(prescribeResult.Medicine, prescribeResult.SymptomCovered);
                }
            } catch (JSONException je) {
            }

            // The explicit LinkedHashMap type keeps key order in the output, e.g. {"A":["x","y"]},
            // which is sent as-is by the save request.
            jsonSelectedMedicine=gson.toJson(SelectedMedicine, new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType());

            expandableListDetail =new LinkedHashMap<>();

            for (int i=0; i<prescribeResultList.size(); i++)
            {
                PrescribeResult prescribeResult =prescribeResultList.get(i);
                expandableListDetail.put(prescribeResult.Medicine, prescribeResult);
            }

            expandableListAdapter = new PrescribeSaveListAdapter(PrescribeSaveActivity.this, expandableListDetail);
            lstvPrescribe.setAdapter(expandableListAdapter);

        }

        lstvPrescribe.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position indexes the list directly, which matches the adapter only
                // because both were filled in the same order.
                PrescribeResult prescribeResult=prescribeResultList.get(groupPosition);

                Intent intent = new Intent(PrescribeSaveActivity.this, PrescribeMedicineSymptomDetail.class);
                // The whole result travels to the detail screen as JSON, along with the tapped
                // symptom text and the data source.
                intent.putExtra("PrescribeResultObj",gson.toJson(prescribeResult));
                intent.putExtra("Symptom", prescribeResult.SymptomCovered.get(childPosition));
                intent.putExtra("DataSource",DataSource);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, 0);
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field triggers the prompt; a name of spaces passes here but is
                // trimmed to empty before sending.
                if(etxtPatientName.getText().toString().length()<1)
                {
                    new MaterialDialog.Builder(PrescribeSaveActivity.this)
                            .title("Alert")
                            .content("Do you want to save without entering Patient Name?")
                            .negativeText("No")
                            .positiveText("Yes")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    SavePrescription();
                                }
                            })
                            .cancelable(false)
                            .show();
                }else
                {
                    SavePrescription();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        gotoBack();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gotoBack();
    }

    /**
     * Closes with a slide out to the right, the reverse of the slide_in_right used when this
     * screen opens the detail screen.
     */
    private void gotoBack(){
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
    private void SavePrescription()
    {
        // A new task is created for each save because an AsyncTask instance can be executed only
        // once.
        new SavePrescriptionClass(this).execute();
    }

    private class SavePrescriptionClass extends AsyncTask<Void, Void, Void>
    {
        /**
         * The activity itself, used for the connectivity check and the offline dialog.
         */
        public Context context;
        String finalJsonResult;

        public SavePrescriptionClass(Context context)
        {
            this.context=context;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(!Connectivity.isConnected(context))
            {
                new MaterialDialog.Builder(context)
                        .title("Alert")
                        .content("Internet connection is not available")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                // Cancelling here means onPostExecute is not called, so the progress dialog, not
                // yet shown, needs no dismissal and no result dialog appears.
                cancel(true);
                return;
            }

            // Cleared before each run so a message left by an earlier failed save is not read as
            // this save's result.
            ErrorMessage=null;
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            HttpSearch httpSearch = new HttpSearch("https://app-server.example/app/API/1.7.4/medicine.php");

            try {
                // Identifies the user with the id and email stored at login; the patient fields
                // are trimmed of surrounding spaces.
                httpSearch.AddParam("UserId", Integer.toString(user.UserId));
                httpSearch.AddParam("Email", user.Email);
                httpSearch.AddParam("Action", "SavePrescription");
                httpSearch.AddParam("PatientName", etxtPatientName.getText().toString().trim());
                httpSearch.AddParam("Description", etxtDescription.getText().toString().trim());
                httpSearch.AddParam("Medicine", jsonSelectedMedicine);
                httpSearch.AddParam("DataSource", DataSource);

                httpSearch.ExecuteGetRequest();

                if(httpSearch.getResponseCode()==200) {
                    finalJsonResult = httpSearch.getResponse();
                    if (finalJsonResult != null) {
                        try {
                            // The server reports failures in the ErrorMessage array of the first element
                            JSONArray jArray = new JSONArray(finalJsonResult);
                            // An empty response array throws here and is caught as a failure.
                            JSONObject jObj = jArray.getJSONObject(0);
                            JSONArray jsonArray = jObj.getJSONArray("ErrorMessage");
                            // An empty ErrorMessage array leaves ErrorMessage null, which
                            // onPostExecute treats as success; only the first message is kept.
                            if (jsonArray.length()>0) {
                                ErrorMessage = jsonArray.optString(0, "");
                                return null;
                            }
                        } catch (JSONException err) {
                            err.printStackTrace();
                            ErrorMessage = "Unable to contact server, try again later";
                        }
                    }
                }else
                {
                    // onPostExecute shows it, and the case is not reported as saved.
                    ErrorMessage = "Unable to contact server, try again later";
                }
            } catch (Exception e) {
                // Catches anything thrown while building, sending or reading the request, and
                // reports it with the same message as a non-200 reply.
                e.printStackTrace();
                ErrorMessage = "Unable to contact server, try again later";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The loading dialog is closed before any result dialog is shown.
            progressDialog.dismiss();
            // A request that fails or an answer that can't be read sets ErrorMessage too, so
            // they don't take the success branch.
            if(ErrorMessage!=null&&!ErrorMessage.isEmpty())
            {
                // A server reply of "Invalid User", in any letter case, logs the user out instead
                // of showing the message.
                if(ErrorMessage.equalsIgnoreCase("Invalid User")) {
                    new HomeActivity().logout(getApplicationContext(), null);
                    return;
                }

                // onPostExecute already runs on the main thread, so this runnable executes at
                // once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        new MaterialDialog.Builder(PrescribeSaveActivity.this)
                                .title("Error")
                                .content(ErrorMessage)
                                .neutralText("OK")
                                .cancelable(false)
                                .show();
                    }
                });

            }else
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new MaterialDialog.Builder(PrescribeSaveActivity.this)
                                .title("Success")
                                .content("Your case has been saved successfully")
                                .neutralText("OK")
                                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // CLEAR_TOP removes the activities above an existing
                                        // HomeActivity in the task, so pressing back from home
                                        // does not return to this screen.
                                        Intent intent = new Intent(PrescribeSaveActivity.this, HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_left, 0);
                                        // This screen is finished after starting home, so it is
                                        // removed even if no earlier HomeActivity was in the task.
                                        finish();
                                    }
                                })
                                .cancelable(false)
                                .show();
                    }
                });
            }
        }
    }

}
