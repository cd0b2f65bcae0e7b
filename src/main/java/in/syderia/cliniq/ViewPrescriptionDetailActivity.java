/*
 * Shows one saved prescription case fetched from a server and lets the user delete it or open an
 * editor for it. onCreate checks the stored user, reads PrescriptionId from the intent extras,
 * wires the buttons and starts PrescriptionDetailClass. That task fetches on a background thread,
 * builds a PrescriptionDetail, then fills the text views and an expandable list of medicines and
 * their symptoms. DeletePrescriptionClass sends a delete request and, on success, returns a
 * "deleted" result to the caller. Both tasks share ErrorMessage, the progress dialog and the user
 * with the activity, resetting ErrorMessage before each request and reading it in onPostExecute.
 */
package in.syderia.cliniq;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import in.syderia.cliniq.Class.PrescriptionDetail;
import in.syderia.cliniq.Class.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPrescriptionDetailActivity extends AppCompatActivity {

  /**
   * Null until the first successful load, then replaced whole by each load; the child click, the
   * edit button and gotoBack all read it.
   */
  public PrescriptionDetail prescriptionDetail;
  ExpandableListAdapter expandableListAdapter;
  /**
   * Insertion-ordered and keyed by medicine name, so the list keeps the server's order; two
   * results with the same name collapse into one entry holding the later result at the first one's
   * position.
   */
  LinkedHashMap<String, PrescribeResult> expandableListDetail;
  ExpandableListView lstvPrescription;
  SharedPreferences sharedPreferences;
  Gson gson;
  User user;
  /**
   * Shared by both tasks: null or empty after a request means success, "Invalid User" means log
   * out, and any other text is shown in an error dialog.
   */
  String ErrorMessage;
  /**
   * Stays 0 when the activity starts without extras, and is sent as-is in both requests.
   */
  int PrescriptionId;
  TextView txtvDescription, txtvCreatedDate, txtvPatientName, txtvSourceLabel, txtvPrescriptionSourceLabel;
  MaterialDialog progressDialog;
  MaterialDialog.Builder progressDialogBuilder;
  private Toolbar toolbar;
  ImageButton btnDelete, btnEdit;
  /**
   * Set only by a successful return from the editor; it makes gotoBack report the edit to the
   * caller.
   */
  boolean isEdited = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_prescription_detail);
    ErrorMessage = null;
    sharedPreferences = getSharedPreferences("UserDetail", MODE_PRIVATE);
    gson = new Gson();
    // With no stored JSON the empty default makes Gson return null, which the check below sends to
    // the login screen.
    user = gson.fromJson(sharedPreferences.getString("UserDetail", ""), User.class);
    if (user == null || user.Email == null || user.Email.isEmpty()) {
      Intent intent = new Intent(this, LoginActivity.class);
      startActivity(intent);
      finish();
      // Returning stops the toolbar, views and fetch from being set up on an activity that is
      // already finishing.
      return;
    }
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");
    // The builder is kept because DeletePrescriptionClass builds a fresh dialog from it on every
    // delete.
    progressDialogBuilder = new MaterialDialog.Builder(this)
            .title("Loading")
            .content("Please wait...")
            .progress(true, 0);
    progressDialog = progressDialogBuilder.build();
    btnDelete = findViewById(R.id.btnDelete);
    btnEdit = findViewById(R.id.btnEdit);
    txtvCreatedDate = findViewById(R.id.txtvCreatedDate);
    txtvPatientName = findViewById(R.id.txtvPatientName);
    txtvDescription = findViewById(R.id.txtvDescription);
    lstvPrescription = findViewById(R.id.lstvPrescription);
    txtvSourceLabel = findViewById(R.id.txtvSourceLabel);
    txtvPrescriptionSourceLabel = findViewById(R.id.txtvPrescriptionSourceLabel);
    // Lets a long description scroll inside its own TextView instead of growing the layout.
    txtvDescription.setMovementMethod(new ScrollingMovementMethod());

    // Deleting needs a confirming Yes; the dialog is not cancelable, so only its two buttons close
    // it.
    btnDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new MaterialDialog.Builder(ViewPrescriptionDetailActivity.this)
                .title("Alert")
                .content("Are you sure want to delete this case?")
                .negativeText("No")
                .positiveText("Yes")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                    DeletePrescription();
                  }
                }).cancelable(false)
                .show();
      }
    });

    btnEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GotoEditPrescription();
      }
    });

    // The fetch further down runs in both branches; without extras the alert's OK simply leaves
    // the screen.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      PrescriptionId = extras.getInt("PrescriptionId");
    } else {
      new MaterialDialog.Builder(this)
              .title("Alert")
              .content("Prescription Detail Not Found")
              .positiveText("OK")
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                  gotoBack();
                }
              }).cancelable(false)
              .show();
    }
    // Created before the task starts, because the task's onPreExecute clears it.
    expandableListDetail = new LinkedHashMap<String, PrescribeResult>();
    new PrescriptionDetailClass(this).execute();

    // groupPosition indexes PrescribeResult directly, which lines up with the adapter's groups
    // while medicine names are unique; childPosition indexes that result's SymptomCovered list.
    // Returning false leaves the click unconsumed.
    lstvPrescription.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        PrescribeResult prescribeResult = prescriptionDetail.PrescribeResult.get(groupPosition);
        Intent intent = new Intent(ViewPrescriptionDetailActivity.this, PrescribeMedicineSymptomDetail.class);
        intent.putExtra("PrescribeResultObj", gson.toJson(prescribeResult));
        intent.putExtra("Symptom", prescribeResult.SymptomCovered.get(childPosition));
        intent.putExtra("DataSource", prescriptionDetail.DataSource);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, 0);
        return false;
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
    gotoBack();
  }

  /**
   * After an edit the caller gets RESULT_OK with action "edited" and the current name and
   * description, so it can update its row; otherwise no result is set and the caller sees the
   * default RESULT_CANCELED.
   */
  private void gotoBack() {
    if (isEdited) {
      Intent intent = new Intent();
      intent.putExtra("action", "edited");
      intent.putExtra("PatientName", prescriptionDetail.PatientName);
      intent.putExtra("Description", prescriptionDetail.Description);
      setResult(RESULT_OK, intent);
      finish();
      overridePendingTransition(0, R.anim.slide_out_right);
    } else {
      finish();
      overridePendingTransition(0, R.anim.slide_out_right);
    }
  }

  private void DeletePrescription() {
    new DeletePrescriptionClass(this).execute();
  }

  private void GotoEditPrescription() {
    // Nothing to edit until the case has loaded.
    if (prescriptionDetail == null) {
      return;
    }
    // The TypeToken gives Gson the generic list type so each element is written as a
    // PrescribeResult.
    String jsonSelectedMedicine = gson.toJson(prescriptionDetail.PrescribeResult, new TypeToken<ArrayList<PrescribeResult>>(){}.getType());
    // Collects every covered symptom once, in first-seen order: results covering [A, B] and [B, C]
    // give [A, B, C].
    List<String> selectedSymptomList = new ArrayList<String>();
    for (int i = 0; i < prescriptionDetail.PrescribeResult.size(); i++) {
      PrescribeResult prescribeResult = prescriptionDetail.PrescribeResult.get(i);
      for (int j = 0; j < prescribeResult.SymptomCovered.size(); j++) {
        if (!selectedSymptomList.contains(prescribeResult.SymptomCovered.get(j))) {
          selectedSymptomList.add(prescribeResult.SymptomCovered.get(j));
        }
      }
    }
    String jsonSymptom =  gson.toJson(selectedSymptomList);
    Intent intent = new Intent(this, EditPrescriptionActivity.class);
    // Slides the editor in from the right; the bundle is passed with the start call below.
    Bundle bundle = ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_right, 0).toBundle();
    intent.putExtra("PrescriptionId", PrescriptionId);
    intent.putExtra("PatientName", prescriptionDetail.PatientName);
    intent.putExtra("Description", prescriptionDetail.Description);
    intent.putExtra("jsonSymptom", jsonSymptom);
    intent.putExtra("jsonSelectedMedicine", jsonSelectedMedicine);
    intent.putExtra("DataSource", prescriptionDetail.DataSource);
    // Request code 1 is the one onActivityResult checks.
    startActivityForResult(intent, 1, bundle);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Only RESULT_OK from the editor counts; the case is then refetched, and isEdited stays true
    // for the rest of this screen's life.
    if ((requestCode == 1)) {
      if (resultCode == RESULT_OK) {
        isEdited = true;
        new PrescriptionDetailClass(this).execute();
      }
    }
  }

  /**
   * Sends the delete request for PrescriptionId and either shows the error or closes the screen
   * with a "deleted" result.
   */
  private class DeletePrescriptionClass extends AsyncTask<Void, Void, Void> {

    public Context context;
    String finalJsonResult;

    public DeletePrescriptionClass(Context context) {
      this.context = context;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Offline, the alert is shown and the task is cancelled before its background work starts,
      // so no request is sent and onPostExecute is not called.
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
      // Cleared so an error from an earlier request is not mistaken for this one's.
      ErrorMessage = null;
      // A new dialog from the stored builder, replacing the one onCreate built.
      progressDialog = progressDialogBuilder.build();
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Credentials and the case id go as query parameters of a GET request.
      HttpSearch httpSearch = new HttpSearch("https://api.example/app/API/1.7.4/medicine.php");
      try {
        httpSearch.AddParam("UserId", Integer.toString(user.UserId));
        httpSearch.AddParam("Action", "DeletePrescription");
        httpSearch.AddParam("Email", user.Email);
        httpSearch.AddParam("PrescriptionId", Integer.toString(PrescriptionId));
        httpSearch.ExecuteGetRequest();
        // The reply is a JSON array whose first object carries an ErrorMessage array; for example
        // [{"ErrorMessage":["Invalid User"]}] stores "Invalid User", which logs the user out. An
        // empty array leaves ErrorMessage null, which counts as deleted.
        if (httpSearch.getResponseCode() == 200) {
          finalJsonResult = httpSearch.getResponse();
          if (finalJsonResult != null) {
            try {
              JSONArray jsonArray = new JSONArray(finalJsonResult);
              JSONObject jsonObject = jsonArray.getJSONObject(0);
              JSONArray errorJsonArray = jsonObject.getJSONArray("ErrorMessage");
              if (errorJsonArray.length() > 0) {
                ErrorMessage = errorJsonArray.optString(0, "");
                return null;
              }
            } catch (JSONException e) {
              e.printStackTrace();
              ErrorMessage = "Unable to contact server, try again later";
            }
          }
        } else {
          // onPostExecute shows it, and the case is not reported as deleted.
          ErrorMessage = "Unable to contact server, try again later";
        }
      } catch (Exception e) {
        e.printStackTrace();
        ErrorMessage = "Unable to contact server, try again later";
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // onPostExecute runs on the main thread, so the dialog can be dismissed here directly.
      progressDialog.dismiss();
      if (ErrorMessage != null && !ErrorMessage.isEmpty()) {
        // Compared ignoring case, so "invalid user" also logs out.
        if (ErrorMessage.equalsIgnoreCase("Invalid User")) {
          new HomeActivity().logout(getApplicationContext(), null);
        } else {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              new MaterialDialog.Builder(ViewPrescriptionDetailActivity.this)
                      .title("Error")
                      .content(ErrorMessage)
                      .neutralText("OK")
                      .cancelable(false)
                      .show();
            }
          });
        }
      } else {
        // The caller receives RESULT_OK with action "deleted" and can drop the case from its list.
        Toast.makeText(ViewPrescriptionDetailActivity.this, "Case deleted successfully", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("action", "deleted");
        setResult(RESULT_OK, intent);
        overridePendingTransition(R.anim.slide_in_left, 0);
        finish();
      }
    }
  }

  /**
   * Fetches the case for PrescriptionId, builds a PrescriptionDetail from the reply, and fills the
   * views and the medicine list.
   */
  private class PrescriptionDetailClass extends AsyncTask<Void, Void, Void> {

    public Context context;
    String finalJsonResult;

    public PrescriptionDetailClass(Context context) {
      this.context = context;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Same offline handling as the delete task: alert, cancel, and no request or onPostExecute.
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
      ErrorMessage = null;
      // Cleared so a reload does not keep medicines that were removed in the editor;
      // prescriptionDetail itself is left alone, so a failed reload keeps the earlier case.
      expandableListDetail.clear();
      // Reuses the dialog built in onCreate.
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
      HttpSearch httpSearch = new HttpSearch("https://api.example/app/API/1.7.4/medicine.php");
      try {
        httpSearch.AddParam("UserId", Integer.toString(user.UserId));
        httpSearch.AddParam("Action", "GetPrescriptionDetail");
        httpSearch.AddParam("Email", user.Email);
        httpSearch.AddParam("PrescriptionId", Integer.toString(PrescriptionId));
        httpSearch.ExecuteGetRequest();
        // On a non-200 reply the error dialog is shown from here and ErrorMessage stays null, so
        // onPostExecute takes its success branch with whatever case was loaded before.
        if (httpSearch.getResponseCode() == 200) {
          finalJsonResult = httpSearch.getResponse();
          if (finalJsonResult != null) {
            try {
              JSONArray jsonArray = new JSONArray(finalJsonResult);
              JSONObject jsonObject = jsonArray.getJSONObject(0);
              JSONArray errorJsonArray = jsonObject.getJSONArray("ErrorMessage");
              if (errorJsonArray.length() > 0) {
                ErrorMessage = errorJsonArray.optString(0, "");
                return null;
              } else {
                // The case fields sit under "Data"; missing scalar fields fall back to 0 or an
                // empty string.
                JSONObject jsonPrescriptionObject = jsonObject.optJSONObject("Data");
                // Filled apart and kept only once whole: taps during a reload read the case shown.
                PrescriptionDetail detail = new PrescriptionDetail();
                detail.PrescriptionId = jsonPrescriptionObject.optInt("PrescriptionId", 0);
                detail.PatientName = jsonPrescriptionObject.optString("PatientName", "");
                detail.Description = jsonPrescriptionObject.optString("Description", "");
                detail.DataSource = jsonPrescriptionObject.optString("DataSource", "");
                detail.CreatedDate = jsonPrescriptionObject.optString("CreatedDate", "");
                JSONArray prescribeResultJsonArray = jsonPrescriptionObject.optJSONArray("PrescribeResult");
                for (int i = 0; i < prescribeResultJsonArray.length(); i++) {
                  PrescribeResult prescribeResult = new PrescribeResult();
                  JSONObject jsonRepObject = prescribeResultJsonArray.getJSONObject(i);
                  prescribeResult.Medicine = jsonRepObject.optString("Medicine", "");
                  prescribeResult.NoOfSymptomCovered = jsonRepObject.optInt("NoOfSymptomCovered", 0);
                  // A JSON null, or a missing key, becomes a Java null rather than text.
                  prescribeResult.Thermal = jsonRepObject.isNull("Thermal") ? null : jsonRepObject.optString("Thermal", "");
                  prescribeResult.ThermalGrade = jsonRepObject.isNull("ThermalGrade") ? null : jsonRepObject.optString("ThermalGrade", "");
                  prescribeResult.Kingdom = jsonRepObject.optString("Kingdom", "");
                  prescribeResult.Totality = jsonRepObject.optInt("Totality", 0);
                  // Each result copies the case's source so the symptom detail screen gets it
                  // along with the result.
                  prescribeResult.DataSource = detail.DataSource;

                  // Maps each miasm name to its grade; a repeated name keeps the last grade, and a
                  // missing array leaves the map empty.
                  JSONArray miasmArray = jsonRepObject.optJSONArray("MiasmDetail");
                  prescribeResult.Miasm = new HashMap<String, String>();
                  if (miasmArray != null) {
                    if (miasmArray.length() > 0) {
                      for (int j = 0; j < miasmArray.length(); j++) {
                        JSONObject miasmObject = miasmArray.optJSONObject(j);
                        prescribeResult.Miasm.put(miasmObject.optString("Miasm"), miasmObject.optString("MiasmGrade"));
                      }
                    }
                  }

                  // Kept in server order, since the list's child positions index this list.
                  JSONArray symptomCoveredArray = jsonRepObject.optJSONArray("SymptomCovered");
                  prescribeResult.SymptomCovered = new ArrayList<String>();
                  for (int k = 0; k < symptomCoveredArray.length(); k++) {
                    prescribeResult.SymptomCovered.add(symptomCoveredArray.optString(k, ""));
                  }
                  detail.PrescribeResult.add(prescribeResult);
                }
                // Assigned only after every result parsed; a JSONException above leaves the
                // previous case in place.
                prescriptionDetail = detail;
              }
            } catch (JSONException e) {
              e.printStackTrace();
              // The partly built detail is dropped and the error dialog is shown in onPostExecute.
              ErrorMessage = "Unable to contact server, try again later";
            }
          }
        } else {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              new MaterialDialog.Builder(ViewPrescriptionDetailActivity.this)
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
        ErrorMessage = "Unable to contact server, try again later";
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      progressDialog.dismiss();
      // The same error handling as the delete task: "Invalid User" logs out and other text is
      // shown.
      if (ErrorMessage != null && !ErrorMessage.isEmpty()) {
        if (ErrorMessage.equalsIgnoreCase("Invalid User")) {
          new HomeActivity().logout(getApplicationContext(), null);
        } else {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              new MaterialDialog.Builder(ViewPrescriptionDetailActivity.this)
                      .title("Error")
                      .content(ErrorMessage)
                      .neutralText("OK")
                      .cancelable(false)
                      .show();
            }
          });
        }
      } else {
        // Nothing was loaded (e.g. the server could not be reached)
        if (prescriptionDetail == null) {
          return;
        }
        txtvCreatedDate.setText(prescriptionDetail.CreatedDate);
        txtvPatientName.setText(prescriptionDetail.PatientName);
        txtvDescription.setText(prescriptionDetail.Description);
        txtvPrescriptionSourceLabel.setText("(" + prescriptionDetail.DataSource + ")");
        // An exact match on "Source Book" labels the column "Totality"; so DataSource "Source
        // Book" shows "(Source Book)" and "Totality", and any other source shows "Symptoms
        // Covered".
        if (prescriptionDetail.DataSource.equals("Source Book")) {
          txtvSourceLabel.setText("Totality");
        } else {
          txtvSourceLabel.setText("Symptoms Covered");
        }

        // A new adapter is built only when the case has at least one result.
        if (prescriptionDetail.PrescribeResult.size() > 0) {
          for (int i = 0; i < prescriptionDetail.PrescribeResult.size(); i++) {
            PrescribeResult prescribeResult = prescriptionDetail.PrescribeResult.get(i);
            // Keyed by medicine name, so a repeated name replaces the earlier entry in place.
            expandableListDetail.put(prescribeResult.Medicine, prescribeResult);
          }
          expandableListAdapter = new PrescribeSaveListAdapter(context, expandableListDetail);
          lstvPrescription.setAdapter(expandableListAdapter);
        }
      }
    }
  }
}
