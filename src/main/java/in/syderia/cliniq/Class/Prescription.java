/*
 * A plain record of a saved prescription's header fields, set directly.
 */
package in.syderia.cliniq.Class;

public class Prescription
{
    public int PrescriptionId;
    public String PatientName;
	public String Description;
    public String CreatedDate;
    public String DataSource;
}
