/*
 * Backs an expandable list of prescription results. Each group row is one PrescribeResult from an
 * insertion-ordered map, and its children are the symptom strings that result covers. Positions
 * are turned into map keys by copying the key set to an array, so group order follows the map's
 * insertion order. Group rows show the medicine name and symptom count, open a DialogPlus popup
 * with kingdom, thermal and miasm details, and carry a checkbox. The checkbox edits the
 * SelectedMedicine collection held by the host activity's prescribeResultActivity and toggles its
 * save button.
 */
package in.syderia.cliniq.Class;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import in.syderia.cliniq.HomeActivity;
import in.syderia.cliniq.R;

import java.util.LinkedHashMap;

public class PrescribeResultListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows and resolve colours; group rows also cast it to HomeActivity, so it
     * must be one.
     */
    Context context;
    private LinkedHashMap<String, PrescribeResult> expandableListDetail; // map to hold medicine info

    public PrescribeResultListAdapter(Context ctx, LinkedHashMap<String,PrescribeResult> listDetail) {
        this.expandableListDetail = listDetail;
        this.context=ctx;
    }

    @Override
    public Object getChild(int listGroupPosition, int expandedListPosition) {
        // Returns the whole PrescribeResult for the group whatever the child position;
        // getChildView then picks the symptom from it by child position.
        String key = (String) expandableListDetail.keySet().toArray()[listGroupPosition];
        return this.expandableListDetail.get(key);
    }

    @Override
    public long getChildId(int listGroupPosition, int expandedListPosition) {
        // Ids are only positions, which matches hasStableIds returning false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listGroupPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final PrescribeResult item = (PrescribeResult) getChild(listGroupPosition, expandedListPosition);
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's XML layout params are not applied; recycled
            // views skip this and are simply rebound below.
            convertView = layoutInflater.inflate(R.layout.prescribe_result_child_item_view, null);
        }

        // Set on every bind so a recycled child row always ends up white. The child position
        // indexes SymptomCovered, so that list needs at least NoOfSymptomCovered entries.
        convertView.setBackgroundColor(Color.WHITE);
        ((TextView) convertView.findViewById(R.id.txtvSymptom)).setText(item.SymptomCovered.get(expandedListPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int listGroupPosition) {
        String key = (String) expandableListDetail.keySet().toArray()[listGroupPosition];
        // The child count comes from the stored NoOfSymptomCovered, not from SymptomCovered's
        // size, and getChildView relies on the two agreeing. Each lookup copies the key set, so it
        // costs time linear in the group count.
        return this.expandableListDetail.get(key).NoOfSymptomCovered;
    }

    @Override
    public Object getGroup(int listGroupPosition) {
        // get medicine info based on key (indexed based)
        String key = (String) expandableListDetail.keySet().toArray()[listGroupPosition];
        return this.expandableListDetail.get(key);
    }

    @Override
    public int getGroupCount() {
        return expandableListDetail.size();
    }

    @Override
    public long getGroupId(int listGroupPosition) {
        // Group ids are positions too, so they shift whenever the map's contents change.
        return listGroupPosition;
    }

    @Override
    public View getGroupView(final int listGroupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Throws ClassCastException unless the adapter was built with a HomeActivity context; the
        // activity gives access to the data source, the selection set and the save button.
        final HomeActivity homeActivity=(HomeActivity)context;

        final PrescribeResult item = (PrescribeResult) getGroup(listGroupPosition);
        final PrescribeItemView holder;

        if(convertView == null) {
            holder = new PrescribeItemView();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.prescribe_result_item_view, null);

            holder.lytGroupContainer = convertView.findViewById(R.id.lytGroupContainer);
            holder.txtvMedicine = convertView.findViewById(R.id.txtvMedicine);
            holder.txtvSymptomCount = convertView.findViewById(R.id.txtvSymptomCount);
            holder.btnMedicineInfo = convertView.findViewById(R.id.btnMedicineInfo);
            holder.chkbxMedicine = convertView.findViewById(R.id.chkbxMedicine);
            // Keeps the info button from taking focus; in an expandable list, a focusable view
            // inside the group row would stop the row's own click from expanding or collapsing the
            // group.
            holder.btnMedicineInfo.setFocusable(false);

            // The holder cached in the tag lets recycled rows skip the findViewById calls.
            convertView.setTag(holder);

        }else{
            holder = (PrescribeItemView) convertView.getTag();
        }

        // Both branches set every colour because a recycled row may carry the other state's
        // colours. Expanded rows are white with primary-coloured text; collapsed rows are
        // transparent with the tab indicator text colour.
        if(isExpanded){
            convertView.setBackgroundColor(Color.WHITE);
            holder.txtvMedicine.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.txtvSymptomCount.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        else{
            convertView.setBackgroundColor(Color.TRANSPARENT);
            holder.txtvMedicine.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));
            holder.txtvSymptomCount.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));
        }

        holder.txtvMedicine.setText(item.Medicine);
        // Only the Source Book data source adds Totality as a small superscript. For example, 3
        // symptoms with Totality 12 builds 3<sup><small>12</small></sup>, shown as 3 with a raised
        // 12. Other sources show just the count.
        if ("Source Book".equals(homeActivity.prescribeResultActivity.DataSource))
            holder.txtvSymptomCount.setText(Html.fromHtml(item.NoOfSymptomCovered + "<sup><small>" + item.Totality + "</small></sup>"));
        else
            holder.txtvSymptomCount.setText(Integer.toString(item.NoOfSymptomCovered));

        // The tag holds the group position; the click handler below reads the captured item
        // instead.
        holder.btnMedicineInfo.setTag(listGroupPosition);
        // Listeners are replaced on every bind so a recycled row acts on the item it now shows,
        // not the one it was first built for.
        holder.btnMedicineInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A fresh popup is built on each click from the inc_medicine_info layout and sized
                // to its content height. Its views are gathered into a SearchResultItemView, which
                // serves only as a holder.
                DialogPlus dialog = DialogPlus.newDialog(v.getContext())

                        .setContentHolder(new ViewHolder(R.layout.inc_medicine_info))
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .create();
                View dialogView = dialog.getHolderView();

                final SearchResultItemView medicineInfo = new SearchResultItemView();
                medicineInfo.txtvMedicineName = dialogView.findViewById(R.id.txtvMedicine);
                medicineInfo.imgThermalChilly = dialogView.findViewById(R.id.imgThermalChilly);
                medicineInfo.imgThermalHot = dialogView.findViewById(R.id.imgThermalHot);
                medicineInfo.txtvKingdom = dialogView.findViewById(R.id.txtvKingdom);
                medicineInfo.txtvThermalGrade = dialogView.findViewById(R.id.txtvThermalGrade);
                medicineInfo.txtvMiasmAntiPsoric = dialogView.findViewById(R.id.txtvMiasmAntiPsoric);
                medicineInfo.txtvMiasmGradeAntiPsoric = dialogView.findViewById(R.id.txtvMiasmGradeAntiPsoric);
                medicineInfo.txtvMiasmAntiSycotic = dialogView.findViewById(R.id.txtvMiasmAntiSycotic);
                medicineInfo.txtvMiasmGradeAntiSycotic = dialogView.findViewById(R.id.txtvMiasmGradeAntiSycotic);
                medicineInfo.txtvMiasmAntiSyphilitic = dialogView.findViewById(R.id.txtvMiasmAntiSyphilitic);
                medicineInfo.txtvMiasmGradeAntiSyphilitic = dialogView.findViewById(R.id.txtvMiasmGradeAntiSyphilitic);

                medicineInfo.txtvMedicineName.setText(item.Medicine);

                //Set Kingdom field
                if (item.Kingdom != null && item.Kingdom.length() > 0) {
                    medicineInfo.txtvKingdom.setText(item.Kingdom);
                    // Each listed kingdom picks a text colour. An unlisted value is still shown
                    // but keeps the layout's default colour, and a null or empty kingdom hides the
                    // label.
                    switch (item.Kingdom) {
                        case "Plant":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_green_500));
                            break;
                        case "Sarcode":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_black_1000));
                            break;
                        case "Nosode":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_black_1000));
                            break;
                        case "Animal":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_red_500));
                            break;
                        case "Mineral":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_blue_500));
                            break;
                        case "Algae":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_deep_purple_500));
                            break;
                        case "Fungi":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_deep_purple_500));
                            break;
                        case "Bacteria":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_deep_purple_500));
                            break;
                        case "Imponderabilia":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_black_1000));
                            break;
                        case "Yeast":
                            medicineInfo.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_deep_purple_500));
                            break;
                    }
                } else {
                    medicineInfo.txtvKingdom.setVisibility(View.GONE);
                }

                //Set Thermal field
                if (item.Thermal != null && item.Thermal.length() > 0) {
                    // Both images are hidden first so only the matching branch turns one or both
                    // on. A value matching none of the three shows neither image, but the grade
                    // still appears in its default colour.
                    medicineInfo.imgThermalChilly.setVisibility(View.GONE);
                    medicineInfo.imgThermalHot.setVisibility(View.GONE);

                    // Matching ignores case, so chilly or CHILLY count as well.
                    if (item.Thermal.equalsIgnoreCase("Chilly")) {
                        medicineInfo.imgThermalChilly.setVisibility(View.VISIBLE);
                        medicineInfo.txtvThermalGrade.setTextColor(v.getResources().getColor(R.color.md_blue_500));
                    } else if (item.Thermal.equalsIgnoreCase("Hot Chilly")) {
                        medicineInfo.imgThermalChilly.setVisibility(View.VISIBLE);
                        medicineInfo.imgThermalHot.setVisibility(View.VISIBLE);
                        medicineInfo.txtvThermalGrade.setTextColor(v.getResources().getColor(R.color.md_green_500));
                    } else if (item.Thermal.equalsIgnoreCase("Hot")) {
                        medicineInfo.imgThermalHot.setVisibility(View.VISIBLE);
                        medicineInfo.txtvThermalGrade.setTextColor(v.getResources().getColor(R.color.md_red_500));
                    }

                    // The grade gets a plus sign; for example, ThermalGrade 2 shows as +2.
                    medicineInfo.txtvThermalGrade.setText("+" + item.ThermalGrade);
                    medicineInfo.txtvThermalGrade.setVisibility(View.VISIBLE);
                } else {
                    medicineInfo.imgThermalChilly.setVisibility(View.GONE);
                    medicineInfo.imgThermalHot.setVisibility(View.GONE);
                    medicineInfo.txtvThermalGrade.setVisibility(View.GONE);
                }

                //Set Miasmatic field
                if (item.Miasm.containsKey("Anti-psoric")) {
                    // Each miasm label and its grade appear only when the Miasm map has that exact
                    // key, and the map itself must not be null. A grade of 3 shows as +3.
                    medicineInfo.txtvMiasmGradeAntiPsoric.setText("+" + item.Miasm.get("Anti-psoric"));
                    medicineInfo.txtvMiasmAntiPsoric.setVisibility(View.VISIBLE);
                    medicineInfo.txtvMiasmGradeAntiPsoric.setVisibility(View.VISIBLE);
                } else {
                    medicineInfo.txtvMiasmAntiPsoric.setVisibility(View.GONE);
                    medicineInfo.txtvMiasmGradeAntiPsoric.setVisibility(View.GONE);
                }
                if (item.Miasm.containsKey("Anti-sycotic")) {
                    medicineInfo.txtvMiasmGradeAntiSycotic.setText("+" + item.Miasm.get("Anti-sycotic"));
                    medicineInfo.txtvMiasmAntiSycotic.setVisibility(View.VISIBLE);
                    medicineInfo.txtvMiasmGradeAntiSycotic.setVisibility(View.VISIBLE);
                } else {
                    medicineInfo.txtvMiasmAntiSycotic.setVisibility(View.GONE);
                    medicineInfo.txtvMiasmGradeAntiSycotic.setVisibility(View.GONE);
                }
                if (item.Miasm.containsKey("Anti-syphilitic")) {
                    medicineInfo.txtvMiasmGradeAntiSyphilitic.setText("+" + item.Miasm.get("Anti-syphilitic"));
                    medicineInfo.txtvMiasmAntiSyphilitic.setVisibility(View.VISIBLE);
                    medicineInfo.txtvMiasmGradeAntiSyphilitic.setVisibility(View.VISIBLE);
                } else {
                    medicineInfo.txtvMiasmAntiSyphilitic.setVisibility(View.GONE);
                    medicineInfo.txtvMiasmGradeAntiSyphilitic.setVisibility(View.GONE);
                }

                dialog.show();

            }
        });

        // Checks are stored by medicine name in the activity's SelectedMedicine, so the selection
        // outlives recycled rows and adapter rebinds.
        holder.chkbxMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the new state by the time the click listener runs.
                if (holder.chkbxMedicine.isChecked())
                    homeActivity.prescribeResultActivity.SelectedMedicine.add(item.Medicine);
                else
                    homeActivity.prescribeResultActivity.SelectedMedicine.remove(item.Medicine);

                // The save button appears while at least one medicine is selected and hides once
                // the last one is unchecked.
                if (homeActivity.prescribeResultActivity.SelectedMedicine.size() > 0)
                    homeActivity.prescribeResultActivity.ShowSaveButton();
                else
                    homeActivity.prescribeResultActivity.HideSaveButton();
            }
        });

        // Restores the checkbox from the shared selection on every bind, since a recycled row may
        // still show another medicine's state. setChecked does not fire the click listener, so
        // this leaves SelectedMedicine unchanged.
        if (homeActivity.prescribeResultActivity.SelectedMedicine.contains(item.Medicine)) {
            holder.chkbxMedicine.setChecked(true);
            // Jumps the checkbox drawable straight to its final state, so a rebound row shows no
            // check animation while scrolling.
            holder.chkbxMedicine.jumpDrawablesToCurrentState();
        } else {
            holder.chkbxMedicine.setChecked(false);
            holder.chkbxMedicine.jumpDrawablesToCurrentState();
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are plain positions that move with the data.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listGroupPosition, int expandedListPosition) {
        // Child rows are selectable, so the list can deliver child clicks.
        return true;
    }
}
