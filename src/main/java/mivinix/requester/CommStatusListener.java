/*
 * Callbacks through which a session reports that it opened, was lost or never opened, or was
 * refused by the server.
 */
package mivinix.requester;

public interface CommStatusListener {
	void commConnected();

	void commBroken();

	void commRejected();
}
