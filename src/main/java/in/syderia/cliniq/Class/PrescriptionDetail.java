/*
 * Adds a prescription's list of medicine results, which starts empty, to the header fields.
 */
package in.syderia.cliniq.Class;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionDetail extends Prescription
{
    public List<PrescribeResult> PrescribeResult = new ArrayList<>();
}
