/*
 * Runs the app's main screen once a signed-in user is restored from the "UserDetail" preferences,
 * sending the user to LoginActivity when none is stored. It builds a tabbed pager of three
 * fragments, a side drawer with the profile header and account actions, and a Google sign-in
 * client used only for signing out. Drawer items start activities, log out, or confirm and then
 * run DeleteUser, which calls the user endpoint off the main thread. DeleteUser and the logout
 * path share the activity's ErrorMessage, Data and sharedPreferences fields. A deleted or invalid
 * account ends in the same logout routine.
 */
package in.syderia.cliniq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set while DeleteUser shows the loading overlay and cleared when its result arrives.
     */
    boolean isLoading = false;
    /**
     * Written by DeleteUser from the server's first error entry or on an exception, and read in
     * onPostExecute; null or empty means no error.
     */
    String ErrorMessage = null;
    /**
     * Holds the server's "Data" value, replaced by "Success" when it is not empty, so
     * onPostExecute can tell a completed deletion from an empty reply.
     */
    String Data;
    private GoogleApiClient googleApiClient;
    SharedPreferences sharedPreferences;
    User user;
    public PrescribeActivity prescribeActivity;
    public PrescribeResultActivity prescribeResultActivity;
    public PrescribeGridResultActivity prescribeGridResultActivity;
    Drawer menuDrawer;

    static {
        // Lets vector drawables in resources load through AppCompat on older platform versions; it
        // runs once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout lytLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        lytLoading = findViewById(R.id.lytLoading);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client to this activity's lifecycle, connecting and
        // disconnecting it automatically and reporting failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .enableAutoManage(HomeActivity.this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        //Restore user detail
        sharedPreferences = getSharedPreferences("UserDetail", MODE_PRIVATE);
        Gson gson = new Gson();
        // Gson returns null for the empty default string, so a missing preference ends in the
        // login branch below instead of an exception.
        user = gson.fromJson(sharedPreferences.getString("UserDetail", ""), User.class);
        // The return after finish() keeps the rest of setup, which reads user fields, from running
        // with no user.
        if (user == null || user.Email == null || user.Email.isEmpty()) {
            Intent i = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
            return;
        }

        prescribeActivity = new PrescribeActivity();
        prescribeResultActivity = new PrescribeResultActivity();
        prescribeGridResultActivity = new PrescribeGridResultActivity();

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        toolbar = findViewById(R.id.toolbar);
        // The toolbar must be the action bar before the drawer is attached to it further down.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        // Give the TabLayout the ViewPager
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        // Must be installed before the account header is built, so the header's profile icon is
        // loaded through Glide.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                // Always loads the user's PhotoUrl whatever uri is passed in, so every image the
                // drawer requests shows the profile photo.
                Glide
                        .with(imageView.getContext())
                        .load(user.PhotoUrl)
                        .apply(new RequestOptions()
                                .placeholder(placeholder)
                                .fitCenter())

                        .into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                // Clearing the target cancels any pending Glide load, so a reused ImageView does
                // not get a late image.
                Glide.with(imageView.getContext()).clear(imageView);
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                //define different placeholders for different imageView targets
                //default tags are accessible via the DrawerImageLoader.Tags
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    // Tag-specific placeholders: profile icons use the drawer's own placeholder,
                    // and the header and "customUrlItem" tags get a 56dp coloured square.
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(com.mikepenz.materialdrawer.R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(com.mikepenz.materialize.R.color.md_red_500).sizeDp(56);
                }

                //other tags use the default placeholder

                return super.placeholder(ctx, tag);
            }
        });

        // Account header with the user's profile
        AccountHeader headerResult = null;
        // The two branches differ only in withIcon: a profile without a photo URL is added without
        // an icon.
        if (user.PhotoUrl == null || user.PhotoUrl.isEmpty()) {
            headerResult = new AccountHeaderBuilder()
                    .withActivity(this)
                    .withHeaderBackground(R.drawable.button_bg)
                    .withTextColor(Color.WHITE)
                    .addProfiles(
                            new ProfileDrawerItem().withName(user.DisplayName).withEmail(user.Email)
                    )
                    .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                        @Override
                        public boolean onProfileChanged(View view, IProfile iProfile, boolean b) {
                            // Returning false lets the header run its default handling after a
                            // profile change.
                            return false;
                        }
                    })
                    .build();
        } else {
            headerResult = new AccountHeaderBuilder()
                    .withActivity(this)
                    .withHeaderBackground(R.drawable.button_bg)
                    .withTextColor(Color.WHITE)
                    .addProfiles(
                            new ProfileDrawerItem().withName(user.DisplayName).withEmail(user.Email).withIcon(user.PhotoUrl)
                    )
                    .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                        @Override
                        public boolean onProfileChanged(View view, IProfile iProfile, boolean b) {
                            return false;
                        }
                    })
                    .build();
        }

        // Add a few items and listen for a selection


        Drawable savedCasesDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_cloud_done_black_24dp);
        // These four icons are tinted the same gray below so they match the grayed text of the
        // last items.
        Drawable faqDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_help_black_24dp);
        Drawable logoutDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_lock_black_24dp);
        Drawable deleteAccDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_delete_forever_black_24dp);
        // Drawable.setTint exists only from Lollipop, so earlier versions show the icons untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            savedCasesDrawable.setTint(getResources().getColor(R.color.colorButtonGray));
            faqDrawable.setTint(getResources().getColor(R.color.colorButtonGray));
            logoutDrawable.setTint(getResources().getColor(R.color.colorButtonGray));
            deleteAccDrawable.setTint(getResources().getColor(R.color.colorButtonGray));
        }
        final PrimaryDrawerItem savedCases = new PrimaryDrawerItem().withIcon(savedCasesDrawable).withIdentifier(1).withName("Saved Cases");
        final PrimaryDrawerItem faq = new PrimaryDrawerItem().withIcon(faqDrawable).withIdentifier(2).withName("FAQ");
        final PrimaryDrawerItem logout = new PrimaryDrawerItem().withIcon(logoutDrawable).withIdentifier(3).withName("Logout");
        final PrimaryDrawerItem delAcc = new PrimaryDrawerItem().withIcon(deleteAccDrawable).withIdentifier(4).withName("Delete Account").withTextColorRes(R.color.colorButtonGray);
        // Sticky items stay pinned at the drawer's bottom, so the version line is always visible
        // without scrolling.
        final PrimaryDrawerItem appVersion = new PrimaryDrawerItem().withIdentifier(0).withName("Version: 1.7.4").withTextColorRes(R.color.colorButtonGray);

