package mivinix.trend;

// The nominal time settings (ms), with TimeSetDialog's meanings: mode 1 = relative (ms back),
// 0 = absolute; trendTimePeriod 0 = online (no history period).
public class TimeProperties {
	public int timeMode, dateMode;
	public long startTime, startDate, trendTimePeriod, windowTimePeriod;
}
