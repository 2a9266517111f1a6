package mivinix.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Fires its action listeners after each period on one daemon thread. The thread is created on the
 * first start and then sleeps while stopped. start, stop and destroy change a generation counter
 * under the lock and wake the thread, so a period already being waited out is abandoned and timing
 * restarts. Listeners run outside the lock, so they may call stop or start. A one-shot timer
 * clears running after its single tick.
 */
public class ZTimer implements Runnable {
	private int period;
	private boolean repeats, running, destroyed;
	private int generation; // changes on start/stop/destroy: a pending tick of an older one is dropped
	private Thread thread;
	private Vector<ActionListener> listeners = new Vector<>();

	public ZTimer(int periodMs, boolean repeats) {
		period = periodMs;
		this.repeats = repeats;
	}

	public void addActionListener(ActionListener l) {
		// A listener added twice is still called only once per tick.
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.removeElement(l);
	}

	public synchronized void start() {
		if (running || destroyed)
			return;
		running = true;
		generation++;
		// The thread is reused across stop and start. Only the first start creates it.
		if (thread == null) {
			thread = new Thread(this, "ZTimer");
			thread.setDaemon(true);
			thread.start();
		}
		// Wakes the thread from its idle wait or its period wait.
		notifyAll();
	}

	public synchronized void stop() {
		running = false;
		generation++;
		notifyAll();
	}

	public synchronized void destroy() {
		destroyed = true;
		stop();
		// destroyed is set first, so the woken thread returns instead of waiting again.
		listeners.removeAllElements();
	}

	public void run() {
		while (true) {
			synchronized (this) {
				try {
					// a period <= 0 never fires
					while (!destroyed && (!running || period <= 0))
						wait();
					if (destroyed)
						return;
					int gen = generation;
					long due = System.currentTimeMillis() + period;
					// The remaining time is recomputed after each wake. Woken at 400 ms of a 1000
					// ms period, the thread waits 600 ms more. A generation change ends the wait
					// early.
					for (long left = period; left > 0 && gen == generation; left = due - System.currentTimeMillis())
						wait(left);
					if (gen != generation)
						continue;
					if (!repeats)
						running = false;
				} catch (InterruptedException e) {
					return;
				}
			}
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "timer");
			// A snapshot, so listeners can add or remove listeners while they are being called.
			Object[] ls = listeners.toArray();
			for (Object l : ls)
				((ActionListener) l).actionPerformed(e);
		}
	}
}