//create the drawer and remember the `Drawer` result object
        menuDrawer = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult)
                .withToolbar(toolbar)
                .withSelectedItem(-1)
                .addDrawerItems(
                        savedCases,
                        faq,
                        logout,
                        new DividerDrawerItem(),
                        delAcc
                )
                .addStickyDrawerItems(appVersion)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // The switch keys on list position, not the identifiers set above: 1 is
                        // Saved Cases, 2 FAQ, 3 Logout and 5 Delete Account, with the divider at 4
                        // getting no case.
                        switch (position) {
                            case 1: {
                                gotoSavedPrescription();
                                break;
                            }
                            case 2: {
                                gotoFaq();
                                break;
                            }
                            case 3: {
                                // A null message makes logout use its default "You have logged
                                // out" text.
                                logout(getApplicationContext(), null);

                                break;
                            }
                            case 5: {
                                deleteAccount();
                                break;
                            }
                        }
                        // Returning true marks the click as handled, so the drawer does not run
                        // its own close-on-click.
                        return true;
                    }
                })
                .build();


    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logged; with an unconnected client, logout falls back to clearing local data
        // without the Google sign-out.
        Log.d("test", "Connection Failed");
    }

    private void gotoSavedPrescription() {
        startActivity(new Intent(HomeActivity.this, SavedPrescriptionActivity.class));
        // Slides the new screen in from the right; 0 leaves the current screen without an exit
        // animation.
        overridePendingTransition(R.anim.slide_in_right, 0);
    }

    private void gotoFaq() {
        startActivity(new Intent(HomeActivity.this, FaqActivity.class));
        overridePendingTransition(R.anim.slide_in_right, 0);
    }

    /**
     * Clears the stored user and returns to SplashActivity, signing out of Google first when the
     * client is connected; msg is the toast text.
     */
    public void logout(final Context context, String msg) {
        if (msg == null) {
            msg = "You have logged out";
        }
        final String finalMsg = msg;
        if (googleApiClient != null && googleApiClient.isConnected()) {

            // In this branch, clearing data and leaving the screen wait until the sign-out result
            // arrives, so the Google account is released before the next screen starts.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            Toast.makeText(getApplicationContext(), finalMsg, Toast.LENGTH_LONG).show();

                            //Reset data
                            sharedPreferences = context.getSharedPreferences("UserDetail", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.clear();
                            // commit writes synchronously, so the cleared "UserDetail" store is on
                            // disk before the next activity is started.
                            editor.commit();

                            Intent i = new Intent(HomeActivity.this, SplashActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
            );
        } else {
            //Reset data
            sharedPreferences = context.getSharedPreferences("UserDetail", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();

            Toast.makeText(context, finalMsg, Toast.LENGTH_LONG).show();
            Intent i = new Intent(context, SplashActivity.class);
            // The context may be the application context, which cannot start an activity without
            // NEW_TASK; CLEAR_TASK then drops HomeActivity and anything under it from the back
            // stack.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
            finish();
        }
    }

    public void deleteAccount() {
        // cancelable(false) means only the two buttons close the dialog, so deletion starts only
        // from an explicit press of "Delete My Account".
        new MaterialDialog.Builder(HomeActivity.this)
                .title("Alert")
                .content(Html.fromHtml(
                        "<p>Are you sure want to delete your account?</p>" +
                                " <p>By deleting the account, it will remove your all data from Cliniq Homeopathique Web and Android application.</p>" +
                                " <p>This action cannot be reverted.</p>"
                ))
                .negativeText("Cancel")
                .positiveText("Delete My Account")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The drawer is closed first so the loading overlay shown by DeleteUser is
                        // visible.
                        menuDrawer.closeDrawer();
                        new DeleteUser(HomeActivity.this).execute();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Tab titles come from addFragment order: "Search", "Remedy Selection", "Grid".
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SearchActivity(), "Search");
        adapter.addFragment(prescribeActivity, "Remedy Selection");
        adapter.addFragment(prescribeGridResultActivity, "Grid");
        viewPager.setAdapter(adapter);
    }

    /**
     * Supplies the pager's pages; the list sets the tab count and titles, while getItem decides
     * which fragment each page actually shows.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions 0 and 1 create new root fragments instead of the SearchActivity and
            // prescribeActivity added to the list; only position 2 returns a list entry, the grid
            // fragment.
            return position == 0 ? new SearchRootActivity() : position == 1 ? new PrescribeRootActivity() : mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // With the three addFragment calls this is 3, so getItem's position is 0, 1 or 2.
            return mFragmentList.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Back goes first to the screens the showing tab has stacked in its own frame.
            if (getSupportFragmentManager().getPrimaryNavigationFragment() != object) {
                getSupportFragmentManager().beginTransaction()
                        .setPrimaryNavigationFragment((Fragment) object).commitAllowingStateLoss();
            }
        }

        /**
         * Fragment and title lists grow together, so index n of each describes the same page.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public void ShowLoading() {
        // Skips the fade when the overlay is already visible, so repeated calls do not restart it.
        if (lytLoading.getVisibility() != View.VISIBLE) {
            lytLoading.setVisibility(View.VISIBLE);
            lytLoading.setAlpha(0.0f);
            // Fades in from alpha 0 and moves back from any offset left by HideLoading;
            // setListener(null) removes the hide listener, which would otherwise set the view GONE
            // when this animation ends.
            lytLoading.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setListener(null);
        }
    }

    public void HideLoading() {
        // Only a visible overlay is animated out; a hidden one is left alone.
        if (lytLoading.getVisibility() == View.VISIBLE) {
            // Slides the overlay down by its own height while fading it, e.g. a 200px-tall overlay
            // ends 200px lower at alpha 0.
            lytLoading.animate()
                    .translationY(lytLoading.getHeight())
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Visibility becomes GONE only after the fade ends, so the overlay
                            // stays visible, and ShowLoading's guard stays false, while it is
                            // animating out.
                            lytLoading.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Deletes the signed-in account: onPreExecute checks connectivity, doInBackground sends the
     * request and parses the reply into ErrorMessage and Data, and onPostExecute shows the error
     * or logs out.
     */
    private class DeleteUser extends AsyncTask<Void, Void, Void> {
        public Context context;
        String finalJsonResult;

        public DeleteUser(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, the task is cancelled here, so AsyncTask calls onCancelled instead of
            // onPostExecute and the loading overlay is never shown.
            if (!Connectivity.isConnected(HomeActivity.this)) {
                new MaterialDialog.Builder(HomeActivity.this)
                        .title("Alert")
                        .content("Internet connection is not available")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                cancel(true);
                return;
            }
            // A message from an earlier attempt must not stop this one.
            ErrorMessage = null;
            ShowLoading();
            isLoading = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Parameters are added before ExecuteGetRequest, which sends them to the user
            // endpoint.
            HttpSearch httpSearch = new HttpSearch("https://api.example/app/API/1.7.4/user.php");
            try {
                httpSearch.AddParam("UserId", Integer.toString(user.UserId));
                httpSearch.AddParam("Email", user.Email);
                httpSearch.AddParam("Action", "DeleteUser");
                httpSearch.ExecuteGetRequest();

                // Only a 200 reply is parsed; any other code shows an error dialog and leaves
                // ErrorMessage and Data as they were.
                if (httpSearch.getResponseCode() == 200) {
                    finalJsonResult = httpSearch.getResponse();
                    if (finalJsonResult != null) {
                        try {

                            // Expects a JSON array whose first object has an "ErrorMessage" array
                            // and an optional "Data" value.
                            JSONArray jArr = new JSONArray(finalJsonResult);
                            JSONObject obj = jArr.getJSONObject(0);
                            JSONArray jsonArrayError = obj.getJSONArray("ErrorMessage");
                            // A non-empty error array wins, e.g. {"ErrorMessage":["Invalid User"]}
                            // sets ErrorMessage to "Invalid User" and returns without reading
                            // Data.
                            if (jsonArrayError.length() > 0) {
                                ErrorMessage = jsonArrayError.optString(0, "");
                                return null;
                            }
                            Data = obj.optString("Data", "");
                            // Any non-empty Data counts as success, e.g. "Data":"1" becomes
                            // "Success"; an empty or missing value stays "" and onPostExecute then
                            // does nothing.
                            if (!Data.equals("")) {
                                Data = "Success";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorMessage = "Unable to contact server, try again later";
                        }

                    }
                } else {
                    // Dialogs must be shown on the main thread, so this one is posted from the
                    // background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(HomeActivity.this)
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
                // Any failure while sending or reading the request ends in this generic message,
                // which onPostExecute shows in a dialog.
                ErrorMessage = "Unable to contact server, try again later";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The overlay is hidden before either outcome, since both an error dialog and logout
            // follow.
            HideLoading();
            isLoading = false;
            if (ErrorMessage != null && !ErrorMessage.isEmpty()) {
                // "Invalid User", compared ignoring case, means the account is already unknown to
                // the server, so the local session is ended with the default logout message
                // instead of showing an error.
                if (ErrorMessage.equalsIgnoreCase("Invalid User")) {
                    logout(getApplicationContext(), null);
                } else {
                    new MaterialDialog.Builder(HomeActivity.this)
                            .title("Error")
                            .content(ErrorMessage)
                            .neutralText("OK")
                            .cancelable(false)
                            .show();
                    cancel(true);
                    return;
                }
            } else if ("Success".equals(Data)) {
                // A confirmed deletion ends the session like a normal logout, with its own toast
                // text.
                logout(HomeActivity.this, "Your account deleted successfully");

            }


        }
    }
}
