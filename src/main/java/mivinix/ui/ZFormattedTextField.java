/*
 * Text field that limits how many characters the user can type, counting any selection as replaced
 * by the typed key.
 */
package mivinix.ui;

import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ZFormattedTextField extends TextField {

	int maxLength = Integer.MAX_VALUE;

	public ZFormattedTextField() {
		addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				// Example: limit 5 with "abcde" and two characters selected gives 5 - 2 = 3, so
				// the key is allowed. Control keys and DEL always pass, so editing still works at
				// the limit.
				if (c >= ' ' && c != 127 && c != KeyEvent.CHAR_UNDEFINED
						&& getText().length() - getSelectionEnd() + getSelectionStart() >= maxLength)
					e.consume();
			}
		});
	}

	// Only type 0 (any text) is used.
	public void setType(int type) {
	}

	public void setMaxLength(int max, int columns) {
		maxLength = max;
		setColumns(columns);
	}
}
