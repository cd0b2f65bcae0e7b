package in.syderia.cliniq.Class;

import java.util.HashMap;

/**
 * One symptom record of a search or a symptom detail. Miasm maps a miasm name to its grade.
 */
public class MedicineResult
{
    public String Symptom;
    public String DiagnosisName;
    public String LocationName;
    public String BookName;
    public String MedicineName;
    public String Thermal;
    public String ThermalGrade;
    public String Kingdom;
    public int BookId;
    public int Rating;
    public int SymptomId;
    public HashMap<String, String> Miasm;
}
