// Stand-in for the control server that serves the trend applet's data (tags, profile, locale, history).
package dataserver;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

// Lines: HELLO <id> -> OK|REJECTED; then PROFILE, LOCALE, STATIONS, TAGS <key>, TAG <key>,
// STATUS <id>..., HIST <id> <from> <to> -> "OK f|f|...", "NONE" or "ERR <text>".
public class DataServer {
	private static final String[] PROFILE = { "stationNames", "changeFontName", "changeFontSize", "fontName", "fontSize",
			"labelTagDesc", "legendVertical" };
	private ServerSocket server;
	private String sessionId;
	private Map<String, String> cfg = new HashMap<String, String>();
	private List<String[]> tags = new ArrayList<String[]>();
	private Vector<Socket> open = new Vector<Socket>();

	public static void main(String[] args) throws IOException {
		DataServer s = new DataServer(Integer.parseInt(args[0]), args[1],
				new File(args.length > 2 ? args[2] : "stubs/dataserver/tags.txt"));
		System.out.println("DataServer on port " + s.getPort());
		s.accept();
	}

	public DataServer(int port, String sessionId, File dataFile) throws IOException {
		this.sessionId = sessionId;
		for (String l : Files.readAllLines(dataFile.toPath())) {
			int eq = l.indexOf('=');
			if (l.trim().startsWith("#") || eq < 0)
				continue;
			String k = l.substring(0, eq).trim(), v = l.substring(eq + 1).trim();
			if (k.equals("tag"))
				tags.add(v.split("\\|", -1));
			else
				cfg.put(k, v);
		}
		server = new ServerSocket(port);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this::accept);
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket s : open.toArray(new Socket[0]))
			close(s);
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				open.add(s);
				if (server.isClosed())
					close(s);
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
			String l = in.readLine();
			if (!("HELLO " + sessionId).equals(l)) {
				out.println("REJECTED");
				return;
			}
			out.println("OK");
			while ((l = in.readLine()) != null) {
				try {
					out.println(answer(l));
				} catch (RuntimeException e) {
					out.println("ERR " + e);
				}
			}
		} catch (IOException e) {
		} finally {
			close(s);
			open.remove(s);
		}
	}

	private String answer(String line) {
		int sp = line.indexOf(' ');
		String cmd = sp < 0 ? line : line.substring(0, sp), arg = sp < 0 ? "" : line.substring(sp + 1);
		StringJoiner r = new StringJoiner("|", "OK ", "").setEmptyValue("OK");
		String[] a = arg.split(" ");
		int c = arg.indexOf(':');
		String station = c < 0 ? null : arg.substring(0, c), name = arg.substring(c + 1);
		switch (cmd) {
		case "PROFILE":
			for (String k : PROFILE)
				r.add(cfg.getOrDefault(k, "0"));
			break;
		case "LOCALE":
			r.add("" + System.currentTimeMillis()).add(cfg.getOrDefault("timeZone", "UTC"))
					.add(cfg.getOrDefault("datePattern", "dd/MM/yyyy HH:mm:ss"));
			break;
		case "STATIONS":
			for (String st : new LinkedHashSet<String>(tags.stream().map(t -> t[1]).toList()))
				r.add(st);
			break;
		case "TAGS": // [station:]prefix
			for (String[] t : tags)
				if ((station == null || t[1].equals(station)) && t[2].regionMatches(true, 0, name, 0, name.length()))
					r.add(t[2]);
			break;
		case "TAG": // [station:]name
			for (String[] t : tags)
				if ((station == null || t[1].equals(station)) && t[2].equals(name))
					return "OK " + String.join("|", t);
			return "NONE";
		case "STATUS":
			for (String id : a)
				if (!id.isEmpty())
					r.add(tag(id) != null ? "0" : "2");
			break;
		case "HIST":
			String[] t = tag(a[0]);
			if (t == null)
				return "ERR no tag " + a[0];
			hist(r, t, Long.parseLong(a[1]), Long.parseLong(a[2]));
			break;
		default:
			return "ERR unknown request";
		}
		return r.toString();
	}

	private String[] tag(String id) {
		for (String[] t : tags)
			if (t[0].equals(id))
				return t;
		return null;
	}

	// At most 1000 samples at multiples of the step: a sine between the tag's limits.
	private static void hist(StringJoiner r, String[] t, long from, long to) {
		long step = 10000;
		while (to / step - (from + step - 1) / step >= 1000)
			step += 10000;
		int id = Integer.parseInt(t[0]), format = Integer.parseInt(t[4]);
		double low = Double.parseDouble(t[5]), high = Double.parseDouble(t[6]);
		boolean word = format == 0 || format == 1 || format == 4 || format == 5;
		for (long time = (from + step - 1) / step * step; time <= to; time += step) {
			double v = low + (high - low) * (0.5 + 0.5 * Math.sin(2 * Math.PI * time / ((id + 2) * 60000.0) + id));
			r.add("" + time).add("" + (word ? Math.rint(v) : v));
		}
	}
}
