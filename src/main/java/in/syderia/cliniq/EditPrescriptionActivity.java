/*
 * Lets a signed-in user edit a saved case whose patient name, description and medicines arrive as
 * intent extras. onCreate reads the stored user, parses the medicine JSON into PrescribeResult
 * objects and fills prescribeResultList, SelectedMedicine and the expandable list. Saving
 * serializes SelectedMedicine into jsonSelectedMedicine and then starts UpdatePrescriptionClass,
 * which sends an EditPrescription request off the UI thread and leaves any failure text in the
 * shared ErrorMessage field. onPostExecute then shows that text, logs out on an invalid user, or
 * returns RESULT_OK and closes the screen.
 */
package in.syderia.cliniq;

import android.app.Activity;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPrescriptionActivity extends AppCompatActivity {

    User user;
    Gson gson;
    SharedPreferences sharedPreferences;
    MaterialDialog.Builder progressDialogBuilder;
    MaterialDialog progressDialog;
    /**
     * Maps each medicine name to its covered symptoms in parse order. A repeated name keeps one
     * entry holding the later list. This map, not the list view, is what gets saved.
     */
    public LinkedHashMap<String, List<String>> SelectedMedicine;
    /**
     * Holds every parsed entry in order, repeated names included. Child clicks index into it by
     * group position.
     */
    List<PrescribeResult> prescribeResultList;
    /**
     * Adapter data keyed by medicine name, so repeated names collapse here as well.
     */
    public LinkedHashMap<String, PrescribeResult> expandableListDetail;
    public ExpandableListAdapter expandableListAdapter;
    String jsonSelectedMedicine;
    ExpandableListView lstvPrescribe;
    private Toolbar toolbar;
    /**
     * Written by the background task and read in onPostExecute. Null or empty means the update
     * succeeded.
     */
    String ErrorMessage = null;
    Button btnSave;
    EditText etxtDescription, etxtPatientName;
    TextView txtvSourceLabel;
    /**
     * Replaced from the extras. "Source Book" selects the Totality label and any other value
     * selects the symptom-count label.
     */
    public String DataSource = "Source Book";
    /**
     * Read with getInt, so it is 0 when the extras lack the key. It is sent as the identifier of
     * the case to update.
     */
    int PrescriptionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescribe_save);

        sharedPreferences = getSharedPreferences("UserDetail", Context.MODE_PRIVATE);
        gson = new Gson();
        // A missing entry reads as an empty string, which Gson turns into null, so a user who
        // never logged in is sent to the login screen.
        String json = sharedPreferences.getString("UserDetail", "");
        user = gson.fromJson(json, User.class);
        if (user == null || user.Email == null || user.Email.isEmpty()) {
            Intent intent = new Intent(EditPrescriptionActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        SelectedMedicine = new LinkedHashMap<>();
        lstvPrescribe = findViewById(R.id.lstvPrescribe);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Update Case");

        prescribeResultList = new ArrayList<>();
        btnSave = findViewById(R.id.btnSave);
        etxtPatientName = findViewById(R.id.etxtPatientName);
        etxtDescription = findViewById(R.id.etxtDescription);
        txtvSourceLabel = findViewById(R.id.txtvSourceLabel);

        // progress(true, 0) gives an indeterminate spinner. It is built once here, then shown and
        // dismissed by the update task.
        progressDialogBuilder = new MaterialDialog.Builder(EditPrescriptionActivity.this).title("Loading").content("Please wait...").progress(true, 0);
        progressDialog = progressDialogBuilder.build();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            PrescriptionId = bundle.getInt("PrescriptionId");
            String jsonSelectedMedicine = bundle.getString("jsonSelectedMedicine");
            String PatientName = bundle.getString("PatientName");
            String Description = bundle.getString("Description");
            DataSource = bundle.getString("DataSource");

            etxtPatientName.setText(PatientName);
            etxtDescription.setText(Description);

            if (DataSource.equals("Source Book"))
                txtvSourceLabel.setText("Totality");
            else
                txtvSourceLabel.setText("Symptoms Covered");

            JSONArray jsonArray = null;
            try {
                // Each array object becomes one PrescribeResult, and missing keys fall back to ""
                // or 0. A JSONException stops the loop, and entries parsed before it stay in both
                // collections.
                jsonArray = new JSONArray(jsonSelectedMedicine);
                for (int j = 0; j < jsonArray.length(); j++) {
                    PrescribeResult prescribeResult = new PrescribeResult();
                    JSONObject obj = jsonArray.getJSONObject(j);
                    prescribeResult.Medicine = obj.optString("Medicine", "");
                    prescribeResult.NoOfSymptomCovered = obj.optInt("NoOfSymptomCovered", 0);
                    // isNull is true for a missing key as well as a JSON null, so both leave
                    // Thermal null rather than "". For example, {"Medicine":"X","Thermal":null}
                    // yields Thermal null, Kingdom "" and Totality 0.
                    prescribeResult.Thermal = obj.isNull("Thermal") ? null : obj.optString("Thermal", "");
                    prescribeResult.ThermalGrade = obj.isNull("ThermalGrade") ? null : obj.optString("ThermalGrade", "");
                    prescribeResult.Kingdom = obj.optString("Kingdom", "");
                    prescribeResult.Totality = obj.optInt("Totality", 0);
                    prescribeResult.DataSource = DataSource;
                    // The TypeToken keeps the generic HashMap<String, String> type, which erasure
                    // would otherwise lose, so Gson builds a string map.
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    // Miasm arrives as a JSON string holding an object. A missing key gives "",
                    // which Gson reads as null.
                    prescribeResult.Miasm = gson.fromJson(obj.optString("Miasm"), type);
                    JSONArray jsonSymptomCovered = obj.optJSONArray("SymptomCovered");
                    prescribeResult.SymptomCovered = new ArrayList<>();
                    for (int k = 0; k < jsonSymptomCovered.length(); k++) {
                        prescribeResult.SymptomCovered.add(jsonSymptomCovered.optString(k, ""));
                    }
                    prescribeResultList.add(prescribeResult);
                    // Each medicine starts out selected with all of its covered symptoms, so an
                    // unchanged case is saved back as it was loaded.
                    SelectedMedicine.put(prescribeResult.Medicine, prescribeResult.SymptomCovered);
                }
            } catch (JSONException e) {

            }

            //Set Expandable list view items
            expandableListDetail = new LinkedHashMap<>();
            // Groups appear in the same order as prescribeResultList, because LinkedHashMap keeps
            // insertion order.
            for (int i = 0; i < prescribeResultList.size(); i++) {
                PrescribeResult prescribeResult = prescribeResultList.get(i);
                expandableListDetail.put(prescribeResult.Medicine, prescribeResult);
            }
            expandableListAdapter = new PrescribeSaveListAdapter(this, expandableListDetail);
            lstvPrescribe.setAdapter(expandableListAdapter);
        }

        lstvPrescribe.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position indexes prescribeResultList, which lines up with the
                // adapter's groups while each medicine name appears once.
                PrescribeResult prescribeResult = prescribeResultList.get(groupPosition);
                Intent intent = new Intent(EditPrescriptionActivity.this, PrescribeMedicineSymptomDetail.class);
                // The whole result travels as a JSON string, and the clicked child position
                // selects which covered symptom is shown.
                intent.putExtra("PrescribeResultObj", gson.toJson(prescribeResult));
                intent.putExtra("Symptom", prescribeResult.SymptomCovered.get(childPosition));
                intent.putExtra("DataSource", DataSource);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, 0);

                // Returning false reports the click as not handled.
                return false;
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty patient name needs confirmation. Yes saves, and No only closes the
                // dialog, which cannot be dismissed any other way.
                if (etxtPatientName.getText().toString().length() < 1) {
                    new MaterialDialog.Builder(EditPrescriptionActivity.this)
                            .title("Alert")
                            .content("Do you want to save without entering Patient Name?")
                            .negativeText("No")
                            .positiveText("Yes")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    UpdatePrescription();
                                }
                            })
                            .cancelable(false)
                            .show();
                } else {
                    UpdatePrescription();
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
     * Finishes with the slide_out_right exit animation, which mirrors the slide_in_right used when
     * opening the symptom detail.
     */
    private void gotoBack() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    private void UpdatePrescription() {
        // The explicit type makes Gson write an object in insertion order, for example
        // {"A":["s1","s2"],"B":["s3"]}. The field must be set before execute, because
        // doInBackground reads it.
        jsonSelectedMedicine = gson.toJson(SelectedMedicine, new TypeToken<LinkedHashMap<String, List<String>>>() {
        }.getType());
        new UpdatePrescriptionClass(this).execute();
    }

    private class UpdatePrescriptionClass extends AsyncTask<Void, Void, Void> {

        public Context context;
        String finalJsonResult;

        public UpdatePrescriptionClass(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a connection the task is cancelled before the spinner shows. A cancelled
            // task does not reach onPostExecute, so no success or error path runs.
            if (!Connectivity.isConnected(context)) {
                new MaterialDialog.Builder(context)
                        .title("Alert")
                        .content("Internet connection is not available")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                cancel(true);
                return;
            }
            // Cleared on each run so that an earlier failure is not reported again.
            ErrorMessage = null;
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpSearch httpSearch = new HttpSearch("https://service.example/app/API/1.7.4/medicine.php");
            try {
                // The user identity is sent with every request. The patient name and description
                // are trimmed before sending.
                httpSearch.AddParam("UserId", Integer.toString(user.UserId));
                httpSearch.AddParam("Email", user.Email);

                httpSearch.AddParam("Action", "EditPrescription");
                httpSearch.AddParam("PrescriptionId", Integer.toString(PrescriptionId));
                httpSearch.AddParam("PatientName", etxtPatientName.getText().toString().trim());
                httpSearch.AddParam("Description", etxtDescription.getText().toString().trim());
                httpSearch.AddParam("Medicine", jsonSelectedMedicine);

                httpSearch.ExecuteGetRequest();
                int statusCode = httpSearch.getResponseCode();

                // Only status 200 is read as a reply. A 200 with a null body leaves ErrorMessage
                // null, so it counts as success.
                if (statusCode == 200) {
                    finalJsonResult = httpSearch.getResponse();
                    if (finalJsonResult != null) {
                        try {
                            JSONArray jsonArray = new JSONArray(finalJsonResult);
                            // The reply is expected as an array whose first object holds an
                            // ErrorMessage array. A non-empty array means failure, and its first
                            // entry is the text shown. A reply that fails to parse is a failure
                            // too.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            JSONArray error = jsonObject.getJSONArray("ErrorMessage");
                            if (error.length() > 0) {
                                ErrorMessage = error.optString(0, "");
                                return null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorMessage = "Unable to contact server, try again later";
                        }
                    }
                } else {
                    // onPostExecute shows it, and the case is not reported as updated.
                    ErrorMessage = "Unable to contact server, try again later";
                }
            } catch (Exception e) {
                // Any exception from the request also ends in the generic message.
                e.printStackTrace();
                ErrorMessage = "Unable to contact server, try again later";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            progressDialog.dismiss();
            if (ErrorMessage != null && !ErrorMessage.isEmpty()) {
                // "Invalid User", matched ignoring case, logs the user out through
                // HomeActivity.logout with the application context. Any other text is shown in a
                // dialog.
                if (!ErrorMessage.equalsIgnoreCase("Invalid User")) {
                    // onPostExecute already runs on the main thread, so runOnUiThread runs the
                    // runnable at once.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new MaterialDialog.Builder(EditPrescriptionActivity.this)
                                    .title("Error")
                                    .content(ErrorMessage)
                                    .neutralText("OK")
                                    .cancelable(false)
                                    .show();
                        }
                    });
                } else {
                    new HomeActivity().logout(getApplicationContext(), null);
                }
                return;
            } else {
                Toast.makeText(EditPrescriptionActivity.this, "Your case has been updated successfully", Toast.LENGTH_SHORT).show();
                // Set before gotoBack finishes, because the result is delivered to the caller when
                // the activity finishes.
                setResult(Activity.RESULT_OK);
                gotoBack();
            }
        }
    }
}
