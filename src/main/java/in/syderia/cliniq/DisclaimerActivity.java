/*
 * Shows the terms screen and records the user's choice in the private preferences file
 * IsTermsAccepted, under a key of the same name, before leaving. Accepting stores true and opens
 * the login screen, while declining stores false, closes this screen and ends the process.
 */
package in.syderia.cliniq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class DisclaimerActivity extends AppCompatActivity {

    Button btnAccept;
    Button btnDecline;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        btnAccept = findViewById(R.id.btnAccept);
        btnDecline = findViewById(R.id.btnDecline);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharedPreferences = getSharedPreferences("IsTermsAccepted", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("IsTermsAccepted", true);
                // commit writes synchronously, so the flag is stored before the login screen
                // starts.
                editor.commit();
                Intent intent = new Intent(DisclaimerActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes the disclaimer from the back stack, so Back from the login
                // screen does not return here.
                finish();
            }
        });

        btnDecline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sharedPreferences = getSharedPreferences("IsTermsAccepted", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("IsTermsAccepted", false);
                // The synchronous write completes before System.exit below ends the process.
                editor.commit();
                finish();
                System.exit(0);
            }
        });


    }

}
