package mivinix.ui;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.FlowLayout;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.StringTokenizer;

import mivinix.util.ResourceHandler;

/**
 * An applet has no Frame menu bar: one Button per menu, each opening its PopupMenu. The topic's
 * text lays it out as "Menu:item,item;Menu:item"; labels are the names' resource texts.
 */
public class AbstractAppletMenuBar extends Panel {
	private Hashtable<String, CheckboxMenuItem> checkItems = new Hashtable<String, CheckboxMenuItem>();

	public AbstractAppletMenuBar(ResourceHandler rh, String topic, Hashtable commands) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 2));
		// its own colours: the trend panel it sits on is grey on grey
		setBackground(SystemColor.control);
		setForeground(SystemColor.controlText);
		StringTokenizer menus = new StringTokenizer(rh.getResourceString(topic), ";");
		while (menus.hasMoreTokens()) {
			String menu = menus.nextToken();
			int colon = menu.indexOf(':');
			Button button = new Button(rh.getResourceString(menu.substring(0, colon < 0 ? menu.length() : colon).trim()));
			Popup popup = new Popup();
			StringTokenizer items = new StringTokenizer(colon < 0 ? "" : menu.substring(colon + 1), ",");
			while (items.hasMoreTokens()) {
				String name = items.nextToken().trim();
				boolean check = name.startsWith("!");
				Object action = commands.get(name);
				if (action == null && check)
					action = commands.get(name.substring(1));
				MenuItem item;
				if (check) {
					CheckboxMenuItem ci = new CheckboxMenuItem(rh.getResourceString(name));
					checkItems.put(name, ci);
					if (action != null)
						ci.addItemListener((ControlAction) action);
					item = ci;
				} else {
					item = new MenuItem(rh.getResourceString(name));
					if (action != null)
						item.addActionListener((ControlAction) action);
				}
				if (action == null)
					item.setEnabled(false);
				else
					((ControlAction) action).bind(item);
				popup.add(item);
			}
			button.add(popup);
			button.addActionListener(popup);
			add(button);
		}
	}

	public void setState(String item, boolean state) {
		CheckboxMenuItem ci = checkItems.get(item);
		if (ci != null)
			ci.setState(state);
	}

	// The button's menu; found from outside among the button's action listeners.
	private static class Popup extends PopupMenu implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Button b = (Button) e.getSource();
			show(b, 0, b.getHeight());
		}
	}
}
