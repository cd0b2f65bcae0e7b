/*
 * Turns an insertion-ordered map of PrescribeResult entries into an expandable list. Each group is
 * one medicine result, and its children are the symptoms that result covers. A group is found by
 * the position of its key in the map's key order. Its child rows read from that result's
 * SymptomCovered list, up to NoOfSymptomCovered entries. Group rows carry an info button that
 * builds a DialogPlus popup with kingdom, thermal and miasm details. When the context is an
 * EditPrescriptionActivity, a delete button removes the medicine from that activity's collections
 * and refreshes the list.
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

import in.syderia.cliniq.EditPrescriptionActivity;
import in.syderia.cliniq.R;

import java.util.LinkedHashMap;

public class PrescribeSaveListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows and resolve colours, and checked for EditPrescriptionActivity to decide
     * whether delete is offered.
     */
    Context context;
    /**
     * A LinkedHashMap keeps insertion order, so list position n is the nth inserted key; the
     * constructor keeps the caller's map reference rather than a copy.
     */
    private LinkedHashMap<String, PrescribeResult> expandableListDetail;

    public PrescribeSaveListAdapter(Context context, LinkedHashMap<String, PrescribeResult> expandableListDetail) {
        this.context = context;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // A fresh key array is built on every call, so each lookup costs time proportional to the
        // group count. The child index is ignored, and the whole group result is returned. For
        // example, with keys [A, B, C] and listPosition 1, this returns the value for B; a
        // position past the end throws ArrayIndexOutOfBoundsException.
        String key = (String) expandableListDetail.keySet().toArray()[listPosition];
        return this.expandableListDetail.get(key);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are only the child's position, so the same id repeats across groups; hasStableIds
        // returns false to match.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // This is the whole group result, not a single symptom; the symptom is chosen below by
        // expandedListPosition.
        PrescribeResult child = ((PrescribeResult) getChild(listPosition, expandedListPosition));

        // Child rows keep no view holder, so findViewById runs on every bind, recycled or not.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.prescribe_result_child_item_view, null);
        }
        // The background is reset on every bind, so a recycled view never keeps an earlier colour.
        convertView.setBackgroundColor(Color.WHITE);
        TextView txtvSymptom = convertView.findViewById(R.id.txtvSymptom);
        // The symptom list must hold at least NoOfSymptomCovered entries. With NoOfSymptomCovered
        // 3 but only two symptoms, binding the third child throws IndexOutOfBoundsException.
        txtvSymptom.setText(child.SymptomCovered.get(expandedListPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        String key = (String) expandableListDetail.keySet().toArray()[listPosition];
        // The child count comes from the stored counter, not from the size of SymptomCovered, so
        // the two must agree.
        return this.expandableListDetail.get(key).NoOfSymptomCovered;
    }

    @Override
    public Object getGroup(int listPosition) {
        String key = (String) expandableListDetail.keySet().toArray()[listPosition];
        return this.expandableListDetail.get(key);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListDetail.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(final int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final PrescribeResult prescribeResult = (PrescribeResult) getGroup(listPosition);
        // The view holder is stored as the row's tag, so a recycled group row skips the
        // findViewById lookups.
        PrescribeItemView holder;
        if (convertView == null) {
            holder = new PrescribeItemView();
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.prescribe_result_item_view, null);
            holder.lytGroupContainer = convertView.findViewById(R.id.lytGroupContainer);
            holder.txtvMedicine = convertView.findViewById(R.id.txtvMedicine);
            holder.txtvSymptomCount = convertView.findViewById(R.id.txtvSymptomCount);
            holder.btnMedicineInfo = convertView.findViewById(R.id.btnMedicineInfo);
            holder.chkbxMedicine = convertView.findViewById(R.id.chkbxMedicine);
            holder.btnDelete = convertView.findViewById(R.id.btnDelete);
            // The buttons inside the row are made non-focusable so that tapping the row itself
            // still expands or collapses the group.
            holder.btnDelete.setFocusable(false);
            holder.btnMedicineInfo.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (PrescribeItemView) convertView.getTag();
        }
        // Both branches set the background and both text colours, so a recycled row never shows
        // the previous group's expanded styling.
        if (isExpanded) {
            convertView.setBackgroundColor(Color.WHITE);
            holder.txtvMedicine.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.txtvSymptomCount.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            holder.txtvMedicine.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));
            holder.txtvSymptomCount.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));
        }
        // The checkbox in this layout is always hidden here.
        holder.chkbxMedicine.setVisibility(View.GONE);
        holder.txtvMedicine.setText(prescribeResult.Medicine);
        // Results whose DataSource is "Source Book" show the covered count with the totality as a
        // small superscript. For example, a count of 4 and a totality of 12 show as 4 with a
        // raised 12; other sources show just the count. DataSource must be non-null.
        if (prescribeResult.DataSource.equals("Source Book")) {
            holder.txtvSymptomCount.setText(Html.fromHtml(prescribeResult.NoOfSymptomCovered + "<sup><small>" + prescribeResult.Totality + "</small></sup>"));
        } else {
            holder.txtvSymptomCount.setText(Integer.toString(prescribeResult.NoOfSymptomCovered));
        }
        holder.btnMedicineInfo.setTag(listPosition);
        // A new listener is attached on every bind and captures this row's prescribeResult, so a
        // recycled row opens the dialog for the medicine it now shows.
        holder.btnMedicineInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The popup content is inflated anew on each click, so every view in it starts
                // from its layout defaults and needs no reset.
                DialogPlus dialog = DialogPlus.newDialog(v.getContext())
                        .setContentHolder(new ViewHolder(R.layout.inc_medicine_info))
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .create();
                View diagView = dialog.getHolderView();
                // SearchResultItemView is reused only as a bag of view references; its fields are
                // package-private, which this class can reach from the same package.
                SearchResultItemView diagHolder = new SearchResultItemView();
                diagHolder.txtvMedicineName = diagView.findViewById(R.id.txtvMedicine);
                diagHolder.imgThermalChilly = diagView.findViewById(R.id.imgThermalChilly);
                diagHolder.imgThermalHot = diagView.findViewById(R.id.imgThermalHot);
                diagHolder.txtvKingdom = diagView.findViewById(R.id.txtvKingdom);
                diagHolder.txtvThermalGrade = diagView.findViewById(R.id.txtvThermalGrade);
                diagHolder.txtvMiasmAntiPsoric = diagView.findViewById(R.id.txtvMiasmAntiPsoric);
                diagHolder.txtvMiasmGradeAntiPsoric = diagView.findViewById(R.id.txtvMiasmGradeAntiPsoric);
                diagHolder.txtvMiasmAntiSycotic = diagView.findViewById(R.id.txtvMiasmAntiSycotic);
                diagHolder.txtvMiasmGradeAntiSycotic = diagView.findViewById(R.id.txtvMiasmGradeAntiSycotic);
                diagHolder.txtvMiasmAntiSyphilitic = diagView.findViewById(R.id.txtvMiasmAntiSyphilitic);
                diagHolder.txtvMiasmGradeAntiSyphilitic = diagView.findViewById(R.id.txtvMiasmGradeAntiSyphilitic);

                diagHolder.txtvMedicineName.setText(prescribeResult.Medicine);
                // A null or empty Kingdom hides the label. A kingdom not named in the switch keeps
                // the layout's default text colour.
                if (prescribeResult.Kingdom != null && prescribeResult.Kingdom.length() > 0) {
                    diagHolder.txtvKingdom.setText(prescribeResult.Kingdom);
                    switch (prescribeResult.Kingdom) {
                        case "Mineral":
                            diagHolder.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_blue_500));
                            break;
                        case "Animal":
                            diagHolder.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_red_500));
                            break;
                        case "Plant":
                            diagHolder.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_green_500));
                            break;
                        case "Bacteria":
                        case "Algae":
                        case "Fungi":
                        case "Yeast":
                            diagHolder.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_deep_purple_500));
                            break;
                        case "Nosode":
                        case "Sarcode":
                        case "Imponderabilia":
                            diagHolder.txtvKingdom.setTextColor(v.getResources().getColor(R.color.md_black_1000));
                            break;
                    }
                } else {
                    diagHolder.txtvKingdom.setVisibility(View.GONE);
                }
                // Both thermal icons are hidden first, then shown according to a case-insensitive
                // match. For example, "hot" shows only the hot icon and a red grade such as "+2".
                // A value matching none of the three cases shows no icon, but the grade still
                // appears in its default colour.
                if (prescribeResult.Thermal != null && prescribeResult.Thermal.length() > 0) {
                    diagHolder.imgThermalChilly.setVisibility(View.GONE);
                    diagHolder.imgThermalHot.setVisibility(View.GONE);
                    if (prescribeResult.Thermal.equalsIgnoreCase("Chilly")) {
                        diagHolder.imgThermalChilly.setVisibility(View.VISIBLE);
                        diagHolder.txtvThermalGrade.setTextColor(v.getResources().getColor(R.color.md_blue_500));
                    } else if (prescribeResult.Thermal.equalsIgnoreCase("Hot Chilly")) {
                        diagHolder.imgThermalChilly.setVisibility(View.VISIBLE);
                        diagHolder.imgThermalHot.setVisibility(View.VISIBLE);
                        diagHolder.txtvThermalGrade.setTextColor(v.getResources().getColor(R.color.md_green_500));
                    } else if (prescribeResult.Thermal.equalsIgnoreCase("Hot")) {
                        diagHolder.imgThermalHot.setVisibility(View.VISIBLE);
                        diagHolder.txtvThermalGrade.setTextColor(v.getResources().getColor(R.color.md_red_500));
                    }
                    diagHolder.txtvThermalGrade.setText("+" + prescribeResult.ThermalGrade);
                    diagHolder.txtvThermalGrade.setVisibility(View.VISIBLE);
                } else {
                    diagHolder.imgThermalChilly.setVisibility(View.GONE);
                    diagHolder.imgThermalHot.setVisibility(View.GONE);
                    diagHolder.txtvThermalGrade.setVisibility(View.GONE);
                }

                // Each miasm label and its grade appear only when the Miasm map has that exact
                // key, so Miasm must be non-null. For example, a map holding "Anti-psoric" mapped
                // to 3 shows "+3".
                if (prescribeResult.Miasm.containsKey("Anti-psoric")) {
                    diagHolder.txtvMiasmGradeAntiPsoric.setText("+" + prescribeResult.Miasm.get("Anti-psoric"));
                    diagHolder.txtvMiasmAntiPsoric.setVisibility(View.VISIBLE);
                    diagHolder.txtvMiasmGradeAntiPsoric.setVisibility(View.VISIBLE);
                } else {
                    diagHolder.txtvMiasmAntiPsoric.setVisibility(View.GONE);
                    diagHolder.txtvMiasmGradeAntiPsoric.setVisibility(View.GONE);
                }

                if (prescribeResult.Miasm.containsKey("Anti-sycotic")) {
                    diagHolder.txtvMiasmGradeAntiSycotic.setText("+" + prescribeResult.Miasm.get("Anti-sycotic"));
                    diagHolder.txtvMiasmAntiSycotic.setVisibility(View.VISIBLE);
                    diagHolder.txtvMiasmGradeAntiSycotic.setVisibility(View.VISIBLE);
                } else {
                    diagHolder.txtvMiasmAntiSycotic.setVisibility(View.GONE);
                    diagHolder.txtvMiasmGradeAntiSycotic.setVisibility(View.GONE);
                }

                if (prescribeResult.Miasm.containsKey("Anti-syphilitic")) {
                    diagHolder.txtvMiasmGradeAntiSyphilitic.setText("+" + prescribeResult.Miasm.get("Anti-syphilitic"));
                    diagHolder.txtvMiasmAntiSyphilitic.setVisibility(View.VISIBLE);
                    diagHolder.txtvMiasmGradeAntiSyphilitic.setVisibility(View.VISIBLE);
                } else {
                    diagHolder.txtvMiasmAntiSyphilitic.setVisibility(View.GONE);
                    diagHolder.txtvMiasmGradeAntiSyphilitic.setVisibility(View.GONE);
                }
                dialog.show();
            }
        });
        // Delete is offered only inside EditPrescriptionActivity; in any other context the
        // button's visibility stays as the layout declares.
        if (context instanceof EditPrescriptionActivity) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            final EditPrescriptionActivity editPrescriptionActivity = (EditPrescriptionActivity) this.context;
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The medicine name is removed from the activity's map and its selection.
                    // notifyDataSetChanged then makes the list re-read the group count and rebind
                    // its rows.
                    editPrescriptionActivity.expandableListDetail.remove(prescribeResult.Medicine);
                    editPrescriptionActivity.SelectedMedicine.remove(prescribeResult.Medicine);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when a group is removed, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
