/*
 * Searches a remote service for medicines matching a typed symptom and shows the results as a
 * paged list. SearchSymptom resets the paging state and starts a ParseJsonDataClass task. The task
 * sends a GET request carrying the stored user, the query, the chosen data source and an offset,
 * then parses one page of MedicineResult records off the UI thread; onPostExecute appends that
 * page to ResultList and rebuilds the adapter. The scroll listener starts later pages, at most one
 * at a time under isLoading, up to 100 rows. When nothing matches but the server offers
 * corrections, the query words are laid out with DynamicWidthSpinner choices so the user can
 * rebuild the query and search again.
 */
package in.syderia.cliniq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import in.syderia.cliniq.Class.Connectivity;
import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.ListAdapter;
import in.syderia.cliniq.Class.MedicineResult;
import in.syderia.cliniq.Class.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Fragment {
    EditText etxtSymptom;
    /**
     * Set by the task only when FoundRows is 0 and the response has a "Suggestion" object; a
     * non-null value with no rows sends onPostExecute into the suggestion layout.
     */
    JSONObject suggestionObject;
    TextView txtvNoResult,txtvSuggestionLbl,txtvInitialLabel;
    ListView lstvSearchResult;
    ListAdapter adapter;
    /**
     * Every row loaded so far for the current query; its size is the offset sent with the next
     * page request and the base of each row's running number.
     */
    List<MedicineResult> ResultList;
    User user;
    /**
     * Holds the first server error text or the generic connection message; SearchSymptom resets it
     * and onPostExecute reads it before showing any rows.
     */
    String ErrorMessage = null;
    /**
     * Static, so all instances of this fragment share one query; the Help Center intent and the
     * Search Again button both read it.
     */
    public static String filterSymptom;
    /**
     * LimitLength is the page size of 20; FoundRows is the server's total match count and bounds
     * paging; NoSearchResultCounter counts empty searches in a row and goes back to 0 once rows
     * arrive.
     */
    int LimitStart = 0, LimitLength = 20, FoundRows = 0, NoSearchResultCounter = 0;
    LinearLayout suggestionLayout;
    /**
     * The query split on single spaces; corrections overwrite entries by index, and Search Again
     * joins them back into a query.
     */
    String[] symptomExploded;
    MaterialDialog progressDialog;
    MaterialDialog.Builder progressDialogBuilder;
    Button btnSearchAgain;
    SharedPreferences sharedPreferences;
    DialogPlus filterDialog;
    MaterialSpinner spnrSourceFilter;
    /**
     * The selected label is sent unchanged as the DataSource request parameter.
     */
    final List SourceFilterData = Arrays.asList("All", "Source","Materia Medica");
    /**
     * currentFirstVisibleItem lets onPostExecute restore the scroll position after it rebuilds the
     * adapter; symptomIndex is the loop index used while building the suggestion row.
     */
    int currentFirstVisibleItem = 0, symptomIndex = 0;
    private String DataSource = "All";
    /**
     * isLoading keeps the scroll listener from starting a second page request while one is
     * pending; hasMaxLimitDialogShown lets the 100-row notice appear once per search.
     */
    boolean isLoading = false, hasMaxLimitDialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, container, false);
        sharedPreferences = getActivity().getSharedPreferences("UserDetail", Context.MODE_PRIVATE);
        // The user is kept as JSON under the "UserDetail" key; its UserId and Email go into every
        // search request.
        user = new Gson().fromJson(sharedPreferences.getString("UserDetail", ""), User.class);
        txtvSuggestionLbl = view.findViewById(R.id.txtvSuggestionLbl);
        suggestionLayout = view.findViewById(R.id.suggestionLayout);
        lstvSearchResult = view.findViewById(R.id.lstvSearchResult);
        btnSearchAgain = view.findViewById(R.id.btnSearchAgain);
        spnrSourceFilter = view.findViewById(R.id.spnrSourceFilter);
        ResultList = new ArrayList<>();
        txtvNoResult = view.findViewById(R.id.txtvNoResult);
        txtvInitialLabel = view.findViewById(R.id.txtvInitialLabel);
        etxtSymptom = view.findViewById(R.id.etxtSymptom);
        spnrSourceFilter.setItems(SourceFilterData);
        spnrSourceFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                // Changing the source reruns the current query, but only when the box has text, so
                // an empty box raises no alert here.
                DataSource = SourceFilterData.get(position).toString();
                if (etxtSymptom.length() > 0)
                    SearchSymptom();
            }
        });
        // A single progress dialog is built here; each task shows it in onPreExecute and dismisses
        // it in onPostExecute.
        progressDialogBuilder = new MaterialDialog.Builder(getContext()).title("Loading").content(
                "Please wait...").progress(true, 0);
        progressDialog = progressDialogBuilder.build();

        filterDialog = DialogPlus.newDialog(getContext())
                .setContentHolder(new ViewHolder(R.layout.search_filter_dialog))
                .setExpanded(false)
                .setInAnimation(com.orhanobut.dialogplus.R.anim.slide_out_top)
                .setOutAnimation(com.orhanobut.dialogplus.R.anim.slide_in_top)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setGravity(Gravity.TOP).create();
        etxtSymptom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning true consumes it,
                // and other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchSymptom();
                    return true;

                }
                return false;
            }
        });
        ImageButton btnSearch = view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchSymptom();

            }
        });

        lstvSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // LastVisibleItem is one past the last visible position, so with item 80 at the
                // top and 20 rows visible it is 100.
                currentFirstVisibleItem = firstVisibleItem;
                int LastVisibleItem = firstVisibleItem + visibleItemCount;
                // The notice goes up only when the end of the view is exactly 100, once per
                // search; in that case no page is requested on that scroll callback.
                if (100 == LastVisibleItem && !hasMaxLimitDialogShown) {
                    new MaterialDialog.Builder(getContext()).title("COMPLEMENTARY ACCESS").content("100 results can be displayed.").neutralText("OK").cancelable(false).show();
                    hasMaxLimitDialogShown = true;
                } else if (LastVisibleItem >= totalItemCount) {
                    // Load the next page when the end of the list is reached
                    if (!isLoading) {
                        // Paging stops at 100 held rows. With 20 rows held and FoundRows 45,
                        // LimitStart becomes 20 and the task asks for rows 20 to 39.
                        if (ResultList.size() < 100) {
                            isLoading = true;
                            LimitStart = ResultList.size();
                            // When the offset has reached FoundRows no task starts, and isLoading
                            // stays set, so later scrolls ask for nothing until a new search
                            // resets it.
                            if (LimitStart < FoundRows) {
                                new ParseJsonDataClass(getContext()).execute();
                            }
                        }
                    }
                }
            }
        });
        // Nothing found: a tap asks the Help Center about the query that found nothing.
        txtvNoResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SearchHelpActivity.class);
                intent.putExtra("strSearchQuery", filterSymptom);
                startActivity(intent);
            }
        });
        btnSearchAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the words, corrected ones included, with spaces; spinner choices already
                // end in a space, so ["headache ", "fever"] gives "headache  fever ", which the
                // trim and the whitespace collapse turn into "headache fever".
                filterSymptom = "";
                for (int i = 0; i < symptomExploded.length; i++)
                    filterSymptom += symptomExploded[i] + " ";
                filterSymptom = filterSymptom.trim();
                filterSymptom = filterSymptom.replaceAll("\\s+", " ");
                // Writing the rebuilt query into the box matters because SearchSymptom reads the
                // query from there.
                etxtSymptom.setText(filterSymptom);
                SearchSymptom();

            }
        });
        return view;
    }

    private void showSuggestionView() {
        txtvSuggestionLbl.setVisibility(View.VISIBLE);
        suggestionLayout.setVisibility(View.VISIBLE);
        btnSearchAgain.setVisibility(View.VISIBLE);
    }

    /**
     * Removing the generated word views keeps a new suggestion row from stacking on the previous
     * one.
     */
    private void hideSuggestionView() {
        if (suggestionLayout.getChildCount() > 0) {
            suggestionLayout.removeAllViews();
        }
        txtvSuggestionLbl.setVisibility(View.GONE);
        suggestionLayout.setVisibility(View.GONE);
        btnSearchAgain.setVisibility(View.GONE);
    }

    /**
     * Starts a fresh query from the text box; an empty box only shows an alert and leaves the
     * current results in place.
     */
    private void SearchSymptom() {
        filterSymptom = etxtSymptom.getText().toString();
        if (filterSymptom.isEmpty()) {
            new MaterialDialog.Builder(getContext()).title("Alert").content("Please enter symptom").neutralText("OK").cancelable(false).show();
            return;
        }
        ResultList.clear();
        // Detaching the adapter clears the displayed rows at once, before the first page of the
        // new query comes back.
        lstvSearchResult.setAdapter(null);
        // Set before the task starts so the scroll callbacks from the emptied list cannot start a
        // second request.
        isLoading = true;
        hasMaxLimitDialogShown=false;
        LimitStart = 0;
        ErrorMessage = null;
        hideSuggestionView();
        new ParseJsonDataClass(getContext()).execute();
    }

    /**
     * One instance fetches one page: onPreExecute checks connectivity on the UI thread,
     * doInBackground requests and parses off it, and onPostExecute updates the views. The flag and
     * page list let onPostExecute tell a fully parsed page from a failed one.
     */
    private class ParseJsonDataClass extends AsyncTask<Void, Void, Void> {
        public Context context;
        String finalJsonResult;
        // The records of this page, added to ResultList on the UI thread. isLoading is cleared
        // there too, once the page parsed fully, so that no scroll asks for the page again.
        List<MedicineResult> page = new ArrayList<>();
        boolean pageParsed = false;

        public ParseJsonDataClass(Context context) {
            this.context = context;
        }
  
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here means, as AsyncTask defines, that onPostExecute is not called for
            // this task, so the results and the views stay as they were.
            if (!Connectivity.isConnected(getContext())) {
                new MaterialDialog.Builder(getContext()).title("Alert").content("Internet connection is not available").neutralText("OK").cancelable(false).show();
                cancel(true);
                return;
            }
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpSearch http = new HttpSearch("https://search-api.example/app/API/1.7.4/medicine.php");
            try {
                // Trims the shared query in place, so both the request and the later split into
                // words use the trimmed text.
                filterSymptom = filterSymptom.trim();
                http.AddParam("UserId",Integer.toString(user.UserId));
                http.AddParam("Email",user.Email);
                http.AddParam("Action","SearchSymptom");
                http.AddParam("Symptom",filterSymptom);
                http.AddParam("DataSource",DataSource);
                // The offset is read from ResultList at request time; the list only grows in
                // onPostExecute, so it stays fixed while this runs.
                http.AddParam("LimitStart",Integer.toString(ResultList.size()));
                http.AddParam("LimitLength",Integer.toString(LimitLength));
                http.AddParam("AppStatus", "Test");
                http.AddParam("VersionName", "1.7.4");
                http.ExecuteGetRequest();

                int responseCode = http.getResponseCode();
                if (responseCode == 200) {
                    finalJsonResult = http.getResponse();
                    if (finalJsonResult != null) {
                        try {
                            // The body is a JSON array whose first object holds an "ErrorMessage"
                            // array and a "Data" object.
                            JSONObject mainObj = new JSONArray(finalJsonResult).getJSONObject(0);
                            JSONArray errorMessageList = mainObj.getJSONArray("ErrorMessage");
                            // A non-empty error list stops parsing with an empty page and
                            // pageParsed false; onPostExecute then shows the message or logs the
                            // user out.
                            if (errorMessageList.length() > 0) {
                                ErrorMessage = errorMessageList.optString(0, "");
                                return null;
                            }
                            JSONObject dataObj = mainObj.getJSONObject("Data");
                            FoundRows = dataObj.optInt("FoundRows");
                            suggestionObject = null;
                            // With no matches the query is split for the suggestion row; returning
                            // early when a suggestion exists leaves the page empty, so
                            // onPostExecute picks the suggestion branch when no rows are held.
                            if (FoundRows == 0) {
                                symptomExploded = filterSymptom.split(" ");
                                suggestionObject = dataObj.optJSONObject("Suggestion");
                                if (suggestionObject != null)
                                    return null;
                            }
                            JSONArray recList = dataObj.optJSONArray("Records");
                            JSONObject recObject, miasmObject;
                            JSONArray Miasm_Detail;
                            MedicineResult sr;
                            for (int i = 0; i < recList.length(); i++) {
                                sr = new MedicineResult();
                                recObject = recList.getJSONObject(i);
                                Miasm_Detail = recObject.optJSONArray("MiasmDetail");

                                sr.Miasm = new HashMap();
                                // Each MiasmDetail entry maps a miasm name to its grade; a
                                // repeated name keeps the last grade, as HashMap.put replaces it.
                                if (Miasm_Detail != null && Miasm_Detail.length() > 0) {
                                    for (int j = 0; j < Miasm_Detail.length(); j++) {
                                        miasmObject = Miasm_Detail.optJSONObject(j);
                                        sr.Miasm.put(miasmObject.optString("Miasm"), miasmObject.optString("MiasmGrade"));
                                    }
                                }

                                sr.MedicineName = recObject.optString("MedicineName", "");
                                // Prefixes a running number counted across pages: with 20 rows
                                // held, the third record of this page becomes "23 " plus its name.
                                sr.MedicineName = Integer.toString(ResultList.size() + page.size() + 1) + " " + sr.MedicineName;
                                sr.Thermal = recObject.optString("Thermal", "");
                                sr.ThermalGrade = recObject.optString("ThermalGrade", "");
                                sr.Kingdom = recObject.optString("KingdomName", "");
                                sr.Rating = recObject.optInt("Rating", 0);
                                sr.BookName = recObject.optString("BookName", "");
                                sr.DiagnosisName = recObject.optString("DiagnosisName", "");
                                sr.LocationName = recObject.optString("fkLocationName", "");
                                sr.Symptom = recObject.optString("Symptom", "");
                                sr.BookId = recObject.optInt("fkBookId", 0);
                                sr.SymptomId = recObject.optInt("SymptomId", 0);

                                page.add(sr);
                            }
                            // Set only after the whole array is read; a JSONException mid-loop
                            // leaves it false, and the records parsed before the failure are still
                            // appended.
                            pageParsed = true;
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Views can only be touched on the UI thread, so the dialog is posted there;
                    // ErrorMessage stays unset and onPostExecute runs with an empty page.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(getActivity()).title("Error").content("Unable to contact server, try again later").neutralText("OK").cancelable(false).show();
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any other failure, network or otherwise, ends in this generic message.
                ErrorMessage = "Unable to contact server, try again later";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (ErrorMessage != null && !ErrorMessage.isEmpty()) {
                // An "Invalid User" reply logs out through HomeActivity and then carries on to the
                // rendering below, since this branch does not return.
                if (ErrorMessage.equalsIgnoreCase("Invalid User")) {
                    new HomeActivity().logout(context, null);
                } else {
                    new MaterialDialog.Builder(getContext()).title("Error").content(ErrorMessage).neutralText("OK").cancelable(false).show();
                    // Returning here keeps isLoading set, so scrolling requests no page until the
                    // next search resets it.
                    cancel(true);
                    return;
                }
            }
            ResultList.addAll(page);
            if (pageParsed) {
                isLoading = false;
            }
            if (ResultList.size() > 0) {
                NoSearchResultCounter = 0;
                txtvNoResult.setVisibility(TextView.GONE);
                txtvInitialLabel.setVisibility(TextView.GONE);
                lstvSearchResult.setVisibility(ListView.VISIBLE);
                // The adapter is rebuilt over the whole list for each page, and the saved first
                // visible item is restored so the list does not jump back to the top.
                adapter = new ListAdapter(ResultList, context);
                lstvSearchResult.setAdapter(adapter);
                lstvSearchResult.setSelectionFromTop(currentFirstVisibleItem, 0);

            } else if (suggestionObject != null) {
                // Show each word of the query, with a spinner where several corrections are offered
                JSONObject corrections = suggestionObject.optJSONObject("corrections");
                for (symptomIndex = 0; symptomIndex < symptomExploded.length; symptomIndex++) {
                    if (corrections.has(symptomExploded[symptomIndex])) {
                        JSONArray arr = null;
                        try {
                            arr = corrections.getJSONArray(symptomExploded[symptomIndex]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A single correction is shown as plain text and replaces the word
                        // outright; an empty array gives an empty string through optString.
                        if (arr.length() < 2) {
                            TextView labelText = new TextView(getContext());
                            labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                            labelText.setText(arr.optString(0, "") + " ");
                            suggestionLayout.addView(labelText);
                            symptomExploded[symptomIndex] = arr.optString(0, "");
                        } else {
                            ArrayList<String> spinnerData = new ArrayList<String>();
                            for (int i = 0; i < arr.length(); i++) {
                                spinnerData.add(arr.optString(i, "") + " ");
                            }
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(),R.layout.suggestion_spinner_item, spinnerData);
                            DynamicWidthSpinner spinner = new DynamicWidthSpinner(getContext());
                            // The view id stores the word's index, so the listener writes the
                            // chosen correction back into the right slot of symptomExploded.
                            spinner.setId(symptomIndex);
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    // Colours and underlines the closed spinner's text to mark the
                                    // word as a correction.
                                    TextView textView = view.findViewById(R.id.textView2);
                                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    symptomExploded[spinner.getId()] = spinner.getSelectedItem().toString();

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            spinner.setBackground(getResources().getDrawable(R.drawable.spinner_background));
                            spinner.setAdapter(spinnerArrayAdapter);
                            suggestionLayout.addView(spinner);
                        }
                    } else {
                        // Words with no correction are shown as typed.
                        TextView labelText = new TextView(getContext());
                        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                        labelText.setText(symptomExploded[symptomIndex] + " ");
                        suggestionLayout.addView(labelText);
                    }
                }
                // A trailing "?" ends the suggestion row before it is made visible.
                TextView labelText = new TextView(getContext());
                labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                labelText.setText("?");
                suggestionLayout.addView(labelText);
                showSuggestionView();
            } else {
                // Neither rows nor a suggestion: the list is hidden and the tappable no-result
                // label is shown.
                NoSearchResultCounter++;
                lstvSearchResult.setVisibility(ListView.GONE);
                txtvInitialLabel.setVisibility(TextView.GONE);
                txtvNoResult.setVisibility(TextView.VISIBLE);
            }

        }
    }

    /**
     * Spinner whose closed view sizes to the current selection: setAdapter wraps every adapter so
     * that width measurement, which asks for the views of several positions, gets only the
     * selected item.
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
        public void setAdapter(SpinnerAdapter orig) {
            // A null adapter is passed through unwrapped, which clears the spinner as usual.
            super.setAdapter(orig != null ? new WrapperSpinnerAdapter(orig) : null);
        }

        /**
         * Delegates every call to the wrapped adapter except getView; observers are registered on
         * the wrapped adapter, so its data changes still reach the spinner.
         */
        public final class WrapperSpinnerAdapter implements SpinnerAdapter {

            /**
             * The SpinnerAdapter for the wrapped class
             */

            private final SpinnerAdapter mBaseAdapter;

            public WrapperSpinnerAdapter(SpinnerAdapter adapter) {
                mBaseAdapter = adapter;
            }

            /**
             * Gets the adapter for the wrapped class
             *
             * @return The base adapter
             */

            public final SpinnerAdapter getBaseAdapter() {
                return mBaseAdapter;
            }

            @Override
            public int getCount() {
                return mBaseAdapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return mBaseAdapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return mBaseAdapter.getItemId(position);
            }

            @Override
            public int getItemViewType(int position) {
                return mBaseAdapter.getItemViewType(position);
            }

            /**
             * This method is the reason for the wrapper. Instead of the standard
             * actual position it force the selected position for the view
             *
             * @param position which is ignored
             * @param convertView can be null
             * @param parent is the view group to attach the view to
             * @return The view for the selected position
             */

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // getSelectedItemPosition belongs to the enclosing spinner, so every position
                // returns the view of the current selection.
                return mBaseAdapter.getView(getSelectedItemPosition(), convertView, parent);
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
            public void registerDataSetObserver(DataSetObserver observer) {
                mBaseAdapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                mBaseAdapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The drop-down keeps the real positions, so the open list still shows every
                // correction.
                return mBaseAdapter.getDropDownView(position, convertView, parent);
            }
        }
    }
}
