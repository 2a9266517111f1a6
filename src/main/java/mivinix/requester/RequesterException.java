/*
 * Signals a failed request: no session, a lost connection or a server error line.
 */
package mivinix.requester;

public class RequesterException extends Exception {
	public RequesterException(String msg) {
		super(msg);
	}
}
