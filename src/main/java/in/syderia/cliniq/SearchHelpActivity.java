/*
 * Shows a help-request screen where a signed-in user edits a query of up to 500 characters and
 * sends it to a server over HTTP. onCreate restores the user from JSON saved in shared preferences
 * and prefills the query from the launching intent. It also keeps a remaining-character counter
 * and the submit button's enabled state in step with the text. Submitting runs a background task
 * that checks connectivity, sends the user's id, email and query as request parameters, and parses
 * a JSON array reply. The task and the activity share the ErrorMessage field: the background step
 * sets it, and onPostExecute reads it to show an error or sign the user out.
 */
package in.syderia.cliniq;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHelpActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView txtvEmail, txtvCountDown;
    EditText txteSearchQuery;
    Button btnCancel, btnSubmit;
    MaterialDialog.Builder progressDialogBuilder;
    MaterialDialog progressDialog;
    User user;
    SharedPreferences sharedPreferences;
    /**
     * Reset to null before each submission; a non-empty value after the request is shown as an
     * error, except "Invalid User", which signs the user out.
     */
    String ErrorMessage = null;

    /**
     * The counter shows this minus the current length, so a 510-character query shows -10 and
     * disables submit.
     */
    final static int MAX_QUERY_LENGTH = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_help);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle("Help Center");
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialogBuilder = new MaterialDialog.Builder(this)
                .title("Loading")
                .content("Please wait...")
                .progress(true, 0);
        progressDialog = progressDialogBuilder.build();

        // The user record is stored as JSON under the "UserDetail" key; its Email is shown below,
        // and its UserId and Email go with every request.
        sharedPreferences = getSharedPreferences("UserDetail", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String userDetail = sharedPreferences.getString("UserDetail", "");
        user = gson.fromJson(userDetail, User.class);

        txteSearchQuery = findViewById(R.id.txteSearchQuery);

        txtvEmail = findViewById(R.id.txtvEmail);
        txtvEmail.setText(user.Email);

        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);

        // The launching intent must carry extras; the "strSearchQuery" text prefills the field,
        // with the cursor placed at its end.
        String SearchQuery = getIntent().getExtras().getString("strSearchQuery", "");
        txteSearchQuery.setText(SearchQuery);
        txteSearchQuery.setSelection(txteSearchQuery.getText().length());

        txtvCountDown = findViewById(R.id.txtvCountDown);

        // Set before the watcher is attached so the prefilled text is counted; a 20-character
        // query starts at 480.
        txtvCountDown.setText(Integer.toString(MAX_QUERY_LENGTH - txteSearchQuery.getText().length()));

        // Must run after btnSubmit is looked up, because setCountDownColor enables or disables it.
        setCountDownColor();

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is made per click because an AsyncTask instance can be executed only
                // once.
                new ParseJsonDataClass(SearchHelpActivity.this).execute();
            }
        });

        // watch the changes and modify the count down
        TextWatcher mTextEditorWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the field's full length rather than the count argument, so pasted or
                // deleted spans still give the right remaining total.
                int length = txteSearchQuery.getText().length();
                txtvCountDown.setText(Integer.toString(MAX_QUERY_LENGTH - length));
                setCountDownColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        txteSearchQuery.addTextChangedListener(mTextEditorWatcher);
    }

    /**
     * A negative remaining count means the query is over the limit: the counter turns red and
     * submit is disabled on a grey background. At exactly 500 characters the remainder is 0, so
     * submit stays enabled.
     */
    private void setCountDownColor() {
        if ((MAX_QUERY_LENGTH - txteSearchQuery.getText().length()) < 0) {
            txtvCountDown.setTextColor(Color.RED);
            btnSubmit.setEnabled(false);
            btnSubmit.setBackgroundColor(getResources().getColor(com.mikepenz.materialize.R.color.md_grey_200));
        }
        else {
            txtvCountDown.setTextColor(getResources().getColor(com.mikepenz.materialize.R.color.md_blue_grey_500));
            btnSubmit.setEnabled(true);
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it, so every
     * dialog raised from the background step goes through runOnUiThread.
     */
    private class ParseJsonDataClass extends AsyncTask<Void, Void, Void> {

        public Context context;
        String finalJsonResult;

        public ParseJsonDataClass(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so an error left from an earlier submission is not shown again.
            ErrorMessage = null;

            if (!Connectivity.isConnected(context)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(SearchHelpActivity.this)
                                .title("Alert")
                                .content("Internet connection is not available")
                                .neutralText("OK")
                                .cancelable(false)
                                .show();
                    }
                });
                // Cancelling before the background step starts means onPostExecute is not called,
                // so the progress dialog is never shown or dismissed.
                cancel(true);
            } else
                progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HttpSearch httpSearch = new HttpSearch("https://clinic-api.example/app/API/1.7.4/medicine.php");

            try {
                httpSearch.AddParam("UserId", Integer.toString(user.UserId));
                httpSearch.AddParam("Email", user.Email);
                httpSearch.AddParam("Action", "NeedHelp");
                httpSearch.AddParam("SearchQuery", txteSearchQuery.getText().toString());

                // The version name is sent as a request parameter.
                httpSearch.AddParam("VersionName", "1.7.4");

                httpSearch.ExecuteGetRequest();

                // Only a 200 status is parsed; any other status shows its own error dialog here
                // and leaves ErrorMessage null, so onPostExecute only dismisses the progress
                // dialog.
                if (httpSearch.getResponseCode() == 200) {
                    finalJsonResult = httpSearch.getResponse();
                    // A null body leaves ErrorMessage null, so nothing is shown beyond dismissing
                    // the progress dialog.
                    if (finalJsonResult != null) {
                        try {
                            // The first element of the response array holds ErrorMessage and Data
                            JSONArray arrayObject = new JSONArray(finalJsonResult);
                            JSONObject jsonObject = arrayObject.getJSONObject(0);

                            // A non-empty ErrorMessage array means the server refused the request.
                            // Its first entry becomes the message, or "" when absent, and an empty
                            // message shows no dialog.
                            JSONArray arrError = jsonObject.getJSONArray("ErrorMessage");
                            if (arrError.length() > 0) {
                                ErrorMessage = arrError.optString(0, "");
                                return null;
                            }

                            JSONObject objJson = jsonObject.getJSONObject("Data");
                            // If IsMailSend is false, no dialog appears; when it is true, the
                            // success dialog's OK button closes this screen.
                            if (objJson.getBoolean("IsMailSend")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new MaterialDialog.Builder(SearchHelpActivity.this)
                                                .title("Submitted Successfully")
                                                .content("Thanks for contacting us.\n\nYour query has been submitted to our team and they will reply you very soon.")
                                                .neutralText("OK")
                                                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        finish();
                                                    }
                                                })
                                                .cancelable(false)
                                                .show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not the expected array-of-object shape ends in the
                            // generic message shown by onPostExecute.
                            ErrorMessage = "Unable to contact server, try again later";
                        }
                    }
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(SearchHelpActivity.this)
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
                // Any other failure while building, sending or reading the request also falls back
                // to the generic message.
                ErrorMessage = "Unable to contact server, try again later";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is dismissed whatever the outcome, since every path through
            // doInBackground reaches here unless the task was cancelled.
            progressDialog.dismiss();

            if (ErrorMessage != null && !ErrorMessage.isEmpty()) {
                // The "Invalid User" match ignores case and signs the user out through
                // HomeActivity's logout instead of showing a dialog.
                if (ErrorMessage.equalsIgnoreCase("Invalid User")) {
                    new HomeActivity().logout(getApplicationContext(), null);
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(SearchHelpActivity.this)
                                .title("Error")
                                .content(ErrorMessage)
                                .neutralText("OK")
                                .cancelable(false)
                                .show();
                    }
                });
                cancel(true);
            }
        }
    }
}
