/*
 * Shows the signed-in user's saved prescriptions as a list that loads more pages as the user
 * scrolls to the bottom. onCreate reads the stored user and sends the user to login when there is
 * no email; otherwise it starts the first PrescribeListClass task. The scroll listener records
 * positions, and when scrolling stops at the bottom, isScrollCompleted starts another task unless
 * one is running. Each task asks for the rows after those already in ResultList, gathers them off
 * the UI thread, then appends them and rebuilds the adapter. Tapping a row opens its detail
 * screen; a "deleted" reply collapses and removes the row, and an "edited" reply updates it in
 * place.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.Prescription;
import in.syderia.cliniq.Class.PrescriptionListAdapter;
import in.syderia.cliniq.Class.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedPrescriptionActivity extends AppCompatActivity
{
    User user;
    SharedPreferences sharedPreferences;

    private Toolbar toolbar;
    LinearLayout lytNoData,lytData,lytLoading;
    ListView lstvPrescribe;
    PrescriptionListAdapter prescriptionListAdapter;
    /**
     * All rows loaded so far, in the order received; its size is the offset for the next page
     * request, and its positions match the list view positions used by the click and result
     * handlers.
     */
    List<Prescription> ResultList;

    String ErrorMessage=null;
    int LimitStart =0;
    /**
     * The first three hold the last values from onScroll; requestCounter counts loads that
     * produced rows; the selected position and view are saved at click time for onActivityResult.
     */
    int currentFirstVisibleItem=0,lastIndexInScreen=0,currenttotalItemCount=0,requestCounter=0,SelectedPrescriptionPosition=0;
    int currentScrollState;
    View SelectedPrescriptionView;

    /**
     * isLoading lets only one page load run at a time; isEndOfList is set once a page comes back
     * with no rows, and then no further page is requested.
     */
    boolean isLoading=false,isEndOfList=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_prescription);

        sharedPreferences=getSharedPreferences("UserDetail",Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("UserDetail", "");
        user = gson.fromJson(json, User.class);

        // A missing user, or a user without an email, goes to login, and the return keeps a
        // finishing activity from setting up views or starting a request.
        if (user==null || user.Email==null || user.Email.isEmpty())
        {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
            return;
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lytNoData = findViewById(R.id.lyt_NoData);
        lytData = findViewById(R.id.lyt_Data);
        lytLoading = findViewById(R.id.lytLoading);
        lstvPrescribe = findViewById(R.id.lstvPrescribe);

        ResultList=new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saved Cases");



        // ResultList is still empty here, so this request asks for rows from offset 0.
        new PrescribeListClass(SavedPrescriptionActivity.this).execute();

        lstvPrescribe.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The load check runs only after a scroll comes to rest.
                if(scrollState == SCROLL_STATE_IDLE)
                {
                    currentScrollState=scrollState;
                    isScrollCompleted();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                currentFirstVisibleItem=firstVisibleItem;
                // This is one past the last visible position, e.g. first visible 12 with 8 visible
                // gives 20, which equals a total of 20 once the bottom row is on screen.
                lastIndexInScreen=firstVisibleItem+visibleItemCount;
                currenttotalItemCount=totalItemCount;

            }
        });

        lstvPrescribe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SelectedPrescriptionPosition = position;
                SelectedPrescriptionView=view;
                Intent i = new Intent(SavedPrescriptionActivity.this, ViewPrescriptionDetailActivity.class);
                ActivityOptions options = ActivityOptions
                        .makeCustomAnimation(SavedPrescriptionActivity.this, R.anim.slide_in_right, 0);
                Bundle bndlanimation = options.toBundle();
                // The position indexes ResultList directly, which holds because the adapter is
                // built over that same list.
                i.putExtra("PrescriptionId", ResultList.get(position).PrescriptionId);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(i,1, bndlanimation);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request code 1 is handled, and it is expected to carry the
        // "action" extra.
        if(requestCode==1 && resultCode == RESULT_OK){
            String Action = data.getStringExtra("action");
            if(Action.equals("deleted")){
                removeRow(SelectedPrescriptionView,SelectedPrescriptionPosition);
            }else if(Action.equals("edited")){
                String Patientname = data.getStringExtra("PatientName");
                String Desc = data.getStringExtra("Description");
                // The loaded item is changed in place and the adapter is notified, so the row
                // redraws without a reload.
                ResultList.get(SelectedPrescriptionPosition).PatientName=Patientname;
                ResultList.get(SelectedPrescriptionPosition).Description=Desc;
                ((BaseAdapter)lstvPrescribe.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Shrinks the row from its current height to zero over 500 ms, then drops the item at position
     * from ResultList and switches to the empty layout if none remain.
     */
    private void removeRow(final View row,final int position) {
        final int initialHeight = row.getHeight();

        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // For example, an initial height of 200 at interpolated time 0.25 gives 150, and
                // at 1.0 it gives 0.
                int newHeight = (int) (initialHeight * (1 - interpolatedTime));
                if (newHeight < 0) {
                    return;
                }
                row.getLayoutParams().height = newHeight;
                row.requestLayout();
            }
        };

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The height is restored because the list view reuses row views, and a reused view
                // would otherwise stay collapsed.
                row.getLayoutParams().height = initialHeight;
                row.requestLayout();
                // Removing the item shrinks ResultList, so the offset of the next page request
                // also drops by one.
                ResultList.remove(position);
                ((BaseAdapter) lstvPrescribe.getAdapter()).notifyDataSetChanged();
                if (ResultList.size() < 1) {
                    lytData.setVisibility(View.GONE);
                    lytNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        int duration = 500;
        anim.setDuration(duration);
        row.startAnimation(anim);
    }

    private void isScrollCompleted()
    {
        // A load starts only when the bottom is visible, scrolling has stopped, and no task is
        // running.
        if (((lastIndexInScreen >= currenttotalItemCount) && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&(!isLoading))) {

            isLoading=true;
            LimitStart=ResultList.size();

            if(!isEndOfList) {
                new PrescribeListClass(SavedPrescriptionActivity.this).execute();
            }
        }
    }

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
     * Closes the screen with a slide-out exit animation and no enter animation.
     */
    private void gotoBack() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Fades the overlay in from transparent, and only when it is not already shown, so repeated
     * calls do not restart the fade.
     */
    public void ShowLoading() {
        if (lytLoading.getVisibility() != View.VISIBLE) {
            lytLoading.setVisibility(View.VISIBLE);
            lytLoading.setAlpha(0.0f);
            lytLoading.animate().translationY(0).alpha(1).setListener(null);
        }
    }

    public void HideLoading() {
        if (lytLoading.getVisibility() == View.VISIBLE) {

            // Slides the overlay down by its own height while fading it out, and only makes it
            // GONE when the animation ends; ShowLoading moves it back to 0.
            lytLoading.animate().translationY(lytLoading.getHeight()).alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            lytLoading.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Loads one page: onPreExecute checks the connection on the UI thread, doInBackground fetches
     * and parses the page and may set ErrorMessage or isEndOfList, and onPostExecute applies the
     * result to the activity's shared list and views.
     */
    private class PrescribeListClass extends AsyncTask<Void, Void, Void> {
        public Context context;

        public PrescribeListClass(Context context){
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Connectivity.isConnected(SavedPrescriptionActivity.this)) {
                new MaterialDialog.Builder(SavedPrescriptionActivity.this)
                        .title("Alert")
                        .content("Internet connection is not available")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();

                // Cancelling before the task runs keeps onPostExecute from running, so no loading
                // overlay is shown for this attempt, and the next scroll may try again.
                isLoading=false;
                cancel(true);
                return;
            }
            // A message from an earlier page must not stop this one.
            ErrorMessage=null;
            ShowLoading();
            // Setting the flag here also covers the first load from onCreate, so a scroll cannot
            // start a second request at the same time.
            isLoading=true;
        }

        String finalJsonResult;
        // The rows of this page, added to the shown list on the UI thread.
        List<Prescription> page = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params)
        {
            HttpSearch httpSearch = new HttpSearch("https://api.example/app/API/1.7.4/medicine.php");
            try
            {
                // The user fields identify the account, and LimitStart is the number of rows
                // already loaded, so the server returns the rows that follow them.
                httpSearch.AddParam("UserId",Integer.toString(user.UserId));
                httpSearch.AddParam("Email",user.Email);
                httpSearch.AddParam("Action","GetPrescriptionList");
                httpSearch.AddParam("LimitStart", Integer.toString(ResultList.size()));
                httpSearch.ExecuteGetRequest();

                if (httpSearch.getResponseCode() == 200)
                {
                    finalJsonResult = httpSearch.getResponse();
                    if (finalJsonResult != null)
                    {
                        try
                        {
                            // The response is expected to be an array whose first object holds an
                            // ErrorMessage array and a Data array; if the ErrorMessage key is
                            // missing, a JSONException is raised and reported as a server error.
                            JSONArray jsonarray = new JSONArray(finalJsonResult);
                            final JSONObject jsonobject = jsonarray.getJSONObject(0);

                            JSONArray ErrorMessageArray = jsonobject.getJSONArray("ErrorMessage");
                            // The first server message becomes the error, and any rows in the
                            // response are ignored.
                            if (ErrorMessageArray.length() > 0) {
                                ErrorMessage = ErrorMessageArray.optString(0, "");
                                return null;
                            }

                            JSONArray DataArray = jsonobject.optJSONArray("Data");

                            // An empty Data array marks the end of the list, so later scrolls make
                            // no more requests.
                            if (DataArray.length() > 0)
                            {
                                for(int i=0;i<DataArray.length();i++)
                                {
                                    Prescription result = new Prescription();
                                    JSONObject row = DataArray.getJSONObject(i);
                                    result.PrescriptionId=row.optInt("PrescriptionId",0);
                                    result.PatientName=row.optString("PatientName", "");
                                    result.Description=row.optString("Description", "");
                                    result.CreatedDate=row.optString("CreatedDate", "");
                                    // Rows are collected in page rather than ResultList because
                                    // the adapter reads ResultList on the UI thread.
                                    page.add(result);
                                }
                            }
                            else
                            {
                                isEndOfList = true;
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // A response that cannot be parsed is reported with the same message
                            // as a failed request.
                            ErrorMessage = "Unable to contact server, try again later";
                        }
                    }
                }
                else
                {
                    // onPostExecute shows it, and the list is not taken as empty.
                    ErrorMessage = "Unable to contact server, try again later";
                }
            }
            catch (Exception e)
            {
                // This also catches failures of the request itself, so any failure ends with a
                // message instead of a crash.
                e.printStackTrace();
                ErrorMessage = "Unable to contact server, try again later";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The overlay is hidden and isLoading is cleared before checking for errors, so a
            // later scroll can retry after a failure.
            HideLoading();
            isLoading=false;
            if(ErrorMessage!=null && !ErrorMessage.isEmpty()) {
                // The text is compared ignoring case; an invalid user is logged out and no dialog
                // is shown.
                if (ErrorMessage.equalsIgnoreCase("Invalid User")) {
                    new HomeActivity().logout(getApplicationContext(), null);
                } else {
                    new MaterialDialog.Builder(SavedPrescriptionActivity.this)
                            .title("Error")
                            .content(ErrorMessage)
                            .neutralText("OK")
                            .cancelable(false)
                            .show();

                    cancel(true);
                }
                // On any error the list and the layouts stay as they were.
                return;
            }

            ResultList.addAll(page);
            if(ResultList.size()>0){
                lytNoData.setVisibility(View.GONE);
                lytData.setVisibility(View.VISIBLE);

                // A new adapter is set on each load, which moves the list back to its top; that is
                // why the position is restored below.
                prescriptionListAdapter=new PrescriptionListAdapter(ResultList,context);
                lstvPrescribe.setAdapter(prescriptionListAdapter);

                if(requestCounter>0){
                    // From the second load onward, the list scrolls back to the first row that was
                    // visible, placed 80 pixels above the top edge.
                    lstvPrescribe.setSelectionFromTop(currentFirstVisibleItem,-80);
                }

                requestCounter++;
            }else{
                // No rows at all after a successful request shows the empty layout and stops
                // further loads.
                isEndOfList=true;
                lytNoData.setVisibility(View.VISIBLE);
                lytData.setVisibility(View.GONE);
            }
        }
    }
}
