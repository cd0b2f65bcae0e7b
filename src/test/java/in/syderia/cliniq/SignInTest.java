/*
 * Exercises sign-in through AccountChooser, then the home screen's tabs and drawer, logout and
 * account deletion. Sign-in tests start LoginActivity, tap the inner button of the Google sign-in
 * control and let AccountChooser pick or cancel an account. The stored user is then read back from
 * the UserDetail shared preferences as Gson JSON. Drawer tests call signIn before starting
 * HomeActivity and select entries by position. Failures come from swapping in a failing server,
 * and each error dialog is dismissed before the retry.
 */
package in.syderia.cliniq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import in.syderia.cliniq.Class.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import signin.AccountChooser;

/** Sign in, home, logout and deleting the account. */
public class SignInTest extends AppTest {

    @Test
    public void signInThroughTheChooserRegistersAndOpensHome() {
        // Picking EMAIL must register it with the server, store it locally and finish login, with
        // HomeActivity started next.
        LoginActivity login = start(LoginActivity.class, new Intent());
        tapSignIn(login);
        AccountChooser.choose(login, EMAIL);
        waitUntil(login::isFinishing);

        assertTrue(server.isRegistered(EMAIL));
        assertEquals(EMAIL, storedUser().Email);
        follow(login, HomeActivity.class);
    }

    @Test
    public void aSignInAfterOneTheServerRefusedGoesThrough() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        useServer(serverFailingWith("Server is busy"));
        tapSignIn(login);
        AccountChooser.choose(login, EMAIL);
        // After the refusal is dismissed, no user is stored. The second attempt, once the server
        // address is restored, must register, so a failure leaves login retryable.
        waitForDialog("Server is busy").getActionButton(DialogAction.NEUTRAL).performClick();
        assertNull(storedUser());

        useServer(serverAddress);
        tapSignIn(login);
        AccountChooser.choose(login, EMAIL);
        waitUntil(login::isFinishing);
        assertTrue(server.isRegistered(EMAIL));
    }

    @Test
    public void cancelledSignInShowsLoginFailed() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        tapSignIn(login);
        // Cancelling the chooser shows Login Failed and stores nothing.
        AccountChooser.cancel(login);
        waitForDialog("Login Failed");
        assertNull(storedUser());
    }

    @Test
    public void homeShowsTheTabsAndTheUserInTheDrawer() throws Exception {
        signIn(EMAIL);
        HomeActivity home = start(HomeActivity.class, new Intent());
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("Search", tabs.getTabAt(0).getText());
        assertEquals("Remedy Selection", tabs.getTabAt(1).getText());
        // The drawer header must hold a text view whose text is exactly EMAIL, found by searching
        // the header's view tree.
        assertTrue(containsText(home.menuDrawer.getHeader(), EMAIL));
    }

    @Test
    public void logoutClearsTheUserAndStartsAgain() throws Exception {
        signIn(EMAIL);
        HomeActivity home = start(HomeActivity.class, new Intent());
        // Drawer position 3 logs out: the stored user is gone as soon as the call returns, and the
        // splash screen is started.
        home.menuDrawer.setSelectionAtPosition(3, true);
        assertNull(storedUser());
        assertEquals(SplashActivity.class.getName(), shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountRemovesTheUserOnceConfirmed() throws Exception {
        signIn(EMAIL);
        HomeActivity home = start(HomeActivity.class, new Intent());
        useServer(serverFailingWith("Server is busy"));
        // Position 5 asks for confirmation. Confirming against a failing server shows the error
        // and leaves the account registered.
        home.menuDrawer.setSelectionAtPosition(5, true);
        waitForDialog("delete your account").getActionButton(DialogAction.POSITIVE).performClick();
        waitForDialog("Server is busy").getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(server.isRegistered(EMAIL));

        // Asked again, against a server that accepts it.
        useServer(serverAddress);
        home.menuDrawer.setSelectionAtPosition(5, true);
        waitForDialog("delete your account").getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> storedUser() == null);

        assertFalse(server.isRegistered(EMAIL));
        assertEquals("Your account deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the button inside Google's SignInButton, as a finger would. */
    static void tapSignIn(LoginActivity login) {
        ((ViewGroup) login.findViewById(R.id.btnGoogleLogin)).getChildAt(0).performClick();
    }

    /**
     * Reads the user saved under the UserDetail key; the tests treat a null result as no user
     * stored.
     */
    static User storedUser() {
        return new Gson().fromJson(context().getSharedPreferences("UserDetail", Context.MODE_PRIVATE).getString("UserDetail", ""), User.class);
    }

    /**
     * Depth-first walk of the view tree looking for a TextView whose text equals the given string
     * exactly. A view that is neither a TextView nor a group ends its branch with false.
     */
    static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
