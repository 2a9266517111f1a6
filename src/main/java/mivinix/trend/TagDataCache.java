package mivinix.trend;

import java.util.Map;
import java.util.TreeMap;

import mivinix.requester.Requester;
import mivinix.requester.RequesterException;

/**
 * One tag's samples as read from the server, kept for the next window. [lo, hi] is the span
 * already asked for; only what lies outside it is requested.
 */
class TagDataCache {
	// hours: the longest span asked of the server in one request
	static int MAX_REQ_PERIOD = 24;
	static final int MAX_SAMPLES = 200000;
	// local clock minus server clock: time past the server's clock never counts as covered
	long timeDifferences;
	final Requester requester;
	final int tagId;
	private final TreeMap<Long, Double> data = new TreeMap<>();
	private long lo = 1, hi = 0;

	TagDataCache(Requester requester, int tagId) {
		this.requester = requester;
		this.tagId = tagId;
	}

	synchronized double[][] getData(long from, long to) throws RequesterException {
		// a few seconds of slack: the server may still be storing its newest samples
		long now = System.currentTimeMillis() - timeDifferences - 2000;
		if (from > hi || to < lo) {
			fetch(from, to);
			lo = from;
			hi = Math.max(from, Math.min(to, now));
		} else {
			if (from < lo) {
				fetch(from, lo);
				lo = from;
			}
			if (to > hi) {
				fetch(hi, to);
				hi = Math.max(hi, Math.min(to, now));
			}
		}
		if (data.size() > MAX_SAMPLES) {
			long span = to - from;
			lo = Math.max(lo, from - span);
			hi = Math.min(hi, to + span);
			data.headMap(lo).clear();
			data.tailMap(hi, false).clear();
		}
		Map<Long, Double> m = data.subMap(from, true, to, true);
		double[][] r = new double[2][m.size()];
		int i = 0;
		for (Map.Entry<Long, Double> e : m.entrySet()) {
			r[0][i] = e.getKey();
			r[1][i++] = e.getValue();
		}
		return r;
	}

	private void fetch(long a, long b) throws RequesterException {
		long max = MAX_REQ_PERIOD * 3600000L;
		for (long t = a; t < b;) {
			long e = Math.min(b, t + max);
			double[][] d = requester.getHistory(tagId, t, e);
			int n = d[0].length;
			for (int i = 0; i < n; i++)
				data.put((long) d[0][i], d[1][i]);
			// The server bounds the samples per reply: one that ends early goes on from its last
			// sample; a reply that brings nothing past t ends the chunk.
			long last = n > 0 ? (long) d[0][n - 1] : t;
			t = last > t && last < e ? last : e;
		}
	}
}
