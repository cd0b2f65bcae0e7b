package in.syderia.cliniq.Class;

/**
 * One symptom of the remedy selection list with the number of medicines the server found for it.
 */
public class MedicineCountResult
{
    public String Symptom;
    public int MedicineCount;
}
