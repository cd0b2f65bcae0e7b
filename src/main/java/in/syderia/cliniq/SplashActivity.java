package in.syderia.cliniq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. Sends a user who has not accepted the terms to DisclaimerActivity, everyone else
 * to HomeActivity, which asks for sign-in when nobody is signed in.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        boolean isTermsAccepted = getSharedPreferences("IsTermsAccepted", Context.MODE_PRIVATE)
                .getBoolean("IsTermsAccepted", false);
        startActivity(new Intent(SplashActivity.this, isTermsAccepted ? HomeActivity.class : DisclaimerActivity.class));
        finish();
    }
}
