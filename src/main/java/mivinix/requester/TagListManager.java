package mivinix.requester;

public class TagListManager extends ListManager {
	public TagListManager(Requester requester) {
		super(requester);
	}

	// key: null/"" all, "STATION:" a station's, "STATION:PRE" or "PRE" names starting with PRE
	String[] list(String key) throws RequesterException {
		return requester.request("TAGS " + (key == null ? "" : key));
	}
}
