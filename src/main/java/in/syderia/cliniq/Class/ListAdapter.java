package in.syderia.cliniq.Class;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import in.syderia.cliniq.R;

import java.util.List;

/**
 * Search results: one full row per MedicineResult with the ranked medicine name, its kingdom,
 * thermal and miasms, and the symptom with its book, location, diagnosis and rating.
 */
public class ListAdapter extends BaseAdapter {

    Context context;
    List<MedicineResult> MedicineResultList;

    public ListAdapter(List<MedicineResult> medicineResultList, Context ctx) {
        this.context = ctx;
        MedicineResultList = medicineResultList;
    }

    @Override
    public int getCount() {
        return this.MedicineResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.MedicineResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchResultItemView holder;

        if (convertView == null) {
            holder = new SearchResultItemView();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.search_result_item_view, null);

            holder.txtvMedicineName = (TextView) convertView.findViewById(R.id.txtvMedicineName);
            holder.imgThermalChilly = (ImageView) convertView.findViewById(R.id.imgThermalChilly);
            holder.imgThermalHot = (ImageView) convertView.findViewById(R.id.imgThermalHot);
            holder.txtvKingdom = (TextView) convertView.findViewById(R.id.txtvKingdom);
            holder.txtvThermalGrade = (TextView) convertView.findViewById(R.id.txtvThermalGrade);
            holder.rtngSymptomRating = (RatingBar) convertView.findViewById(R.id.rtngSymptomRating);
            holder.txtvBookName = (TextView) convertView.findViewById(R.id.txtvBookName);
            holder.txtvLocationName = (TextView) convertView.findViewById(R.id.txtvLocationName);
            holder.txtvDiagnosisName = (TextView) convertView.findViewById(R.id.txtvDiagnosisName);
            holder.txtvSymptom = (TextView) convertView.findViewById(R.id.txtvSymptom);

            holder.txtvMiasmAntiPsoric = (TextView) convertView.findViewById(R.id.txtvMiasmAntiPsoric);
            holder.txtvMiasmGradeAntiPsoric = (TextView) convertView.findViewById(R.id.txtvMiasmGradeAntiPsoric);
            holder.txtvMiasmAntiSycotic = (TextView) convertView.findViewById(R.id.txtvMiasmAntiSycotic);
            holder.txtvMiasmGradeAntiSycotic = (TextView) convertView.findViewById(R.id.txtvMiasmGradeAntiSycotic);
            holder.txtvMiasmAntiSyphilitic = (TextView) convertView.findViewById(R.id.txtvMiasmAntiSyphilitic);
            holder.txtvMiasmGradeAntiSyphilitic = (TextView) convertView.findViewById(R.id.txtvMiasmGradeAntiSyphilitic);

            convertView.setTag(holder);
        } else {
            holder = (SearchResultItemView) convertView.getTag();
        }

        MedicineResult item = MedicineResultList.get(position);
        holder.txtvMedicineName.setText(item.MedicineName);

        // Every part sets its visibility on each bind, so a recycled row keeps nothing of the last.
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
        } else {
            holder.txtvKingdom.setVisibility(View.GONE);
        }

        holder.imgThermalChilly.setVisibility(View.GONE);
        holder.imgThermalHot.setVisibility(View.GONE);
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
            holder.txtvThermalGrade.setText("+" + item.ThermalGrade);
            holder.txtvThermalGrade.setVisibility(View.VISIBLE);
        } else {
            holder.txtvThermalGrade.setVisibility(View.GONE);
        }

        showMiasm(item, "Anti-psoric", holder.txtvMiasmAntiPsoric, holder.txtvMiasmGradeAntiPsoric);
        showMiasm(item, "Anti-sycotic", holder.txtvMiasmAntiSycotic, holder.txtvMiasmGradeAntiSycotic);
        showMiasm(item, "Anti-syphilitic", holder.txtvMiasmAntiSyphilitic, holder.txtvMiasmGradeAntiSyphilitic);

        // The rating bar appears only for BookId 1.
        if (item.BookId == 1) {
            holder.rtngSymptomRating.setVisibility(View.VISIBLE);
            holder.rtngSymptomRating.setRating(item.Rating);
        } else {
            holder.rtngSymptomRating.setVisibility(View.GONE);
        }

        holder.txtvLocationName.setText(item.LocationName);
        holder.txtvDiagnosisName.setText(item.DiagnosisName);
        holder.txtvBookName.setText(item.BookName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.txtvSymptom.setText(Html.fromHtml(item.Symptom, Html.FROM_HTML_MODE_LEGACY));
        else
            holder.txtvSymptom.setText(Html.fromHtml(item.Symptom));

        return convertView;
    }

    /**
     * Shows a miasm's label and "+grade" when the record has that miasm, else hides both.
     */
    private void showMiasm(MedicineResult item, String miasm, TextView label, TextView grade) {
        if (item.Miasm.containsKey(miasm)) {
            grade.setText("+" + item.Miasm.get(miasm));
            label.setVisibility(View.VISIBLE);
            grade.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
            grade.setVisibility(View.GONE);
        }
    }
}
