/*
 * Holds view references for search result rows. PrescribeSaveListAdapter also fills the kingdom,
 * thermal and miasm fields for its medicine info popup. The fields are package-private, so only
 * classes in this package can set them.
 */
package in.syderia.cliniq.Class;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class SearchResultItemView {

 TextView txtvBookName;
 TextView txtvMedicineName;
 TextView txtvDiagnosisName;
 TextView txtvLocationName;
 TextView txtvSymptom;
 RatingBar rtngSymptomRating;
 ImageView imgThermalChilly;
 ImageView imgThermalHot;
 TextView txtvKingdom;
 TextView txtvThermalGrade;

 TextView txtvMiasmAntiPsoric;
 TextView txtvMiasmAntiSycotic;
 TextView txtvMiasmAntiSyphilitic;

 TextView txtvMiasmGradeAntiPsoric;
 TextView txtvMiasmGradeAntiSycotic;
 TextView txtvMiasmGradeAntiSyphilitic;
}
