/*
 * Runs one session at a time with the data server over a socket, where each request is one line
 * out and one reply line back. start replaces any earlier session with a new Conn thread, which
 * connects, sends HELLO with the session id and reports the outcome to the listener; after OK, a
 * reader thread queues every reply line. Requests from any thread are serialized on the reply
 * queue, so each caller takes the reply to its own line. A session's status reaches the listener
 * only while its Conn is still the current one.
 */
package mivinix.requester;

import java.applet.Applet;
import java.io.*;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

// Client of the data server: one text line per request and per reply (see stubs/dataserver).
public class Requester {
	/**
	 * This is a distinct instance, compared by identity in Conn.request, so a server line reading
	 * END is never mistaken for the close marker.
	 */
	private static final String END = new String("END");
	private String host;
	private CommStatusListener listener;
	private Conn conn;
	private TagManager tagManager = new TagManager(this);

	public Requester(URL documentBase) {
		// A null document base, or one with no host, falls back to localhost.
		host = documentBase == null ? null : documentBase.getHost();
		if (host == null || host.equals(""))
			host = "localhost";
	}

	public synchronized void start(Applet applet, int port, String sessionId, CommStatusListener l) {
		// Stopping first closes any earlier session. That Conn then no longer matches conn, so
		// listenerOf keeps its late status calls from reaching the new listener.
		stop();
		listener = l;
		conn = new Conn(port, sessionId);
		conn.start();
	}

	public synchronized void removeCommStatusListener(CommStatusListener l) {
		if (listener == l)
			listener = null;
	}

	public synchronized void stop() {
		if (conn != null)
			conn.close();
		conn = null;
	}

	public synchronized void destroy() {
		stop();
		listener = null;
	}

	/**
	 * Sends the first n ids on one STATUS line and expects at least n integer fields back, each
	 * the status of the id at the same position.
	 */
	public TagListStatus getTagListStatus(int[] ids, int n) throws RequesterException {
		StringBuilder b = new StringBuilder("STATUS");
		for (int i = 0; i < n; i++)
			b.append(' ').append(ids[i]);
		String[] f = request(b.toString());
		int[] status = new int[n];
		for (int i = 0; i < n; i++)
			status[i] = Integer.parseInt(f[i]);
		return new TagListStatus(status);
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	public void sendQuery(GetTrendProfileQuery q) throws RequesterException {
		q.set(request("PROFILE"));
	}

	public ServerLocale getServerLocale() throws RequesterException {
		long t0 = System.currentTimeMillis();
		String[] f = request("LOCALE");
		// The server clock is taken as read at the midpoint of the round trip. With t0 1000, the
		// reply at 1200 and server time 900, local is 1100 and the stored difference is 200 ms.
		long local = (t0 + System.currentTimeMillis()) / 2;
		return new ServerLocale(local - Long.parseLong(f[0]), TimeZone.getTimeZone(f[1]), f[2]);
	}

	public double[][] getHistory(int tagId, long from, long to) throws RequesterException {
		String[] f = request("HIST " + tagId + " " + from + " " + to);
		// Reply fields alternate time and value, and an odd trailing field is ignored:
		// 10|1.5|20|2.5 gives {{10,20},{1.5,2.5}}.
		double[][] d = new double[2][f.length / 2];
		for (int i = 0; i < f.length / 2; i++) {
			d[0][i] = Long.parseLong(f[2 * i]);
			d[1][i] = Double.parseDouble(f[2 * i + 1]);
		}
		return d;
	}

	// the reply's fields; null for NONE
	String[] request(String line) throws RequesterException {
		Conn c;
		synchronized (this) {
			c = conn;
		}
		// conn is read under the lock, but the request runs outside it, so a long wait for a reply
		// never blocks start, stop or listenerOf.
		if (c == null)
			throw new RequesterException("no session");
		return c.request(line);
	}

	private synchronized CommStatusListener listenerOf(Conn c) {
		// A replaced or destroyed Conn gets null, so its status is dropped.
		return c == conn ? listener : null;
	}

	// One session: its thread connects and says HELLO, then a reader thread queues the replies.
	private class Conn extends Thread {
		private int port;
		private String sessionId;
		private Socket socket;
		private Writer out;
		/**
		 * ready is set only after HELLO got OK, and dead is set once close has run; request
		 * threads read both without the Conn lock.
		 */
		private volatile boolean ready, dead;
		private LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();

		Conn(int port, String sessionId) {
			this.port = port;
			this.sessionId = sessionId;
			setDaemon(true);
		}

		public void run() {
			String r = null;
			BufferedReader in = null;
			try {
				Socket s = new Socket(host, port);
				// The socket is published under the lock, so a close racing with the connect
				// either closes it itself or has set dead and gets it closed here.
				synchronized (this) {
					socket = s;
					if (dead)
						s.close();
				}
				in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				send("HELLO " + sessionId);
				r = in.readLine();
			} catch (IOException e) {
			}
			// The handshake succeeds only on exactly OK. REJECTED is reported as a refusal; any
			// other reply, an end of stream or an IO error is reported as a break.
			if (!"OK".equals(r)) {
				close();
				CommStatusListener l = listenerOf(this);
				if (l != null) {
					if ("REJECTED".equals(r))
						l.commRejected();
					else
						l.commBroken();
				}
				return;
			}
			final BufferedReader reader = in;
			Thread t = new Thread() {
				public void run() {
					try {
						for (String line; (line = reader.readLine()) != null;)
							replies.put(line);
					} catch (Exception e) {
					}
					// This runs once the stream ends or fails. The END that close queues wakes a
					// request that is waiting for a reply.
					close();
					CommStatusListener l = listenerOf(Conn.this);
					if (l != null)
						l.commBroken();
				}
			};
			t.setDaemon(true);
			// ready is set before the reader starts and before commConnected, so the listener may
			// send requests at once.
			ready = true;
			t.start();
			// not on the reader thread: the listener may send requests
			CommStatusListener l = listenerOf(this);
			if (l != null)
				l.commConnected();
		}

		private void send(String line) throws IOException {
			out.write(line + "\n");
			out.flush();
		}

		synchronized void close() {
			dead = true;
			// Each call queues one END, which wakes one waiting request; later requests see dead
			// and fail before sending.
			replies.offer(END);
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}

		String[] request(String line) throws RequesterException {
			String r = null;
			// Holding the replies lock across send and take keeps each reply paired with its own
			// request.
			synchronized (replies) {
				if (!ready || dead)
					throw new RequesterException("not connected");
				try {
					send(line);
				} catch (IOException e) {
					throw new RequesterException("connection lost");
				}
				// an interrupt must not leave this reply to the next request
				boolean interrupted = false;
				while (r == null)
					try {
						r = replies.take();
					} catch (InterruptedException e) {
						interrupted = true;
					}
				if (interrupted)
					Thread.currentThread().interrupt();
			}
			if (r == END)
				throw new RequesterException("connection lost");
			if (r.equals("NONE"))
				return null;
			if (r.equals("OK"))
				return new String[0];
			// Splitting with limit -1 keeps empty trailing fields: "OK a||" gives three fields.
			if (r.startsWith("OK "))
				return r.substring(3).split("\\|", -1);
			// Any other line, such as an error text from the server, becomes the exception
			// message.
			throw new RequesterException(r);
		}
	}
}
