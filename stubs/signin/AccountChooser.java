/*
 * Stand-in for Google Play services' sign-in hub and its account chooser, which can't be had here.
 * It answers the sign-in intent that LoginActivity started with what the hub gives back: a
 * signed-in account for the chosen email with a success status, or a cancelled status.
 */
package signin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import org.robolectric.shadows.ShadowActivity;

public final class AccountChooser {

    private AccountChooser() {
    }

    /** The user picks the account of this email. */
    public static void choose(Activity activity, String email) {
        Intent result = new Intent();
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        result.putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account(email, "com.google")));
        answer(activity, Activity.RESULT_OK, result);
    }

    /** The user backs out of the chooser. */
    public static void cancel(Activity activity) {
        Intent result = new Intent();
        result.putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        answer(activity, Activity.RESULT_CANCELED, result);
    }

    private static void answer(Activity activity, int resultCode, Intent result) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !request.intent.getComponent().getClassName().endsWith(".SignInHubActivity")) {
            throw new IllegalStateException("No sign-in was asked for");
        }
        shadowOf(activity).receiveResult(request.intent, resultCode, result);
    }
}
