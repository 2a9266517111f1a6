/*
 * Holds what a LOCALE reply yields: the clock offset, the server's time zone and its date pattern.
 */
package mivinix.requester;

import java.util.TimeZone;

public class ServerLocale {
	private long timeDifferences;
	private TimeZone timeZone;
	private String pattern;

	ServerLocale(long timeDifferences, TimeZone timeZone, String pattern) {
		this.timeDifferences = timeDifferences;
		this.timeZone = timeZone;
		this.pattern = pattern;
	}

	// local clock minus server clock, ms
	public long getTimeDifferences() {
		return timeDifferences;
	}

	public TimeZone getTimeZone() {
		// Returns a clone, so a caller's change never reaches the stored zone.
		return (TimeZone) timeZone.clone();
	}

	public String getDateFormatPattern() {
		return pattern;
	}
}
