/*
 * Offers two prescribing sources and opens a PrescribeActivity fragment for the one chosen. Each
 * button builds arguments with a DataSource value of "source" or "materia medica". It stores the
 * new fragment in the host's prescribeActivity field and replaces the contents of lytRootFrame
 * with it.
 */
package in.syderia.cliniq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class PrescribeMethodSelectionActivity extends Fragment {

    Button btnPrescribeMethodSource;
    Button btnPrescribeMethodMateria;

    HomeActivity homeActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_prescribe_method_selection, container, false);

        // The cast assumes this fragment is attached to HomeActivity; any other host throws
        // ClassCastException here.
        homeActivity = (HomeActivity) getContext();

        btnPrescribeMethodSource = view.findViewById(R.id.btnPrescribeMethodSource);
        btnPrescribeMethodMateria = view.findViewById(R.id.btnPrescribeMethodMateria);

        // Only the DataSource string differs between this handler and the next one.
        btnPrescribeMethodSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("DataSource", "source");
                // A new fragment is made on every tap and replaces any fragment kept earlier in
                // the shared field.
                homeActivity.prescribeActivity = new PrescribeActivity();
                homeActivity.prescribeActivity.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.lytRootFrame, homeActivity.prescribeActivity);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Adding the transaction to the back stack lets the back key bring this selection
                // screen back instead of leaving it.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        btnPrescribeMethodMateria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("DataSource", "materia medica");
                homeActivity.prescribeActivity = new PrescribeActivity();
                homeActivity.prescribeActivity.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.lytRootFrame, homeActivity.prescribeActivity);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return view;
    }
}
