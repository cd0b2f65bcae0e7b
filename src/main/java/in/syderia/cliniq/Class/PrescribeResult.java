package in.syderia.cliniq.Class;

import java.util.HashMap;
import java.util.List;

/**
 * One medicine of a remedy selection. The field names are read and written by Gson and org.json,
 * so they must not change.
 */
public class PrescribeResult
{
    public String Medicine;
    public int NoOfSymptomCovered;
    public String Thermal;
    public String ThermalGrade;
    public String Kingdom;
    public int Totality;
    public HashMap<String, String> Miasm;
    public List<String> SymptomCovered;
    public String DataSource;
}
