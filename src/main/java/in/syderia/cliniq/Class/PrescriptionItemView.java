/*
 * Holds one prescription row's three text views so PrescriptionListAdapter can reuse them.
 */
package in.syderia.cliniq.Class;

import android.widget.TextView;

class PrescriptionItemView {

    TextView txtvPatientName;
    TextView txtvDescription;
    TextView txtvCreatedDate;
}
