/*
 * Signs the user in with Google, builds a JSON user record from a fixed template plus the
 * account's email, display name and photo URL, and registers it with the server on a background
 * task. The click handler starts the sign-in picker. onActivityResult passes the outcome to
 * handleResult, which fills the Data and user fields and then runs CreateUser. That task records
 * the server's error message or user id in shared fields that onPostExecute reads. Only when a
 * user id comes back is the record saved to the "UserDetail" preferences and HomeActivity opened.
 */
package in.syderia.cliniq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate takes this activity
 * as the listener for client connection failures.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener  {

    private GoogleApiClient googleApiClient;
    /**
     * Passed to startActivityForResult and matched in onActivityResult, so only the Google sign-in
     * result reaches handleResult.
     */
    private static final int REQ_CODE = 9001;
    LinearLayout lytLoading;
    /**
     * Set true in onPreExecute and false in onPostExecute, so it marks a CreateUser request in
     * flight.
     */
    boolean isLoading = false;
    User user;
    /**
     * Data holds the JSON text from handleResult and is persisted only after the server returns a
     * user id. A null or empty ErrorMessage means the server reported no error.
     */
    String Data, ErrorMessage = null;
    MaterialDialog.Builder progressDialogBuilder;
    MaterialDialog progressDialog;
    SignInButton btnGoogleLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        user = new User();
        lytLoading = findViewById(R.id.lytLoading);
        // progress(true, 0) makes the dialog an indeterminate spinner rather than a bar with a
        // maximum.
        progressDialogBuilder = new MaterialDialog.Builder(this).title("Loading").content("Please wait...").progress(true, 0);
        progressDialog = progressDialogBuilder.build();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the client with the activity's lifecycle and
        // routes failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        btnGoogleLogin = findViewById(R.id.btnGoogleLogin);
        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("test", "Connection Failed");
    }

    public void signIn() {
        // The picker's outcome comes back through onActivityResult tagged with REQ_CODE.
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE) {
            // A cancelled or failed picker still produces a result whose isSuccess is false, which
            // handleResult answers with the failure dialog.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleResult(result);
        }
    }

    private void handleResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            String userdata;
            String email = account.getEmail();
            String displayName = account.getDisplayName();
            // Defaults to an empty string so the PhotoUrl key is always written and user.PhotoUrl
            // is never set to null here.
            String userphoto="";
            if(account.getPhotoUrl() != null)
                userphoto =account.getPhotoUrl().toString();
            // The template uses single quotes, which org.json's lenient parser accepts. Its fields
            // are kept, and the three put calls add Email, DisplayName and PhotoUrl.
            userdata="{'UserId':'3','Username':'PublicUser','FirstName':'FirstName','LastName':'LastName','Mobile':'','fkClientId':'1','fkUserType':'Normal'}";

            try {
                JSONObject json = new JSONObject(userdata);
                json.put("Email",email);
                json.put("DisplayName", displayName);
                json.put("PhotoUrl", userphoto);
                userdata = json.toString();
                user.DisplayName = displayName;
                user.Email = email;
                user.PhotoUrl = userphoto;
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            // If the JSON steps threw, Data is the raw template and the user fields stay unset.
            Data = userdata;

            //CreateUser in server
            new CreateUser(LoginActivity.this).execute();

        } else {
            new MaterialDialog.Builder(this)
                    .title("Login Failed")
                    .content("Login failed, please login to use the app.")
                    .neutralText("OK")
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * Runs one server registration. onPreExecute checks connectivity, doInBackground sends the
     * request and parses the reply into ErrorMessage and user.UserIdDb, and onPostExecute acts on
     * those fields.
     */
    private class CreateUser extends AsyncTask<Void, Void, Void> {
        public Context context;
        String finalJsonResult;
        HttpSearch userSearch;
        JSONArray jArr;
        String method = "CreateUser";

        public CreateUser(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(!Connectivity.isConnected(LoginActivity.this)){
                new MaterialDialog.Builder(LoginActivity.this)
                        .title("Alert")
                        .content("Internet connection is not available")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                // Cancelling here skips doInBackground and onPostExecute, so the loading overlay
                // is never shown for an offline attempt.
                cancel(true);
            } else {
                // A message from an earlier attempt must not stop this one.
                ErrorMessage = null;
                ShowLoading();
                isLoading = true;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            userSearch = new HttpSearch("https://app-server.example/app/API/1.7.4/user.php");
            try {
                // Three parameters identify the user and the action, with Action set to
                // "CreateUser".
                userSearch.AddParam("UserId", Integer.toString(user.UserId));
                userSearch.AddParam("Email", user.Email);
                userSearch.AddParam("Action", method);
                userSearch.ExecuteGetRequest();

                if (userSearch.getResponseCode() == 200) {
                    finalJsonResult = userSearch.getResponse();
                    if (finalJsonResult!= null) {
                        try {
                            // Expected reply, for example
                            // [{"ErrorMessage":[],"Data":{"UserId":42}}], sets UserIdDb to 42. A
                            // reply of [{"ErrorMessage":["Blocked"]}] sets ErrorMessage to
                            // "Blocked" and returns early, leaving UserIdDb unchanged.
                            jArr = new JSONArray(finalJsonResult);
                            JSONObject jObj = jArr.getJSONObject(0);
                            JSONArray jArrErrorMessage = jObj.getJSONArray("ErrorMessage");
                            if (jArrErrorMessage.length() > 0) {
                                ErrorMessage = jArrErrorMessage.optString(0, "");
                                return null;
                            }

                            JSONObject data = jObj.optJSONObject("Data");
                            // The -1 default means a missing or non-numeric UserId leaves UserIdDb
                            // untouched.
                            if(data.optInt("UserId",-1) != -1) {
                                user.UserIdDb = data.getInt("UserId");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // doInBackground runs off the main thread, so the dialog is posted to the UI
                    // thread.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(LoginActivity.this)
                                    .title("Error")
                                    .content("Unable to contact server, try again later")
                                    .neutralText("OK")
                                    .cancelable(false)
                                    .show();
                        }
                    });

                }
            } catch (Exception e) {
                // Any request failure is only printed. The task still finishes normally, so
                // onPostExecute hides the overlay and checks UserIdDb.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            HideLoading();
            isLoading = false;

            // An empty first error string counts as no error, so it falls through to the UserIdDb
            // check.
            if(ErrorMessage != null && !ErrorMessage.isEmpty()){
                new MaterialDialog.Builder(LoginActivity.this)
                        .title("Error")
                        .content(ErrorMessage)
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                cancel(true);
            } else {
                if (user.UserIdDb != -1) {
                    // The record is written under key "UserDetail" in the private file
                    // "UserDetail". commit writes synchronously, so the data is saved before
                    // HomeActivity starts, and finish keeps Back from returning to this screen.
                    SharedPreferences.Editor editor = getSharedPreferences("UserDetail", Context.MODE_PRIVATE).edit();
                    editor.putString("UserDetail", Data);
                    editor.commit();

                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "Login failed for unknown reason, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void ShowLoading() {
        // The guard avoids restarting the fade when the overlay is already visible.
        if (lytLoading.getVisibility() != View.VISIBLE) {
            lytLoading.setVisibility(View.VISIBLE);
            lytLoading.setAlpha(0.0f);
            // Clearing the listener removes the end listener that HideLoading attached to the same
            // animator, which would otherwise set the overlay to GONE once this fade-in ends.
            lytLoading.animate().translationY(0).alpha(1.0f).setListener(null);
        }
    }

    public void HideLoading() {
        if (lytLoading.getVisibility() == View.VISIBLE) {
            // Slides the overlay down by its own height while fading it out. It becomes GONE only
            // when the animation ends, so it stops taking layout space after the fade.
            lytLoading.animate().translationY(lytLoading.getHeight()).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    lytLoading.setVisibility(View.GONE);
                }
            });
        }
    }
}
