/*
 * Fills a list model from a server request that runs on a new daemon thread for each start;
 * subclasses supply the request through list. A counter ties each thread to its start, so only the
 * newest start may set the model, and update repeats the last key.
 */
package mivinix.requester;

import java.util.Arrays;
import java.util.Vector;

import mivinix.ui.StringDataModel;

public abstract class ListManager {
	Requester requester;
	private StringDataModel model;
	private String key;
	private int started;

	ListManager(Requester requester) {
		this.requester = requester;
	}

	abstract String[] list(String key) throws RequesterException;

	public void setModel(StringDataModel model) {
		this.model = model;
	}

	public void start() {
		start(null);
	}

	public synchronized void start(final String key) {
		this.key = key;
		// n is this start's number; a slower, earlier thread sees that started has moved on and
		// drops its result.
		final int n = ++started;
		Thread t = new Thread() {
			public void run() {
				try {
					Vector<String> items = new Vector<String>(Arrays.asList(list(key)));
					// only the latest start fills the model
					synchronized (ListManager.this) {
						if (n != started || model == null)
							return;
					}
					model.setItems(items);
				} catch (RequesterException e) {
					// A failed request leaves the model as it was.
					System.out.println("list " + key + ": " + e.getMessage());
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void update() {
		start(key);
	}
}
