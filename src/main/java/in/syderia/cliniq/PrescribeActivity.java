/*
 * A fragment where the user builds a list of symptoms, each checked against the server for a
 * medicine count, and then hands the symptom texts to the next screen. Typed text goes through
 * AddSymptom, which rejects empty or repeated input and starts ParseJsonDataClass. That task sends
 * the trimmed symptom off the UI thread and leaves its outcome in shared fields (ErrorMessage,
 * suggestionObject, medicineCountResult, symptomExploded), which onPostExecute reads on the UI
 * thread. A zero count with a suggestion builds a row of words and choice spinners so the user can
 * correct the text and search again. A positive count adds a row, and Next serializes the symptoms
 * as JSON and swaps in PrescribeResultActivity.
 */
package in.syderia.cliniq;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.MedicineCountListAdapter;
import in.syderia.cliniq.Class.MedicineCountResult;
import in.syderia.cliniq.Class.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescribeActivity extends Fragment {
    SharedPreferences sharedPreferences;
    User user;
    /**
     * Result being filled by the running request; AddSymptom gives it a fresh object before each
     * request, so a new search never alters a row already in ResultList.
     */
    MedicineCountResult medicineCountResult;
    /**
     * Accepted symptoms in the order they were added; it backs the list adapter, is checked for
     * duplicates and feeds the Next button.
     */
    List<MedicineCountResult> ResultList;
    /**
     * Lives as long as the fragment instance, so when the view is rebuilt after returning from the
     * back stack, onCreateView can reattach it and show the earlier rows.
     */
    MedicineCountListAdapter adapter;

    /**
     * Set only when the server reports zero medicines and sends a suggestion; a non-null value
     * selects the suggestion branch in onPostExecute.
     */
    JSONObject suggestionObject;
    /**
     * The trimmed symptom split on single spaces; corrections overwrite entries in place and
     * Search Again joins them back together.
     */
    String symptomExploded[];

    LinearLayout suggestionLayout;

    ImageButton btnAdd;
    EditText etxtSymptom;
    ListView lstvSymptom;
    TextView txtvNoMedicineFound, txtvNoSymptom;
    LinearLayout lytSymptomHead;
    Button btnSearchAgain, btnNext;
    ConstraintLayout suggestionContainer;

    /**
     * Symptom is written by the UI thread and trimmed in place by the background task;
     * ErrorMessage carries a server or connection error to onPostExecute.
     */
    String Symptom, ErrorMessage = null, DataSource = null;

    MaterialDialog.Builder progressDialogBuilder;
    MaterialDialog progressDialog;
    HomeActivity homeActivity;
    /**
     * Loop counter for the suggestion loop in onPostExecute; each spinner keeps its own word index
     * through setId because this field moves on.
     */
    int i = 0;
    ImageView imgBlurBg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_prescribe, container, false);

        //Hooks
        homeActivity = (HomeActivity) getContext();
        sharedPreferences = getActivity().getSharedPreferences("UserDetail", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("UserDetail", "");
        // The stored user supplies the id and email sent with every request.
        user = new Gson().fromJson(json, User.class);

        btnAdd = view.findViewById(R.id.btnAdd);
        etxtSymptom = view.findViewById(R.id.etxtSymptom);
        lstvSymptom = view.findViewById(R.id.lstvSymptom);
        suggestionLayout = view.findViewById(R.id.suggestionLayout);
        suggestionContainer = view.findViewById(R.id.suggestionContainer);

        txtvNoMedicineFound = view.findViewById(R.id.txtvNoMedicineFound);
        txtvNoSymptom = view.findViewById(R.id.txtvNoSymptom);

        lytSymptomHead = view.findViewById(R.id.lytSymptomHead);

        btnSearchAgain = view.findViewById(R.id.btnSearchAgain);

        imgBlurBg = view.findViewById(R.id.imgBlurBg);

        btnNext = view.findViewById(R.id.btnNext);

        // A first-time view starts an empty list; a rebuilt view with earlier rows skips the
        // empty-state hints and shows the list and Next again.
        if (adapter == null) {
            ResultList = new ArrayList<>();
        } else if (adapter != null && adapter.getCount() > 0) {
            txtvNoMedicineFound.setVisibility(View.GONE);
            imgBlurBg.setVisibility(View.GONE);
            txtvNoSymptom.setVisibility(View.GONE);
            lytSymptomHead.setVisibility(View.VISIBLE);
            lstvSymptom.setVisibility(View.VISIBLE);
            etxtSymptom.setText("");
            lstvSymptom.setAdapter(adapter);
            btnNext.setVisibility(View.VISIBLE);
        }

        // One indeterminate progress dialog is built here and reused by every request.
        progressDialogBuilder = new MaterialDialog.Builder(getContext())
                .title("Loading")
                .content("Please wait...")
                .progress(true, 0);

        progressDialog = progressDialogBuilder.build();

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With ten rows already present, a dialog is shown and no request is sent.
                if (ResultList.size() >= 10) {
                    new MaterialDialog.Builder(getContext())
                            .title("COMPLEMENTARY ACCESS")
                            .content("Maximum 10 symptoms can be added.")
                            .neutralText("OK")
                            .cancelable(false)
                            .show();
                    return;
                }
                AddSymptom();
            }
        });

        etxtSymptom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action adds the symptom just as the add button does.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AddSymptom();
                    return true;
                }
                return false;
            }
        });

        btnSearchAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the text from the possibly corrected words; spinner picks end in a
                // space, so ["headache ", "pain"] joins to "headache  pain ", which trim and the
                // whitespace collapse turn into "headache pain".
                Symptom = "";
                for (int i = 0; i < symptomExploded.length; i++) {
                    Symptom = Symptom + symptomExploded[i] + " ";
                }
                Symptom = Symptom.trim();
                Symptom = Symptom.replaceAll("\\s+", " ");
                etxtSymptom.setText(Symptom);
                // The rebuilt text goes through the same checks and request as a typed symptom.
                AddSymptom();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the symptom strings are passed on, as a JSON array of strings under the
                // bundle key "strResultListJson".
                if (ResultList.size() > 0) {

                    Gson gson = new Gson();
                    List<String> symptomList = new ArrayList<>();
                    for (int i = 0; i < ResultList.size(); i++) {
                        symptomList.add(ResultList.get(i).Symptom);
                    }
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    String strResultListJson = gson.toJson(symptomList, type);
                    Bundle bundle = new Bundle();
                    bundle.putString("strResultListJson", strResultListJson);
                    homeActivity.prescribeResultActivity = new PrescribeResultActivity();
                    homeActivity.prescribeResultActivity.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.lytRootFrame, homeActivity.prescribeResultActivity);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Adding to the back stack lets Back return here, where the kept adapter
                    // restores the list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    new MaterialDialog.Builder(getContext())
                            .title("Alert")
                            .content("Please add symptom")
                            .neutralText("OK")
                            .cancelable(false)
                            .show();
                }
            }
        });

        return view;
    }

    /**
     * Reads the input, rejects empty or duplicate text, clears any earlier suggestion row and
     * starts the request.
     */
    private void AddSymptom() {

        Symptom = etxtSymptom.getText().toString();
        // Whitespace-only text is not empty at this point, so it passes and is sent trimmed.
        if (Symptom.isEmpty()) {
            new MaterialDialog.Builder(getContext())
                    .title("Alert")
                    .content("Please enter symptom")
                    .neutralText("OK")
                    .cancelable(false)
                    .show();
            return;
        }

        // The match is exact and case-sensitive against the symptom text stored from earlier
        // server responses, which is trimmed as the request is.
        if (contains(ResultList, Symptom.trim())) {
            new MaterialDialog.Builder(getContext())
                    .title("Alert")
                    .content("Symptom already exists in the list.")
                    .neutralText("OK")
                    .cancelable(false)
                    .show();
            return;
        }

        txtvNoMedicineFound.setVisibility(View.GONE);
        // A new object keeps this request's result apart from the rows already in ResultList.
        medicineCountResult = new MedicineCountResult();

        // The suggestion row from an earlier search is removed and hidden before a new request.
        if (suggestionLayout.getChildCount() > 0) {
            suggestionLayout.removeAllViews();
        }
        suggestionContainer.setVisibility(View.GONE);
        imgBlurBg.setVisibility(View.GONE);

        new ParseJsonDataClass(getContext()).execute();
    }

    /**
     * Linear scan returning true at the first row whose Symptom equals str; an empty list gives
     * false.
     */
    boolean contains(List<MedicineCountResult> v, String str) {
        for (MedicineCountResult item : v) {
            if (item.Symptom.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one symptom lookup: the connection check and progress dialog on the UI thread, the HTTP
     * call and JSON parsing in the background, and the UI update afterwards.
     */
    private class ParseJsonDataClass extends AsyncTask<Void, Void, Void> {
        public Context context;
        String finalJsonResult;

        public ParseJsonDataClass(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling before the background work starts means onPostExecute is not called, so
            // no request is sent and the progress dialog is neither shown nor dismissed.
            if (!Connectivity.isConnected(getContext())) {
                new MaterialDialog.Builder(getContext())
                        .title("Alert")
                        .content("Internet connection is not available")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
                cancel(true);
                return;
            }
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpSearch httpSearch = new HttpSearch("https://api.example/app/API/1.7.4/medicine.php");
            // Clear the error and the suggestion of a previous request, so that neither is shown
            // again for this one.
            ErrorMessage = null;
            suggestionObject = null;
            try {
                // The shared field is trimmed in place, so the split words and the stored symptom
                // match what was sent.
                Symptom = Symptom.trim();
                // User id, email, action name and symptom go as parameters of a GET request.
                httpSearch.AddParam("UserId", Integer.toString(user.UserId));
                httpSearch.AddParam("Email", user.Email);
                httpSearch.AddParam("Action", "GetMedicineCountBySymptom");
                httpSearch.AddParam("Symptom", Symptom);
                httpSearch.ExecuteGetRequest();
                if (httpSearch.getResponseCode() == 200) {
                    finalJsonResult = httpSearch.getResponse();
                    if (finalJsonResult != null) {
                        JSONObject rootObj = null;
                        try {
                            // The response is expected to be a JSON array whose first element
                            // holds an ErrorMessage array and a Data object.
                            rootObj = new JSONArray(finalJsonResult).getJSONObject(0);

                            JSONArray arrayErrorMessage = rootObj.getJSONArray("ErrorMessage");
                            if (arrayErrorMessage.length() > 0) {
                                // Only the first error string is kept; a non-empty array ends
                                // parsing here.
                                ErrorMessage = arrayErrorMessage.optString(0, "");
                                return null;
                            }

                            JSONObject jobjData = rootObj.getJSONObject("Data");

                            // A zero count splits the symptom into words for correction; when no
                            // Suggestion object comes back, parsing falls through and stores the
                            // zero count, which onPostExecute shows as no medicine found.
                            if (jobjData.optInt("MedicineCount", 0) == 0) {
                                symptomExploded = Symptom.split(" ");
                                suggestionObject = jobjData.optJSONObject("Suggestion");
                                if (suggestionObject != null){
                                    return null;
                                }
                            }

                            // Missing fields fall back to an empty symptom and a zero count.
                            medicineCountResult.Symptom = jobjData.optString("Symptom", "");
                            medicineCountResult.MedicineCount = jobjData.optInt("MedicineCount", 0);
                        } catch (JSONException e) {
                            // A malformed response is only logged, and the result keeps whatever
                            // was set before the failure.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A non-200 status shows its dialog from here by posting to the UI thread,
                    // since this method runs in the background.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new MaterialDialog.Builder(getActivity())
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
                // Any other failure becomes a generic message that onPostExecute shows.
                ErrorMessage = "Unable to contact server, try again later";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissed before every outcome branch so the dialog never stays over the result.
            progressDialog.dismiss();

            if (ErrorMessage != null && !ErrorMessage.isEmpty()) {
                // An "Invalid User" error, in any letter case, logs the user out instead of
                // showing a dialog.
                if (ErrorMessage.equalsIgnoreCase("Invalid User")) {
                    new HomeActivity().logout(context, null);
                } else {
                    new MaterialDialog.Builder(getContext())
                            .title("Error")
                            .content(ErrorMessage)
                            .neutralText("OK")
                            .cancelable(false)
                            .show();
                    cancel(true);
                }
                return;
            } else if (suggestionObject != null) {
                // Maps a word of the symptom to an array of replacement words.
                JSONObject corrections = suggestionObject.optJSONObject("corrections");
                // For each word, one with no correction is shown as plain text, one with a single
                // correction is replaced outright, and one with several gets a spinner.
                for (i = 0; i < symptomExploded.length; i++) {
                    if (corrections.has(symptomExploded[i])) {
                        JSONArray jArrayWordSplit = null;
                        try {
                            jArrayWordSplit = corrections.getJSONArray(symptomExploded[i]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // With fewer than two options, the first one, or an empty string for an
                        // empty array, replaces the word with no choice offered.
                        if (jArrayWordSplit.length() < 2) {
                            TextView view = new TextView(getContext());
                            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                            view.setText(jArrayWordSplit.optString(0, "") + " ");
                            suggestionLayout.addView(view);
                            symptomExploded[i] = jArrayWordSplit.optString(0, "");
                            continue;
                        }

                        List<String> list = new ArrayList<>();
                        for (int j = 0; j < jArrayWordSplit.length(); j++) {
                            // Each option ends in a space so the words stay apart in the row; the
                            // collapse in Search Again removes the doubled spaces this causes.
                            list.add(jArrayWordSplit.optString(j, "") + " ");
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.suggestion_spinner_item, list);
                        DynamicWidthSpinner spinner = new DynamicWidthSpinner(getContext());
                        // The word index is stored as the view id so the listener can write back
                        // to the right entry after the loop counter has moved.
                        spinner.setId(i);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                // The chosen item is drawn in the primary colour and underlined to
                                // mark it as a correction.
                                TextView textView = view.findViewById(R.id.textView2);
                                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                // The picked option, with its trailing space, replaces the word
                                // for the next Search Again.
                                symptomExploded[spinner.getId()] = spinner.getSelectedItem().toString();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        spinner.setBackground(getResources().getDrawable(R.drawable.spinner_background));
                        spinner.setAdapter(adapter);
                        suggestionLayout.addView(spinner);

                    } else {

                        TextView view = new TextView(getContext());
                        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        view.setText(symptomExploded[i] + " ");
                        suggestionLayout.addView(view);
                    }
                }
                // A trailing question mark makes the row read as a question about the corrected
                // text.
                TextView tv = new TextView(getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                tv.setText("?");
                suggestionLayout.addView(tv);

                // The blurred background is shown behind the suggestion row.
                suggestionContainer.setVisibility(View.VISIBLE);
                imgBlurBg.setVisibility(View.VISIBLE);
            } else if (medicineCountResult.MedicineCount > 0) {
                // Only symptoms with at least one medicine enter the list, so a zero count never
                // shows up as a row. The list is changed here, on the UI thread, as its adapter
                // is replaced.
                ResultList.add(medicineCountResult);
                txtvNoMedicineFound.setVisibility(View.GONE);
                imgBlurBg.setVisibility(View.GONE);
                txtvNoSymptom.setVisibility(View.GONE);
                lytSymptomHead.setVisibility(View.VISIBLE);
                lstvSymptom.setVisibility(View.VISIBLE);
                etxtSymptom.setText("");
                // A new adapter over the same list is attached after each addition.
                adapter = new MedicineCountListAdapter(ResultList, context);

                lstvSymptom.setAdapter(adapter);
                btnNext.setVisibility(View.VISIBLE);
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    // toggleSoftInput flips the keyboard state: it shows a hidden keyboard and
                    // hides a visible one.
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            } else {
                // Reached when there is no error and no suggestion and the count is not positive,
                // such as a zero count with no Suggestion object.
                txtvNoMedicineFound.setVisibility(View.VISIBLE);
                imgBlurBg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A spinner whose closed view always shows the selected item. Because the spinner sizes itself
     * from getView results, every position yields the same view, so its width follows the current
     * choice and not the widest option.
     */
    public class DynamicWidthSpinner extends AppCompatSpinner {
        public DynamicWidthSpinner(Context context) {
            super(context);
        }

        public DynamicWidthSpinner(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DynamicWidthSpinner(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public void setAdapter(SpinnerAdapter adapter) {
            // Every adapter is wrapped; null passes through unchanged.
            super.setAdapter(adapter != null ? new WrapperSpinnerAdapter(adapter) : null);
        }

        /**
         * Passes every call to the wrapped adapter except getView, which renders the spinner's
         * selected position.
         */
        public final class WrapperSpinnerAdapter implements SpinnerAdapter {
            private final SpinnerAdapter mBaseAdapter;

            public WrapperSpinnerAdapter(SpinnerAdapter baseAdapter) {
                mBaseAdapter = baseAdapter;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // The requested position is ignored, so every closed-view call, measurement
                // included, draws the selected item.
                return mBaseAdapter.getView(DynamicWidthSpinner.this.getSelectedItemPosition(), view, viewGroup);
            }

            public final SpinnerAdapter getBaseAdapter() {
                return mBaseAdapter;
            }

            @Override
            public int getCount() {
                return mBaseAdapter.getCount();
            }

            @Override
            public View getDropDownView(int i, View view, ViewGroup viewgroup) {
                // The dropdown still uses the real position, so the open list shows every option.
                return mBaseAdapter.getDropDownView(i, view, viewgroup);
            }

            @Override
            public Object getItem(int i) {
                return mBaseAdapter.getItem(i);
            }

            @Override
            public long getItemId(int i) {
                return mBaseAdapter.getItemId(i);
            }

            @Override
            public int getItemViewType(int i) {
                return mBaseAdapter.getItemViewType(i);
            }

            @Override
            public int getViewTypeCount() {
                return mBaseAdapter.getViewTypeCount();
            }

            @Override
            public boolean hasStableIds() {
                return mBaseAdapter.hasStableIds();
            }

            @Override
            public boolean isEmpty() {
                return mBaseAdapter.isEmpty();
            }

            @Override
            public void registerDataSetObserver(DataSetObserver dataSetObserver) {
                // Observers are registered on the wrapped adapter, so its data changes still reach
                // the spinner.
                mBaseAdapter.registerDataSetObserver(dataSetObserver);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
                mBaseAdapter.unregisterDataSetObserver(dataSetObserver);
            }
        }
    }
}
