/*
 * Wraps the per-tag status codes of a STATUS reply, in request order.
 */
package mivinix.requester;

public class TagListStatus {
	private int[] status;

	TagListStatus(int[] status) {
		this.status = status;
	}

	public int[] getTagStatusList() {
		return status;
	}
}
