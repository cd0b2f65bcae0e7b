/*
 * Hosts a PrescribeResultSymptomActivity fragment under a toolbar titled "Medicine Profile". The
 * PrescribeResultObj, Symptom and DataSource string extras from the launching intent are copied
 * into the fragment's arguments. Both the toolbar up arrow and the back key finish the activity
 * with a slide-out animation.
 */
package in.syderia.cliniq;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

public class PrescribeMedicineSymptomDetail extends AppCompatActivity {

    ConstraintLayout lytMainContainer;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescribe_medicine_symptom_detail);
        lytMainContainer = findViewById(R.id.lytMainContainer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() returns the toolbar set on the previous line, so it is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Medicine Profile");

        // These stay empty strings only when the intent has no extras at all; a key missing from
        // extras that do exist gives null instead.
        String strPrescribeResultObj = new String();
        String strSymptom = new String();
        String strDataSource = new String();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            strPrescribeResultObj = bundle.getString("PrescribeResultObj");
            strSymptom = bundle.getString("Symptom");
            strDataSource = bundle.getString("DataSource");
        }

        Bundle bundlePrescribeMedicineResult = new Bundle();
        bundlePrescribeMedicineResult.putString("PrescribeResultObj", strPrescribeResultObj);
        bundlePrescribeMedicineResult.putString("Symptom", strSymptom);
        bundlePrescribeMedicineResult.putString("DataSource", strDataSource);
        PrescribeResultSymptomActivity fragmentPrescribeResultSymptom = new PrescribeResultSymptomActivity();
        fragmentPrescribeResultSymptom.setArguments(bundlePrescribeMedicineResult);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.lytMainContainer, fragmentPrescribeResultSymptom, fragmentPrescribeResultSymptom.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        gotoBack();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super pops the back-stack entry added in onCreate, but gotoBack then finishes the
        // activity anyway, so one press leaves this screen.
        super.onBackPressed();
        gotoBack();
    }

    private void gotoBack() {
        finish();
        // Called right after finish(); the 0 gives the screen underneath no enter animation while
        // this one slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

}
