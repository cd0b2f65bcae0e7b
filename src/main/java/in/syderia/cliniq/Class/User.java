/*
 * A plain user profile record with public fields.
 */
package in.syderia.cliniq.Class;

public class User
{
	public String Username;
	public String Email;
	public int UserId;
	/**
	 * Defaults to -1 rather than 0 until a value is assigned.
	 */
	public int UserIdDb=-1;
	public String Mobile;
	public String FirstName;
	public String LastName;
	public String PhotoUrl;
	public String DisplayName;
}
