/*
 * Holds the trend profile settings the server returns for a PROFILE request. Requester.sendQuery
 * fills the object through set, and the getters then read the parsed fields; until set runs, every
 * field keeps its Java default.
 */
package mivinix.requester;

public class GetTrendProfileQuery {
	private boolean stationNames, changeFontName, changeFontSize, legendVertical;
	private String fontName;
	private int fontSize, labelTagDesc;

	public GetTrendProfileQuery() {
	}

	// f: stationNames|changeFontName|changeFontSize|fontName|fontSize|labelTagDesc|legendVertical
	void set(String[] f) {
		// A flag is true only for the exact text "1", so "true" reads as false. Fewer than seven
		// fields throws ArrayIndexOutOfBoundsException, and a non-numeric size or label field
		// throws NumberFormatException.
		stationNames = f[0].equals("1");
		changeFontName = f[1].equals("1");
		changeFontSize = f[2].equals("1");
		fontName = f[3];
		fontSize = Integer.parseInt(f[4]);
		labelTagDesc = Integer.parseInt(f[5]);
		legendVertical = f[6].equals("1");
	}

	public boolean getStationNames() {
		return stationNames;
	}

	public boolean isChangeFontName() {
		return changeFontName;
	}

	public boolean isChangeFontSize() {
		return changeFontSize;
	}

	public String getFontName() {
		return fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getLabelTagDesc() {
		return labelTagDesc;
	}

	public boolean isLegendVertical() {
		return legendVertical;
	}
}
