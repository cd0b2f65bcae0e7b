/*
 * Inflates the tab layout and puts a new SearchActivity into its frame through the child fragment
 * manager.
 */
package in.syderia.cliniq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The Search tab: hosts SearchActivity in lytSearchRootFrame.
 */
public class SearchRootActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search_root, container, false);
        // Only an empty frame gets one, so a view rebuilt after the manager restored its fragment
        // doesn't stack a second.
        if (getChildFragmentManager().findFragmentById(R.id.lytSearchRootFrame) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.lytSearchRootFrame, new SearchActivity())
                    .commit();
        }
        return view;
    }
}
