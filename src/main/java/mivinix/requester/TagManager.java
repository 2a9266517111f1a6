package mivinix.requester;

public class TagManager {
	private Requester requester;

	TagManager(Requester requester) {
		this.requester = requester;
	}

	// key "station:tag" or "tag"; null when the server has no such tag or cannot be asked
	public Tag getTag(String key) {
		try {
			String[] f = requester.request("TAG " + key);
			return f == null ? null : new Tag(f);
		} catch (RequesterException e) {
			System.out.println("getTag " + key + ": " + e.getMessage());
			return null;
		}
	}
}
