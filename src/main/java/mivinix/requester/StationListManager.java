/*
 * Lists stations with a STATIONS request and ignores the key.
 */
package mivinix.requester;

public class StationListManager extends ListManager {
	public StationListManager(Requester requester) {
		super(requester);
	}

	String[] list(String key) throws RequesterException {
		return requester.request("STATIONS");
	}

	/**
	 * If the profile request fails, the query keeps its default and the result is false.
	 */
	public boolean isStation() {
		GetTrendProfileQuery q = new GetTrendProfileQuery();
		try {
			requester.sendQuery(q);
		} catch (RequesterException e) {
			System.out.println("isStation: " + e.getMessage());
		}
		return q.getStationNames();
	}
}
