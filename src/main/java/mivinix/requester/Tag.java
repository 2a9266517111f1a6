/*
 * One tag's attributes, parsed from the fields of a TAG reply; the getters only return the stored
 * values.
 */
package mivinix.requester;

public class Tag {
	private int id, format;
	private String name, description;
	private double low, high;

	// f: id|station|name|description|format|low|high
	Tag(String[] f) {
		// Field 1, the station, is skipped. At least seven fields are needed, and a non-numeric
		// id, format or limit throws NumberFormatException.
		id = Integer.parseInt(f[0]);
		name = f[2];
		description = f[3];
		format = Integer.parseInt(f[4]);
		low = Double.parseDouble(f[5]);
		high = Double.parseDouble(f[6]);
	}

	public int getId() {
		return id;
	}

	public String getDescription() throws RequesterException {
		return description;
	}

	public String getNameWithNoStn() throws RequesterException {
		return name;
	}

	public double getLowLimit() throws RequesterException {
		return low;
	}

	public double getHighLimit() throws RequesterException {
		return high;
	}

	public int getFormat() throws RequesterException {
		return format;
	}
}
