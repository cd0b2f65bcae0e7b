package in.syderia.cliniq.Class;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the views of one medicine group row of PrescribeResultListAdapter and
 * PrescribeSaveListAdapter.
 */
class PrescribeItemView {

    LinearLayout lytGroupContainer;
    TextView txtvMedicine;
    TextView txtvSymptomCount;
    ImageButton btnMedicineInfo;
    CheckBox chkbxMedicine;
    ImageButton btnDelete;
}
