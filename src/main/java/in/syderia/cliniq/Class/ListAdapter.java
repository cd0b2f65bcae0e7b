/*
 * Reuses the parent adapter's row building and binding, then fills the medicine columns of the
 * same holder for each position. The medicine name is always shown. The kingdom, thermal icons and
 * grade, and the three miasm grades are shown only when the record carries them. Kingdom and
 * thermal values pick a text colour by name, and each miasm is looked up by a fixed key in the
 * record's Miasm map.
 */
package in.syderia.cliniq.Class;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.syderia.cliniq.R;

import java.util.List;

/**
 * Search results: the full search row. The symptom, book, location, diagnosis and rating are
 * filled as PrescribeResultSymptomAdapter fills them, and the medicine parts it hides are shown
 * here: the ranked medicine name, its kingdom, thermal and miasms.
 */
public class ListAdapter extends PrescribeResultSymptomAdapter {

    public ListAdapter(List<MedicineResult> medicineResultList, Context ctx) {
        super(medicineResultList, ctx);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent inflates or reuses the row and stores a SearchResultItemView as its tag, so
        // the cast below relies on that holder type.
        convertView = super.getView(position, convertView, parent);
        SearchResultItemView holder = (SearchResultItemView) convertView.getTag();
        MedicineResult item = MedicineResultList.get(position);

        holder.txtvMedicineName.setText(item.MedicineName);
        holder.txtvMedicineName.setVisibility(View.VISIBLE);

        // A null or empty kingdom leaves the label untouched, and a kingdom name not listed in the
        // switch is shown but keeps whatever text colour the view already has.
        if (item.Kingdom != null && item.Kingdom.length() > 0) {
            holder.txtvKingdom.setText(item.Kingdom);
            holder.txtvKingdom.setVisibility(View.VISIBLE);
            switch (item.Kingdom) {
                case "Mineral":
                    holder.txtvKingdom.setTextColor(context.getResources().getColor(R.color.md_blue_500));
                    break;
                case "Animal":
                    holder.txtvKingdom.setTextColor(context.getResources().getColor(R.color.md_red_500));
                    break;
                case "Plant":
                    holder.txtvKingdom.setTextColor(context.getResources().getColor(R.color.md_green_500));
                    break;
                // These four names fall through to one shared colour, as do the three names below.
                case "Bacteria":
                case "Algae":
                case "Fungi":
                case "Yeast":
                    holder.txtvKingdom.setTextColor(context.getResources().getColor(R.color.md_deep_purple_500));
                    break;
                case "Nosode":
                case "Sarcode":
                case "Imponderabilia":
                    holder.txtvKingdom.setTextColor(context.getResources().getColor(R.color.md_black_1000));
                    break;
            }
        }

        // Values are compared ignoring case but otherwise exactly, so "hot chilly" shows both
        // icons in green. Any other non-empty value shows only the grade, in the colour the view
        // already has.
        if (item.Thermal != null && item.Thermal.length() > 0) {
            if (item.Thermal.equalsIgnoreCase("Chilly")) {
                holder.imgThermalChilly.setVisibility(View.VISIBLE);
                holder.txtvThermalGrade.setTextColor(context.getResources().getColor(R.color.md_blue_500));
            } else if (item.Thermal.equalsIgnoreCase("Hot Chilly")) {
                holder.imgThermalChilly.setVisibility(View.VISIBLE);
                holder.imgThermalHot.setVisibility(View.VISIBLE);
                holder.txtvThermalGrade.setTextColor(context.getResources().getColor(R.color.md_green_500));
            } else if (item.Thermal.equalsIgnoreCase("Hot")) {
                holder.imgThermalHot.setVisibility(View.VISIBLE);
                holder.txtvThermalGrade.setTextColor(context.getResources().getColor(R.color.md_red_500));
            }
            // The grade gets a leading plus sign, so a ThermalGrade of "3" is shown as "+3".
            holder.txtvThermalGrade.setText("+" + item.ThermalGrade);
            holder.txtvThermalGrade.setVisibility(View.VISIBLE);
        }

        showMiasm(item, "Anti-psoric", holder.txtvMiasmAntiPsoric, holder.txtvMiasmGradeAntiPsoric);
        showMiasm(item, "Anti-sycotic", holder.txtvMiasmAntiSycotic, holder.txtvMiasmGradeAntiSycotic);
        showMiasm(item, "Anti-syphilitic", holder.txtvMiasmAntiSyphilitic, holder.txtvMiasmGradeAntiSyphilitic);
        return convertView;
    }

    /**
     * Shows a miasm's label and "+grade" when the record has that miasm.
     */
    private void showMiasm(MedicineResult item, String miasm, TextView label, TextView grade) {
        // Keys must match exactly: with Miasm {"Anti-psoric": "2"}, only the anti-psoric label and
        // "+2" become visible, and the other two pairs are left as they were.
        if (item.Miasm.containsKey(miasm)) {
            grade.setText("+" + item.Miasm.get(miasm));
            label.setVisibility(View.VISIBLE);
            grade.setVisibility(View.VISIBLE);
        }
    }
}
