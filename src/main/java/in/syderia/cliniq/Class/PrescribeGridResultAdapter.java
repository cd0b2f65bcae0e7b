/*
 * Flattens a medicine list and a symptom list into one RecyclerView sequence of cells, deriving
 * both indices from the adapter position. Each bind sets the activated state, the background and
 * both text colours from whether the medicine's SymptomCovered list contains the symptom, so a
 * recycled cell never keeps its previous look.
 */
package in.syderia.cliniq.Class;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.syderia.cliniq.R;

import java.util.List;

/**
 * The medicine by symptom chart: one cell for each medicine and symptom, medicine by medicine in
 * the symptoms' order. A cell whose medicine covers its symptom is filled in the primary colour.
 */
public class PrescribeGridResultAdapter extends RecyclerView.Adapter<PrescribeGridResultAdapter.CellHolder> {

    List<PrescribeResult> ResultList;
    List<String> Symptoms;
    Context context;

    public PrescribeGridResultAdapter(List<PrescribeResult> resultList, List<String> symptoms, Context context) {
        this.ResultList = resultList;
        this.Symptoms = symptoms;
        this.context = context;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CellHolder(LayoutInflater.from(context).inflate(R.layout.prescribe_grid_result_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        // Medicine-major order: with 3 symptoms, position 4 gives medicine 4 / 3 = 1 and symptom 4
        // % 3 = 1, the second symptom of the second medicine.
        PrescribeResult medicine = ResultList.get(position / Symptoms.size());
        String symptom = Symptoms.get(position % Symptoms.size());
        boolean covered = medicine.SymptomCovered.contains(symptom);
        holder.txtvMedicine.setText(medicine.Medicine);
        holder.txtvSymptom.setText(symptom);
        // The activated state mirrors coverage, so state-based drawables in the cell layout follow
        // it as well as the colours set here.
        holder.itemView.setActivated(covered);
        holder.itemView.setBackgroundColor(covered ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.WHITE);
        holder.txtvMedicine.setTextColor(covered ? Color.WHITE : Color.BLACK);
        holder.txtvSymptom.setTextColor(covered ? Color.WHITE : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        // With no symptoms or no medicines the count is zero, so no cell is bound and the division
        // above never sees a zero.
        return ResultList.size() * Symptoms.size();
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        TextView txtvMedicine;
        TextView txtvSymptom;

        CellHolder(View itemView) {
            super(itemView);
            txtvMedicine = itemView.findViewById(R.id.txtvMedicine);
            txtvSymptom = itemView.findViewById(R.id.txtvSymptom);
        }
    }
}
