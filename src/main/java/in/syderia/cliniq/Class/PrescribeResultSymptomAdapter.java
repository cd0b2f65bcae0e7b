/*
 * Lists MedicineResult rows, each showing where a symptom was found (book name, location and
 * diagnosis) and the symptom text parsed as HTML. Rows reuse the search result layout and its
 * SearchResultItemView holder. The layout's medicine, thermal, kingdom and miasm views are hidden,
 * so only the source and symptom parts show.
 */
package in.syderia.cliniq.Class;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.syderia.cliniq.R;

import java.util.List;

public class PrescribeResultSymptomAdapter extends BaseAdapter {

    Context context;
    /**
     * Used as given, with no copy; each row position indexes it directly.
     */
    List<MedicineResult> MedicineResultList;

    public PrescribeResultSymptomAdapter(List<MedicineResult> medicineResultList, Context ctx) {
        this.context=ctx;
        MedicineResultList=medicineResultList;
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
        // Ids are just positions, so they stay valid only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchResultItemView holder;

        if(convertView == null) {
            holder = new SearchResultItemView();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; recycled rows skip this and reuse the holder stored in
            // the tag below.
            convertView = layoutInflater.inflate(R.layout.search_result_item_view, null);

            holder.txtvMedicineName = convertView.findViewById(R.id.txtvMedicineName);
            holder.imgThermalChilly = convertView.findViewById(R.id.imgThermalChilly);
            holder.imgThermalHot = convertView.findViewById(R.id.imgThermalHot);
            holder.txtvKingdom = convertView.findViewById(R.id.txtvKingdom);
            holder.txtvThermalGrade = convertView.findViewById(R.id.txtvThermalGrade);
            holder.rtngSymptomRating = convertView.findViewById(R.id.rtngSymptomRating);
            holder.txtvBookName = convertView.findViewById(R.id.txtvBookName);
            holder.txtvLocationName = convertView.findViewById(R.id.txtvLocationName);
            holder.txtvDiagnosisName = convertView.findViewById(R.id.txtvDiagnosisName);
            holder.txtvSymptom = convertView.findViewById(R.id.txtvSymptom);

            holder.txtvMiasmAntiPsoric = convertView.findViewById(R.id.txtvMiasmAntiPsoric);
            holder.txtvMiasmGradeAntiPsoric = convertView.findViewById(R.id.txtvMiasmGradeAntiPsoric);
            holder.txtvMiasmAntiSycotic = convertView.findViewById(R.id.txtvMiasmAntiSycotic);
            holder.txtvMiasmGradeAntiSycotic = convertView.findViewById(R.id.txtvMiasmGradeAntiSycotic);
            holder.txtvMiasmAntiSyphilitic = convertView.findViewById(R.id.txtvMiasmAntiSyphilitic);
            holder.txtvMiasmGradeAntiSyphilitic = convertView.findViewById(R.id.txtvMiasmGradeAntiSyphilitic);

            convertView.setTag(holder);

        }else{
            holder = (SearchResultItemView) convertView.getTag();
        }

        // These views belong to the shared search result layout but hold medicine details not
        // shown here. They are hidden on every bind, for both new and recycled rows, so none can
        // reappear.
        holder.txtvMedicineName.setVisibility(View.GONE);
        holder.imgThermalChilly.setVisibility(View.GONE);
        holder.imgThermalHot.setVisibility(View.GONE);
        holder.txtvKingdom.setVisibility(View.GONE);
        holder.txtvThermalGrade.setVisibility(View.GONE);
        holder.txtvMiasmGradeAntiSyphilitic.setVisibility(View.GONE);
        holder.txtvMiasmAntiSyphilitic.setVisibility(View.GONE);
        holder.txtvMiasmGradeAntiSycotic.setVisibility(View.GONE);
        holder.txtvMiasmAntiSycotic.setVisibility(View.GONE);
        holder.txtvMiasmGradeAntiPsoric.setVisibility(View.GONE);
        holder.txtvMiasmAntiPsoric.setVisibility(View.GONE);

        // The star rating shows only for results whose BookId is 1, using that result's Rating;
        // other books hide it. Both branches set visibility because rows are recycled.
        if (MedicineResultList.get(position).BookId == 1) {
            holder.rtngSymptomRating.setVisibility(View.VISIBLE);
            holder.rtngSymptomRating.setRating(MedicineResultList.get(position).Rating);
        } else {
            holder.rtngSymptomRating.setVisibility(View.GONE);
        }

        holder.txtvLocationName.setText(MedicineResultList.get(position).LocationName);
        holder.txtvDiagnosisName.setText(MedicineResultList.get(position).DiagnosisName);
        holder.txtvBookName.setText(MedicineResultList.get(position).BookName);

        // From API 24 (N) on, the flag-taking fromHtml is called with legacy mode, which keeps the
        // older parsing. Earlier versions only have the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.txtvSymptom.setText(Html.fromHtml(MedicineResultList.get(position).Symptom,Html.FROM_HTML_MODE_LEGACY));
        else
            holder.txtvSymptom.setText(Html.fromHtml(MedicineResultList.get(position).Symptom));

        return  convertView;
    }
}
