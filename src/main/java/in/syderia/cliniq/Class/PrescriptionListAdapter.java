/*
 * Binds a list of Prescription records to a list view, one row per record showing the patient
 * name, creation date and description. Rows are recycled through a PrescriptionItemView holder
 * kept in the view's tag, so the child views are looked up only when a row is first inflated.
 */
package in.syderia.cliniq.Class;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.syderia.cliniq.R;

import java.util.List;

public class PrescriptionListAdapter extends BaseAdapter {
    Context context;
    List<Prescription> ResultList;

    /**
     * The caller's list is kept by reference, so later edits to it show once the adapter is
     * notified.
     */
    public PrescriptionListAdapter(List<Prescription> resultList, Context context) {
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
        // The id is just the position, so it changes whenever items are inserted or removed ahead
        // of a row.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PrescriptionItemView holder;
        if (convertView == null) {
            holder = new PrescriptionItemView();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.prescription_item_view, null);
            holder.txtvPatientName = convertView.findViewById(R.id.txtvPatientName);
            holder.txtvDescription = convertView.findViewById(R.id.txtvDescription);
            holder.txtvCreatedDate = convertView.findViewById(R.id.txtvCreateDate);
            convertView.setTag(holder);
        } else {
            holder = (PrescriptionItemView) convertView.getTag();
        }
        // All three fields are set on every bind, so a recycled row never shows the previous
        // record's text.
        holder.txtvPatientName.setText(ResultList.get(position).PatientName);
        holder.txtvCreatedDate.setText(ResultList.get(position).CreatedDate);
        holder.txtvDescription.setText(ResultList.get(position).Description);
        return convertView;
    }
}
