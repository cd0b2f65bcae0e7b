/*
 * Loads medicine matches for a fixed list of symptoms and shows them in a horizontally scrolling
 * grid. onCreateView reads the saved user from the "UserDetail" preferences, turns the symptom
 * list into JSON, sets up the grid and a progress dialog, then starts ParseJsonDataClass. That
 * task checks connectivity on the main thread, sends a GET request on a worker thread and parses
 * each returned record into ResultList. Any server or network failure is recorded in ErrorMessage
 * instead. onPostExecute then either shows that error or hands ResultList and the same symptom
 * list to PrescribeGridResultAdapter.
 */
package in.syderia.cliniq;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.PrescribeGridResultAdapter;
import in.syderia.cliniq.Class.PrescribeResult;
import in.syderia.cliniq.Class.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescribeGridResultActivity extends Fragment {

    RecyclerView rcyclResult;
    PrescribeGridResultAdapter prescribeGridResultAdapter;
    List<PrescribeResult> ResultList;
    int TotalMedicineFound = 0;
    GridLayoutManager gridLayoutManager;

    /**
     * The same list is sent to the server as JSON and passed to the adapter, so both work with the
     * symptoms in this order.
     */
    List<String> Symptoms = Arrays.asList("fever", "cold", "vomit", "vertigo");
    String symptomsJson;

    /**
     * Written on the worker thread and read in onPostExecute, where a non-empty value stops the
     * results from being shown; nothing resets it before a task runs.
     */
    String ErrorMessage = null;
    MaterialDialog progressDialog;
    MaterialDialog.Builder progressDialogBuilder;

    SharedPreferences sharedPreferences;
    User user;

    HomeActivity homeActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_prescribe_grid_result, container, false);
        sharedPreferences = getActivity().getSharedPreferences("UserDetail", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("UserDetail", "");
        user = gson.fromJson(json, User.class);
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        // With the default list this gives ["fever","cold","vomit","vertigo"], which is sent as
        // the Symptom request parameter.
        symptomsJson = gson.toJson(Symptoms, listType);

        homeActivity = (HomeActivity) getContext();

        rcyclResult = view.findViewById(R.id.rcyclResult);
        // In a horizontal grid the span count is the number of rows, so items fill 8 rows per
        // column and the grid scrolls sideways.
        gridLayoutManager = new GridLayoutManager(getContext(), 8, GridLayoutManager.HORIZONTAL, false);
        rcyclResult.setLayoutManager(gridLayoutManager);
        progressDialogBuilder = new MaterialDialog.Builder(getContext())
                .title("Loading")
                .content("Please wait...")
                .progress(true, 0);
        progressDialog = progressDialogBuilder.build();

        // A fresh list is made each time the view is created and before the task starts, so
        // records from an earlier view do not build up in it.
        ResultList = new ArrayList<PrescribeResult>();

        new ParseJsonDataClass(getContext()).execute();

        return view;
    }

    private class ParseJsonDataClass extends AsyncTask<Void, Void, Void> {

        public Context context;
        String finalJsonResult;

        public ParseJsonDataClass(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so dialogs can be shown here directly;
            // cancel(true) marks the task cancelled, so onPostExecute is not called and the
            // progress dialog is never opened.
            if (!Connectivity.isConnected(getContext())) {
                new MaterialDialog.Builder(getContext())
                        .title("Alert")
                        .content("Internet connection is not available")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                cancel(true);
            } else progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpSearch httpSearch = new HttpSearch("https://api.example/app/API/1.7.4/medicine.php");

            try {
                // The user id, email, action name and JSON symptom list all go out as request
                // parameters.
                httpSearch.AddParam("UserId", Integer.toString(user.UserId));
                httpSearch.AddParam("Email", user.Email);
                httpSearch.AddParam("Action", "GetMedicineSummary");
                httpSearch.AddParam("Symptom", symptomsJson);
                httpSearch.ExecuteGetRequest();

                // Only a 200 reply is parsed; a null body leaves ResultList empty and ErrorMessage
                // unset, so onPostExecute just closes the progress dialog.
                if (httpSearch.getResponseCode() == 200) {

                    finalJsonResult = httpSearch.getResponse();
                    if (finalJsonResult != null) {

                        try {
                            // The reply is a JSON array whose first object holds an ErrorMessage
                            // array and, when that array is empty, a Data object with FoundRows
                            // and Records.
                            JSONObject jsonObj = new JSONArray(finalJsonResult).getJSONObject(0);
                            JSONArray errorMessageArray = jsonObj.getJSONArray("ErrorMessage");

                            if (errorMessageArray.length() > 0) {
                                // Only the first server message is kept; returning here leaves
                                // ResultList empty, so onPostExecute shows this message.
                                ErrorMessage = errorMessageArray.optString(0, "");

                                return null;
                            }

                            JSONObject data = jsonObj.getJSONObject("Data");

                            // The server's row count goes into TotalMedicineFound, while the grid
                            // is built from the records actually returned.
                            TotalMedicineFound = data.optInt("FoundRows");

                            JSONArray medicines = data.optJSONArray("Records");
                            for (int i = 0; i < medicines.length(); i++) {
                                PrescribeResult prescribeResult = new PrescribeResult();

                                JSONObject medicine = medicines.getJSONObject(i);

                                prescribeResult.Medicine = medicine.optString("MedicineName", "");
                                prescribeResult.NoOfSymptomCovered = medicine.optInt("NoOfSymptomCovered", 0);

                                // JSONObject.isNull is true for a missing key as well as for a
                                // JSON null, so either case stores Java null rather than an empty
                                // string.
                                prescribeResult.Thermal = medicine.isNull("Thermal") ? null : medicine.optString("Thermal", "");
                                prescribeResult.ThermalGrade = medicine.isNull("ThermalGrade") ? null : medicine.optString("ThermalGrade", "");

                                prescribeResult.Kingdom = medicine.optString("KingdomName", "");

                                JSONArray miasmDetails = medicine.optJSONArray("MiasmDetail");
                                prescribeResult.Miasm = new HashMap<String, String>();
                                // Miasm names are the map keys, so a name that repeats keeps the
                                // grade of its last entry.
                                if (miasmDetails != null && miasmDetails.length() > 0)
                                    for (int j = 0; j < miasmDetails.length(); j++) {

                                        JSONObject miasmdetail = miasmDetails.optJSONObject(j);
                                        prescribeResult.Miasm.put(miasmdetail.optString("Miasm"), miasmdetail.optString("MiasmGrade"));
                                    }

                                JSONArray symptomCovereds = medicine.optJSONArray("SymptomCovered");
                                prescribeResult.SymptomCovered = new ArrayList<String>();
                                for (int j = 0; j < symptomCovereds.length(); j++)
                                    prescribeResult.SymptomCovered.add(symptomCovereds.optString(j, ""));

                                ResultList.add(prescribeResult);
                            }
                        } catch (JSONException e) {
                            // A JSONException is only logged, and the records parsed before it
                            // stay in ResultList; if the third record fails, the first two are
                            // still displayed.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Dialogs need the main thread, so this one is posted there from the worker;
                    // ErrorMessage stays null, so onPostExecute shows no second dialog.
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

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any other failure, such as an error thrown by the request, becomes this generic
                // message for onPostExecute to show.
                ErrorMessage = "Unable to contact server, try again later";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns; the progress dialog opened in
            // onPreExecute is closed first whether or not the request worked.
            progressDialog.dismiss();

            if (ErrorMessage != null && !ErrorMessage.isEmpty()) {
                new MaterialDialog.Builder(getContext())
                        .title("Error")
                        .content(ErrorMessage)
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                cancel(true);
                return;
            }

            // With no records, no adapter is set and the grid stays empty without any notice.
            if (ResultList.size() > 0) {
                prescribeGridResultAdapter = new PrescribeGridResultAdapter(ResultList, Symptoms, getContext());
                rcyclResult.setAdapter(prescribeGridResultAdapter);
                rcyclResult.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
            }
        }
    }
}
