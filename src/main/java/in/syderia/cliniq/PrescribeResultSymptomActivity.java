/*
 * Shows the details of one remedy for one symptom and then loads that symptom's source records
 * from the server into a list. onCreateView reads a JSON-encoded PrescribeResult and the symptom
 * text from the fragment arguments, fills the kingdom, thermal and miasm widgets, and starts a
 * ParseJsonDataClass task. The task's background step sends a GET request using the user stored in
 * shared preferences and parses the reply into ResultList or ErrorMessage. These two fields are
 * shared between the background thread and onPostExecute, which shows an error, logs out, or binds
 * the records to the list.
 */
package in.syderia.cliniq;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.MedicineResult;
import in.syderia.cliniq.Class.PrescribeResult;
import in.syderia.cliniq.Class.PrescribeResultSymptomAdapter;
import in.syderia.cliniq.Class.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescribeResultSymptomActivity extends Fragment {

    /**
     * View references are looked up once in onCreateView, and every later step assumes that has
     * already happened.
     */
    TextView txtvMedicine,txtvSymptom;
    ListView lstvSymptom;
    ImageView imgThermalChilly, imgThermalHot;
    TextView txtvKingdom;
    TextView txtvThermalGrade;
    TextView txtvMiasmAntiPsoric, txtvMiasmGradeAntiPsoric;
    TextView txtvMiasmAntiSycotic, txtvMiasmGradeAntiSycotic;
    TextView txtvMiasmAntiSyphilitic, txtvMiasmGradeAntiSyphilitic;

    /**
     * Built once per view as an indeterminate spinner, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    protected MaterialDialog progressDialog;
    protected MaterialDialog.Builder progressDialogBuilder;

    SharedPreferences sharedPreferences;
    User user;
    /**
     * A null or empty value means no error. doInBackground writes it from the server's first
     * ErrorMessage entry or from a caught exception.
     */
    String ErrorMessage = null;
    /**
     * Filled on the background thread and passed to the adapter only when it holds at least one
     * record.
     */
    List<MedicineResult> ResultList;
    PrescribeResultSymptomAdapter adapter;
    PrescribeResult prescribeResult;
    /**
     * Assigned a new instance for each parsed record, so list entries never share an object.
     */
    MedicineResult medicineResult;
    String Symptom;

    /**
     * Used as the request's DataSource unless the arguments carry a "DataSource" key.
     */
    private String DataSource = "Materia Medica";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_prescribe_result_symptom, container, false);
        txtvMedicine = view.findViewById(R.id.txtvMedicine);
        txtvSymptom = view.findViewById(R.id.txtvSymptom);
        lstvSymptom = view.findViewById(R.id.lstvSymptom);
        imgThermalChilly = view.findViewById(R.id.imgThermalChilly);
        imgThermalHot = view.findViewById(R.id.imgThermalHot);
        txtvKingdom = view.findViewById(R.id.txtvKingdom);
        txtvThermalGrade = view.findViewById(R.id.txtvThermalGrade);
        txtvMiasmAntiPsoric = view.findViewById(R.id.txtvMiasmAntiPsoric);
        txtvMiasmGradeAntiPsoric = view.findViewById(R.id.txtvMiasmGradeAntiPsoric);
        txtvMiasmAntiSycotic = view.findViewById(R.id.txtvMiasmAntiSycotic);
        txtvMiasmGradeAntiSycotic = view.findViewById(R.id.txtvMiasmGradeAntiSycotic);
        txtvMiasmAntiSyphilitic = view.findViewById(R.id.txtvMiasmAntiSyphilitic);
        txtvMiasmGradeAntiSyphilitic = view.findViewById(R.id.txtvMiasmGradeAntiSyphilitic);

        progressDialogBuilder = new MaterialDialog.Builder(getContext())
                .title("Loading")
                .content("Please wait...");
        progressDialog = progressDialogBuilder.progress(true, 0).build();

        // The user is stored as JSON under the "UserDetail" key. An empty or missing entry makes
        // Gson return null, so the later request building fails inside doInBackground's try.
        sharedPreferences = getActivity().getSharedPreferences("UserDetail", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        user = gson.fromJson(sharedPreferences.getString("UserDetail", ""), User.class);

        Bundle bundle = this.getArguments();
        if(bundle != null){
            // "PrescribeResultObj" must be a JSON string of PrescribeResult.
            prescribeResult = gson.fromJson((String) bundle.get("PrescribeResultObj"), PrescribeResult.class);
            Symptom = bundle.getString("Symptom");
            // The default source is kept unless the caller explicitly passes one.
            if(bundle.containsKey("DataSource")){
                DataSource = bundle.getString("DataSource");
            }

            txtvMedicine.setText(prescribeResult.Medicine);
            txtvSymptom.setText(Symptom);

            // Maps the kingdom name to a text colour by exact, case-sensitive match. For example,
            // "Plant" shows green. A non-empty name not listed here keeps its text with the
            // default colour.
            if(prescribeResult.Kingdom != null && prescribeResult.Kingdom.length() > 0) {
                txtvKingdom.setText(prescribeResult.Kingdom);
                switch (prescribeResult.Kingdom) {
                    case "Nosode":
                        txtvKingdom.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_black_1000));
                        break;
                    case "Mineral":
                        txtvKingdom.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_blue_500));
                        break;
                    case "Plant":
                        txtvKingdom.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_green_500));
                        break;
                    case "Animal":
                        txtvKingdom.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_red_500));
                        break;
                    case "Yeast":
                    case "Fungi":
                    case "Bacteria":
                    case "Algae":
                        txtvKingdom.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_deep_purple_500));
                        break;
                    case "Sarcode":
                    case "Imponderabilia":
                        txtvKingdom.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_black_1000));
                        break;
                }
            }else{
                txtvKingdom.setVisibility(View.GONE);
            }

            // Both icons are hidden first so that only the matched case re-shows them. Matching
            // ignores case, "Hot Chilly" shows both icons, and an unknown value shows the grade
            // with no icon and the default colour.
            if(prescribeResult.Thermal != null && prescribeResult.Thermal.length() > 0) {
                imgThermalChilly.setVisibility(View.GONE);
                imgThermalHot.setVisibility(View.GONE);

                if (prescribeResult.Thermal.equalsIgnoreCase("Chilly")) {
                    imgThermalChilly.setVisibility(View.VISIBLE);
                    txtvThermalGrade.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_blue_500));
                } else if (prescribeResult.Thermal.equalsIgnoreCase("Hot Chilly")) {
                    imgThermalChilly.setVisibility(View.VISIBLE);
                    imgThermalHot.setVisibility(View.VISIBLE);
                    txtvThermalGrade.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_green_500));
                } else if (prescribeResult.Thermal.equalsIgnoreCase("Hot")) {
                    imgThermalHot.setVisibility(View.VISIBLE);
                    txtvThermalGrade.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_red_500));
                }

                // A grade of 2 displays as "+2".
                txtvThermalGrade.setText("+" + prescribeResult.ThermalGrade);
                txtvThermalGrade.setVisibility(View.VISIBLE);
            }else{
                imgThermalChilly.setVisibility(View.GONE);
                imgThermalHot.setVisibility(View.GONE);
                txtvThermalGrade.setVisibility(View.GONE);
            }

            // Miasm must be non-null here. Each of the three keys independently shows or hides its
            // label and grade pair, so a map holding only "Anti-sycotic" shows just that row.
            if (prescribeResult.Miasm.containsKey("Anti-psoric")) {
                txtvMiasmGradeAntiPsoric.setText("+" + prescribeResult.Miasm.get("Anti-psoric"));
                txtvMiasmAntiPsoric.setVisibility(View.VISIBLE);
                txtvMiasmGradeAntiPsoric.setVisibility(View.VISIBLE);
            }else{
                txtvMiasmAntiPsoric.setVisibility(View.GONE);
                txtvMiasmGradeAntiPsoric.setVisibility(View.GONE);
            }

            if (prescribeResult.Miasm.containsKey("Anti-sycotic")) {
                txtvMiasmGradeAntiSycotic.setText("+" + prescribeResult.Miasm.get("Anti-sycotic"));
                txtvMiasmAntiSycotic.setVisibility(View.VISIBLE);
                txtvMiasmGradeAntiSycotic.setVisibility(View.VISIBLE);
            }else{
                txtvMiasmAntiSycotic.setVisibility(View.GONE);
                txtvMiasmGradeAntiSycotic.setVisibility(View.GONE);
            }

            if (prescribeResult.Miasm.containsKey("Anti-syphilitic")) {
                txtvMiasmGradeAntiSyphilitic.setText("+" + prescribeResult.Miasm.get("Anti-syphilitic"));
                txtvMiasmAntiSyphilitic.setVisibility(View.VISIBLE);
                txtvMiasmGradeAntiSyphilitic.setVisibility(View.VISIBLE);
            }else{
                txtvMiasmAntiSyphilitic.setVisibility(View.GONE);
                txtvMiasmGradeAntiSyphilitic.setVisibility(View.GONE);
            }
        }

        // A fresh list is created before the task starts so that records from an earlier view are
        // not reused.
        ResultList = new ArrayList<MedicineResult>();

        new ParseJsonDataClass(getContext()).execute();

        return view;
    }

    //AsyncFetch
    private class ParseJsonDataClass extends AsyncTask<Void, Void, Void> {

        /**
         * Kept so the adapter and logout in onPostExecute have a context.
         */
        public Context context;
        String finalJsonResult;

        public ParseJsonDataClass(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, cancelling here stops doInBackground from running, and AsyncTask then
            // calls onCancelled instead of onPostExecute, so the spinner is never shown.
            if (!Connectivity.isConnected(getContext())) {
                new MaterialDialog.Builder(getContext())
                        .title("Alert")
                        .content("Internet connection is not available")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                cancel(true);
            } else {
                // A message from an earlier fetch must not hide this one's records.
                ErrorMessage = null;
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpSearch search = new HttpSearch("https://app-server.example/app/API/1.7.4/medicine.php");
            try {
                // Request parameters carry the user's id and email, the action name, the medicine,
                // symptom, data source and app version name.
                search.AddParam("UserId", Integer.toString(user.UserId));
                search.AddParam("Email", user.Email);
                search.AddParam("Action", "GetSymptomDetail");
                search.AddParam("Medicine", prescribeResult.Medicine);
                search.AddParam("Symptom", Symptom);
                search.AddParam("DataSource", DataSource);
                search.AddParam("VersionName", "1.7.4");
                search.ExecuteGetRequest();

                // Only a 200 reply is parsed. Any other code shows a dialog through runOnUiThread
                // because this method runs off the main thread, and it leaves ErrorMessage null,
                // so onPostExecute adds no second message.
                if (search.getResponseCode() == 200) {
                    finalJsonResult = search.getResponse();
                    if (finalJsonResult != null) {
                        JSONObject jsonObject = null;
                        try {
                            // The reply must be a JSON array whose first object holds an
                            // "ErrorMessage" array and a "Data" object.
                            jsonObject = new JSONArray(finalJsonResult).getJSONObject(0);
                            JSONArray jArray = jsonObject.getJSONArray("ErrorMessage");
                            if (jArray.length() > 0) {
                                // Only the first error string is kept. Returning here skips record
                                // parsing so that onPostExecute shows the message.
                                ErrorMessage = jArray.optString(0, "");
                                return null;
                            } else {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("Data");
                                // optJSONArray returns null when "Records" is absent.
                                JSONArray jArrayRecords = jsonObjectData.optJSONArray("Records");

                                for (int i = 0; i < jArrayRecords.length(); i++) {
                                    medicineResult = new MedicineResult();
                                    JSONObject jsonObjectRecord = jArrayRecords.getJSONObject(i);
                                    // Missing fields fall back to an empty string or 0. The
                                    // location and book id are read from the "fkLocationName" and
                                    // "fkBookId" keys.
                                    medicineResult.Symptom = jsonObjectRecord.optString("Symptom", "");
                                    medicineResult.DiagnosisName = jsonObjectRecord.optString("DiagnosisName", "");
                                    medicineResult.LocationName = jsonObjectRecord.optString("fkLocationName", "");
                                    medicineResult.BookName = jsonObjectRecord.optString("BookName", "");
                                    medicineResult.BookId = jsonObjectRecord.optInt("fkBookId", 0);
                                    medicineResult.Rating = jsonObjectRecord.optInt("Rating", 0);
                                    ResultList.add(medicineResult);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, so ErrorMessage stays null. Records
                            // added before the failing one stay in ResultList and are still shown;
                            // for example, if record 3 fails, the first two are listed.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Unable to contact server
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(getActivity())
                                    .title("Error")
                                    .content("Unable to contact server, try again later")
                                    .neutralText("OK")
                                    .cancelable(false)
                                    .show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure, including a null user or prescribeResult while the request is
                // being built, ends with this generic message.
                ErrorMessage = "Unable to contact server, try again later";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissed before any branch, so the spinner closes whether an error, records or
            // nothing arrived.
            progressDialog.dismiss();

            // An error message takes priority over records, which are then not shown.
            if (ErrorMessage != null && !ErrorMessage.isEmpty()) {
                // The comparison ignores case. This reply triggers a logout with the task's stored
                // context instead of showing a dialog.
                if(ErrorMessage.equalsIgnoreCase("Invalid User")){
                    new HomeActivity().logout(context, null);
                }else{
                    new MaterialDialog.Builder(getContext())
                            .title("Error")
                            .content(ErrorMessage)
                            .neutralText("OK")
                            .cancelable(false)
                            .show();
                    cancel(true);
                }
            }else if (ResultList.size() > 0) {
                adapter = new PrescribeResultSymptomAdapter(ResultList, context);
                lstvSymptom.setAdapter(adapter);
            }
        }
    }
}
