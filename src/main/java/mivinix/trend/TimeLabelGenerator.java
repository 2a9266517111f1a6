package mivinix.trend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jclass.chart.JCLabelGenerator;

/**
 * Time axis labels: the x value (ms) in the given zone with the given pattern.
 */
class TimeLabelGenerator implements JCLabelGenerator {
	private final SimpleDateFormat format;

	TimeLabelGenerator(TimeZone zone, String pattern) {
		format = new SimpleDateFormat(pattern);
		format.setTimeZone(zone);
	}

	// SimpleDateFormat is not thread-safe: painting and picking may run on other threads
	public synchronized Object makeLabel(double value, int precision) {
		return format.format(new Date((long) value));
	}
}
