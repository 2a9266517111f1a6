package mivinix.ui;

// The object a dialog edits.
public interface DialogInterObject {
	void setValue(Object value);

	Object getValue();
}
