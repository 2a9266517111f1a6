// Stand-in for the jclass.chart chart library: the modifiers (0 none, 1 shift, 2 ctrl, 4 meta, 8 alt) under which a mouse move picks.
package jclass.chart;

public class EventTrigger {
	final int modifiers;

	public EventTrigger(int modifiers, int action) {
		this.modifiers = modifiers;
	}
}
