/*
 * Factory that maps integer action ids to ControlAction objects for the trend menus. Each action
 * keeps the TrendActions that created it and reads its trendManager field only when fired. The
 * manager given to the package constructor is therefore what every forwarding action drives, while
 * the public no-argument constructor leaves that field null. Most actions forward straight to a
 * TrendManager method; the grid and orientation actions change the manager's customizer
 * themselves.
 */
package mivinix.trend;

import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Hashtable;

import mivinix.ui.ControlAction;

public class TrendActions {
	/**
	 * Set only by the package constructor and shared by every action this instance creates.
	 */
	TrendManager trendManager;

	public static final int ACT_TAGACTION = 1;
	public static final int ACT_TIMEACTION = 2;
	public static final int ACT_SETGRIDACTION = 3;
	public static final int ACT_ORIENTACTION = 4;
	public static final int ACT_ZOOMACTION = 5;
	public static final int ACT_PRINTACTION = 6;
	public static final int ACT_GRIDACTION = 7;
	public static final int ACT_COMPSACTION = 8;
	public static final int ACT_EXPORTACTION = 9;
	/**
	 * The help id starts at 20, apart from the menu ids 1 to 9.
	 */
	public static final int ACT_HELPABOUT = 20;


	public TrendActions() { }


	TrendActions(TrendManager trendManager) {
		this.trendManager = trendManager;
	}


	/**
	 * Creates the control action for the given action id.
	 */
	public ControlAction getAction(final int action, final String name) {
		// Ids 1 to 9 and 20 each get their own action class, constructed with this instance and
		// the given command name.
		switch (action) {

// = menu actions =================================

		case ACT_TAGACTION:
			return new TagAction(this, name);

		case ACT_TIMEACTION:
			return new TimeAction(this, name);

		case ACT_SETGRIDACTION:
			return new SetGridAction(this, name);

		case ACT_ORIENTACTION:
			return new OrientationAction(this, name);

		case ACT_ZOOMACTION:
			return new ZoomAction(this, name);

		case ACT_GRIDACTION:
			return new GridAction(this, name);

		case ACT_COMPSACTION:
			return new CompressAction(this, name);

		case ACT_EXPORTACTION:
			return new ExportAction(this, name);

		case ACT_PRINTACTION:
			return new PrintAction(this, name);

// = help actions =================================
		case ACT_HELPABOUT:
			return new HelpAboutAction(this, name);
// ================================================

		default:
			// Any unlisted id, such as 0 or 10, gets a no-op action named "default", so callers
			// never receive null.
			return new ControlAction("default") {
					public void actionPerformed(final ActionEvent ae) {}
				};
		}
	}

	public static class TagAction extends ControlAction {
		private final TrendActions trendActions;


		public TagAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
		}


		public void actionPerformed(final ActionEvent ae) {
			// The manager receives the event itself and does all the work.
			trendActions.trendManager.setupTag_action(ae);
		}
	}


	public static class GridAction extends ControlAction {
		private final TrendActions trendActions;


		public GridAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
		}


		/**
		 * Left empty because the grid toggle is driven by item events, not action events.
		 */
		public void actionPerformed(final ActionEvent ae) {
		}


		public void itemStateChanged(final ItemEvent ie) {
			TrendCustomizer customizer = trendActions.trendManager.getCustomizer();
			// Flips the customizer's flag without reading the event's selected state, so the grid
			// stays in step with the checkbox only if every item event means exactly one toggle.
			customizer.setGrid(!customizer.isGrid());
		}
	}


	public static class SetGridAction extends ControlAction {
		private final TrendActions trendActions;


		public SetGridAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
		}


		public void actionPerformed(final ActionEvent ae) {
			// Unlike the tag and time actions, no event is passed to the manager.
			trendActions.trendManager.setupGrid_action();
		}
	}


	public static class TimeAction extends ControlAction {
		private final TrendActions trendActions;


		public TimeAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
		}


		public void actionPerformed(final ActionEvent ae) {
			trendActions.trendManager.time_action(ae);
		}
	}


	public static class OrientationAction extends ControlAction {
		/**
		 * The axis orientation the next click will apply; it starts true.
		 */
		private boolean orientation;
		private final TrendActions trendActions;


		public OrientationAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
			orientation = true;
		}


		public void actionPerformed(final ActionEvent ae) {
			// Applies the current value, then flips it. The first click applies true and disables
			// Tag and Time, the second applies false and enables them again, and so on
			// alternately.
			trendActions.trendManager.getCustomizer().setAxesOrientation(orientation);
			orientation = !orientation;

			Hashtable menuCmd = trendActions.trendManager.getMenuCmd();
			// The manager's menu table must hold ControlAction entries under the keys "Tag" and
			// "Time".
			ControlAction act1 = (ControlAction) menuCmd.get("Tag");
			ControlAction act2 = (ControlAction) menuCmd.get("Time");
			act1.setEnabled(orientation);
			act2.setEnabled(orientation);
		}
	}


	public static class ZoomAction extends ControlAction {
		private final TrendActions trendActions;


		public ZoomAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
		}


		public void actionPerformed(final ActionEvent ae) {
		}
	}


	public static class ExportAction extends ControlAction {
		private final TrendActions trendActions;


		public ExportAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
		}


		public void actionPerformed(final ActionEvent ae) {
			// The event goes to the manager so it can see which command triggered the export.
			trendActions.trendManager.export_action(ae);
		}
	}


	public static class PrintAction extends ControlAction {
		private final TrendActions trendActions;


		public PrintAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
		}


		public void actionPerformed(final ActionEvent ae) {
			// Printing needs no event data, so only the call is forwarded.
			trendActions.trendManager.print_action();
		}
	}


	public static class CompressAction extends ControlAction {
		private final TrendActions trendActions;


		public CompressAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
		}


		public void actionPerformed(final ActionEvent ae) {
		}


		public void itemStateChanged(final ItemEvent ie) {
			CheckboxMenuItem source = (CheckboxMenuItem) ie.getSource();
		}
	}


  // = help actions =====================================


	public static class HelpAboutAction extends ControlAction {
		private final TrendActions trendActions;


		public HelpAboutAction(final TrendActions trendActions, final String command) {
			super(command);
			this.trendActions = trendActions;
		}


		public void actionPerformed(final ActionEvent ae) {
			// Forwarded with the event like the tag, time and export actions.
			trendActions.trendManager.helpAbout_action(ae);
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}
}
