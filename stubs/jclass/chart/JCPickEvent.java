// Stand-in for the jclass.chart chart library: the pick result sent to pick listeners.
package jclass.chart;

import java.util.EventObject;

public class JCPickEvent extends EventObject {
	private final JCDataIndex result;

	public JCPickEvent(Object source, JCDataIndex result) {
		super(source);
		this.result = result;
	}

	public JCDataIndex getPickResult() {
		return result;
	}
}
