package in.syderia.cliniq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The Remedy Selection tab: shows PrescribeMethodSelectionActivity in lytRootFrame. The screens
 * after it replace each other there through this fragment's child manager.
 */
public class PrescribeRootActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_prescribe_root, container, false);
        if (getChildFragmentManager().findFragmentById(R.id.lytRootFrame) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.lytRootFrame, new PrescribeMethodSelectionActivity())
                    .commit();
        }
        return view;
    }
}
