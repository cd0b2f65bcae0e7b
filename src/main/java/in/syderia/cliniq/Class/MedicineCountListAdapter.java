/*
 * Binds each MedicineCountResult to an inflated row that shows its symptom and count, and wires
 * the row's remove button to delete that entry by position and redraw the list.
 */
package in.syderia.cliniq.Class;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.syderia.cliniq.R;

import java.util.List;

/**
 * The symptoms of a remedy selection, each with its medicine count. A row's remove button takes
 * the symptom out of the list the adapter was given.
 */
public class MedicineCountListAdapter extends BaseAdapter {
    Context context;
    List<MedicineCountResult> ResultList;

    public MedicineCountListAdapter(List<MedicineCountResult> resultList, Context context) {
        this.context = context;
        this.ResultList = resultList;
    }

    @Override
    public int getCount() {
        return ResultList.size();
    }

    @Override
    public Object getItem(int i) {
        return ResultList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so every row after a removed one gets a new id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.medicine_count_result_item, null);
        }
        ((TextView) convertView.findViewById(R.id.txtvSymptom)).setText(ResultList.get(position).Symptom);
        ((TextView) convertView.findViewById(R.id.txtvMedicineCount)).setText(Integer.toString(ResultList.get(position).MedicineCount));
        // A new listener is set on every bind, so a reused row always removes the position it now
        // shows. After a removal, the redraw rebinds the shifted rows with their new positions.
        convertView.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
