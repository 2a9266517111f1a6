/*
 * Dialog for picking a station and tag and editing how that tag is drawn in a trend: line style,
 * label, color, value limits, an optional bit number and a start time. The constructor builds the
 * form, and the caller must then call init with a Requester before any events arrive, because init
 * creates the list managers and the requester that the handlers use. Selection and checkbox events
 * go through choice_Coardinator and itemStateChanged, which resolve the selected Tag with cookTag
 * and refresh the limit, bit and label fields. On OK, isValidData checks the input and stores the
 * resolved Tag in the shared tag field, and setInteractiveObject copies the field values and that
 * tag's data into the TagProperties.
 */
package mivinix.trend;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.TimeZone;
import java.util.Vector;

import mivinix.requester.Requester;
import mivinix.requester.RequesterException;
import mivinix.requester.StationListManager;
import mivinix.requester.Tag;
import mivinix.requester.TagListManager;
import mivinix.ui.ColorsPalletDialog;
import mivinix.ui.DateTimePanel;
import mivinix.ui.DialogEvent;
import mivinix.ui.DialogInterObject;
import mivinix.ui.FormattedNumberField;
import mivinix.ui.InteractiveDialog;
import mivinix.ui.ModelChoice;
import mivinix.ui.StringDataModel;
import mivinix.ui.MivinixDialog;
import mivinix.ui.ZBorderPanel;
import mivinix.ui.ZFormattedTextField;
import mivinix.ui.virtualKbd.VirtualKbdListener;
import mivinix.util.ResourceHandler;
import mivinix.util.ZMessage;
import mivinix.util.ZToolkit;

public class TagEditDialog extends InteractiveDialog implements ItemListener, WindowListener {

	/**
	 * These five fields stay null until init runs. Each init call replaces them.
	 */
	TagListManager tagListManager;
	StationListManager stationListManager;
	StringDataModel tagModel;
	StringDataModel stationModel;
	Requester requester;
	ModelChoice lineChc;
	Frame parent;
	ResourceHandler allRh, trendRh;
	TrendManager trendManager;
	/**
	 * The display texts for lineChc. The selected index is what gets stored as the line style.
	 */
	String[] lines;
	ColorsPalletDialog colorsPalletDialog = null;
	DateTimePanel startTimePanel = null;
	TrendCfg trendCfg = null;
	VirtualKbdListener virtualKbdListener = null;
	/**
	 * Set by init when the StationListManager reports stations. When it is true, tag lookups use
	 * the key "station:tag" rather than the bare tag name.
	 */
	boolean stationActive = false;
	/**
	 * The most recently resolved Tag. Both cookTag overloads and isValidData overwrite it.
	 * setInteractiveObject reads its id and limits, so it must hold the validated tag when OK is
	 * pressed.
	 */
	Tag tag;
	TimeZone serverTimeZone = null;
	long timeDifferences = 0;
	/**
	 * The reference time for start times in mode 1. There a start time is stored as trendStartTime
	 * minus an offset. For example, 10000 - 600 is stored as 9400, and init later shows 10000 -
	 * 9400 = 600 again.
	 */
	long trendStartTime = 0;
	
	/**
	 * When init loads saved properties it sets this to false. The next updateTagProperties call
	 * then only re-arms the flags, so the saved label, limits and bit are not replaced by the
	 * tag's defaults.
	 */
	boolean doUpdate = true;
	/**
	 * The first refresh that runs with doUpdate true fills the fields from the tag itself through
	 * setTagProperties. It does not look the tag up in trendCfg.
	 */
	boolean firstUpdate = true;
	
	/**
	 * Constructs a TagEditDialog dialog. This is the only constructor to use when
	 * creating this dialog object.
	 * 
	 * @param trendManager
	 *            instance of the trend manager
	 * @param frame
	 *            a Frame object to be used as the dialog's owner
	 * @param title
	 *            The dialog title
	 * @param modal
	 *            true means that the dialog will behave as modal
	 * @param properties
	 *            same as a TagProperties object
	 */
	public TagEditDialog(TrendManager trendManager, Frame frame, String title, boolean modal, DialogInterObject properties)
	{
		// The dialog is modal only when the caller asks for it and either the runtime is not Java
		// 2 or the virtual keyboard is off. With the virtual keyboard in use on Java 2, the dialog
		// is always modeless.
		super(frame, title, modal && ((!ZToolkit.isJava2()) //Java1 context -> must be modal 
																														|| !MivinixDialog.useVirtualKeyboard), (TagProperties) properties); 
		this.trendManager = trendManager;
		parent = frame;
		allRh = trendManager.getAllRh();
		trendRh = trendManager.getPrivateRh();
		trendCfg = trendManager.getTrendCfg();
		serverTimeZone = trendCfg.getServerTimeZone();
		
		timeDifferences = trendManager.getTimeDifferences();
		trendStartTime = trendCfg.getTrendStartTime();

		// colorBtn is already built here, because field initializers run after super() and before
		// this constructor body.
		colorsPalletDialog = new ColorsPalletDialog(frame, colorBtn);
		initComponents();
	}

	/**
	 * Leaves trendManager and trendCfg null and uses a local value holder as the interactive
	 * object. The dialog can therefore only show its layout, which is what main does with it.
	 */
	protected TagEditDialog(Frame frame)
	{
		super(frame, "TagEditDialog Layout", (!ZToolkit.isJava2()) //Java1 context -> must be modal
		  		|| !MivinixDialog.useVirtualKeyboard,
		  		new DialogInterObject()
		{
			Object value = null;
			public void setValue(Object v) { value = v; }
			public Object getValue() { return value; }
		});
		this.allRh = new ResourceHandler("mivinix.util.AllRsc", null);
		this.trendRh = new ResourceHandler("mivinix.trend.InetTrendRcs", null);
		
		//for debugging purpose.. 
		serverTimeZone = TimeZone.getDefault();
		timeDifferences = 0;

		colorsPalletDialog = new ColorsPalletDialog(frame, colorBtn);
		initComponents();
	}

	/**
	 * Builds a GridBag form: labels go in column 0 and inputs in columns 1 to 4. A single
	 * constraints object is reused, so every setting carries over to later adds until it is
	 * changed. The listeners are wired up at the end.
	 */
	protected void initComponents() {
		lines = new String[] 
	    {
	    	trendRh.getResourceString("LINE"),
	    	trendRh.getResourceString("LINE_WITHMARKER"),
	    	trendRh.getResourceString("BAR")
	    };
		
		// choice_Coardinator only reacts to the tag and station choices, so a line style change is
		// just read back later from the selected index.
		lineChc = new ModelChoice(lines)
    {
      public void itemStateChanged(ItemEvent ie) {
      	choice_Coardinator(ie);
      }
    };
		
		GridBagConstraints gbc = new GridBagConstraints();
		Container mainPnl, buttonPnl;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;		
		mainPnl = new ZBorderPanel();
		mainPnl.setLayout(new GridBagLayout());
		stationLbl.setText(trendRh.getResourceString("STATION_NAME") + ":");
		// Column 0 labels take rows 0 to 6 in order, because gridy is RELATIVE after the first
		// one.
		gbc.gridx = 0;
		gbc.gridy = 0;

		mainPnl.add(stationLbl, gbc);
		tagLbl.setText(trendRh.getResourceString("TAG_NAME") + ":");
		gbc.gridy = GridBagConstraints.RELATIVE;
		mainPnl.add(tagLbl, gbc);

		bitNumChk.setLabel(trendRh.getResourceString("DISPLAY_BITNUM"));
		mainPnl.add(bitNumChk, gbc);
		
		lineLbl.setText(trendRh.getResourceString("LINE_TYPE") + ":");
		mainPnl.add(lineLbl, gbc);
		labelLbl.setText(trendRh.getResourceString("LABEL") + ":");
		mainPnl.add(labelLbl, gbc);
		colorLbl.setText(trendRh.getResourceString("COLOR") + ":");
		mainPnl.add(colorLbl, gbc);
		scaledLbl.setText(trendRh.getResourceString("TAG_LIMIT"));
		mainPnl.add(scaledLbl, gbc);
		
		// The inputs start again at row 0 in column 1 and span four columns. bitTxf is the
		// exception: it spans one column on the bit checkbox row.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		stationChc.setForeground(Color.black);
		mainPnl.add(stationChc, gbc);
		tagChc.setForeground(Color.black);
		gbc.gridy = GridBagConstraints.RELATIVE;
		mainPnl.add(tagChc, gbc);

		gbc.gridwidth = 1;
		mainPnl.add(bitTxf, gbc);
		
		gbc.gridwidth = 4;
		lineChc.setForeground(Color.black);
		mainPnl.add(lineChc, gbc);
		labelTxf.setType(0);
		
		labelTxf.setMaxLength(256, 32);
		mainPnl.add(labelTxf, gbc);
		colorBtn.setBackground(new Color(0, 0, 0));
		gbc.gridwidth = 2;
    mainPnl.add(colorBtn, gbc);
    
		overrideChk.setLabel(trendRh.getResourceString("OVERRIDE_TAG_LIMIT"));
		gbc.gridwidth = 4;
		mainPnl.add(overrideChk, gbc);
		lowLbl.setText(trendRh.getResourceString("LOW"));
		gbc.gridwidth = 1;
		mainPnl.add(lowLbl, gbc);
		// gridx is still 1 when lowLbl is added, so it lands in column 1 of row 7. With RELATIVE
		// gridx, lowTxf, highLbl and highTxf then fill columns 2, 3 and 4 of that row.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = 7;
		lowTxf.setColumns(8);
		mainPnl.add(lowTxf, gbc);
		
		highLbl.setText(trendRh.getResourceString("HIGH"));
		mainPnl.add(highLbl, gbc);
		
		highTxf.setColumns(8);
		mainPnl.add(highTxf, gbc);
		tagPrefixBtn.setLabel(trendRh.getResourceString("TAG_PREFIX"));
		// The prefix button sits in column 5 of row 1, beside the tag choice.
		gbc.gridx = 5;
		gbc.gridy = 1;
		mainPnl.add(tagPrefixBtn, gbc);

		gbc.gridwidth = 1;

		// Rows 8 and 9 hold the start time: a label and the default-time checkbox, then the
		// date/time panel below the checkbox.
		gbc.gridx = 0;
		gbc.gridy = 8;
		mainPnl.add(new Label(trendRh.getResourceString("START_TIME")), gbc);
		startTimeChk.setLabel(trendRh.getResourceString("DEFAULT_START_TIME"));
		gbc.gridx = 1;
		gbc.gridwidth = 4;
		mainPnl.add(startTimeChk, gbc);

		gbc.gridwidth = 4;
		gbc.gridx = 1;
		gbc.gridy = 9;
		startTimePanel = new DateTimePanel(serverTimeZone, timeDifferences, 1, 0);
		mainPnl.add(startTimePanel, gbc);

		// The button row grows to three cells only when the virtual keyboard button is added.
		int numberOfBtns = 2;

		if (MivinixDialog.useVirtualKeyboard) {
			numberOfBtns++;
		}

		buttonPnl = new Panel(new GridLayout(1, numberOfBtns, 5, 5));
		okBtn.setLabel(allRh.getResourceString("OK"));
		buttonPnl.add(okBtn);
		cancelBtn.setLabel(allRh.getResourceString("CANCEL"));
		buttonPnl.add(cancelBtn);

		if (MivinixDialog.useVirtualKeyboard) {
			vkButton.setLabel(allRh.getResourceString("VIRTUAL_KEYBOARD"));
			buttonPnl.add(vkButton);
		}

		setLayout(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		add(mainPnl, gbc);
		// The button panel keeps its preferred size and is pushed to the right edge under the
		// form.
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		add(buttonPnl, gbc);
		pack();
		supportEnterKey(this, okBtn);

		if (MivinixDialog.useVirtualKeyboard) {
			// A single virtual keyboard listener serves all four text fields, the keyboard button
			// and this window. closingDialog later closes its keyboard window.
			virtualKbdListener = new VirtualKbdListener(labelTxf, okBtn, this, allRh);
			labelTxf.addMouseListener(virtualKbdListener);
			highTxf.addMouseListener(virtualKbdListener);
			lowTxf.addMouseListener(virtualKbdListener);
			bitTxf.addMouseListener(virtualKbdListener);
			vkButton.addActionListener(virtualKbdListener);
			addWindowListener(virtualKbdListener);
		}

		okBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okBtn_action(e);
			}
		});

		cancelBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelBtn_action(e);
			}
		});

		colorBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				colorBtn_action(e);
			}
		});

		tagPrefixBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagPrefixBtn_action(e);
			}
		});

		// tagChc overrides itemStateChanged to call choice_Coardinator, and it also registers this
		// dialog. This dialog's itemStateChanged refreshes the dependent fields through
		// updateTagProperties.
		tagChc.addItemListener(this);
		overrideChk.addItemListener(this);
		startTimeChk.addItemListener(this);
		bitNumChk.addItemListener(this);
		// Pressing Enter on the color button opens the palette, just as a click does.
		colorBtn.addKeyListener(new MyKeyAdapter(this));
	}

	/**
	 * Fills the dialog, either with defaults or with the given tag properties.
	 * 
	 * @param requester
	 *            the requester used to read stations and tags
	 * @param properties
	 *            the properties to edit, or null for defaults
	 * @return false if the tag of the given properties was not found
	 */
	public boolean init(Requester requester, TagProperties properties) {
		// The requester must be set before anything else here, because the list managers and every
		// later cookTag call use it.
		this.requester = requester;
		tagListManager = new TagListManager(requester);
		tagModel = new StringDataModel(tagListManager, new Vector<String>());
		tagChc.setModel(tagModel);

		stationListManager = new StationListManager(requester);

		// A station choice exists only when stations are reported. Otherwise the station choice is
		// disabled and tags are keyed by name alone.
		if (stationListManager.isStation()) {
			stationModel = new StringDataModel(stationListManager, new Vector<String>());
			stationChc.setModel(stationModel);
			stationActive = true;
		} else {
			stationChc.setEnabled(false);
		}

		if (properties == null) // no properties given: start with defaults
		{
			if (stationActive) {
				tagChc.setEnabled(false);
				stationListManager.start();
				tagChc.setSelected(null);

				// wait until the station list is filled
				while (stationChc.getItemCount() < 1)
					try {
						Thread.sleep(500);					
					} catch (InterruptedException ie) {
					}

				String station = stationChc.getSelectedItem();
				stationChc.setSelected(station);
				stationChc.getModel().requestToUpdate(station);				
				// The tag list is restarted with the "station:" prefix, so it lists that station's
				// tags. The tag choice stays disabled until its model updates.
				tagListManager.start(station + ":");

				// The defaults are a zero offset in mode 1 with the default start time checked,
				// which also disables the panel further down.
				startTimePanel.set(0, 1);
				startTimeChk.setState(true);				
			}
			else {
				tagListManager.start();
				startTimePanel.set(0, 1);
				startTimeChk.setState(true);				
			}
			
			doUpdate = true;			
		}
		else
		{
  	  doUpdate = false; //do not update before we start adding items
			
			Tag tag = null;

			stationChc.setSelected(properties.stationName);
			stationListManager.start(properties.stationName);

			tagChc.setSelected(properties.tagName);

			// With no station name, the tag list is started with the bare tag name.
			if (properties.stationName != null && !properties.stationName.equals(""))
				tagListManager.start(properties.stationName + ":" + properties.tagName);
			else
				tagListManager.start(properties.tagName);

			// If the saved tag cannot be resolved, a warning is shown and false is returned. The
			// fields set so far keep their values.
			tag = cookTag(properties.stationName, properties.tagName);
			if (tag == null) {
				String text[] = new String[2];
				text[0] = trendRh.getResourceString("MSG_TAGNOTFOUND");
				text[1] = trendRh.getResourceString("MSG_VERCOMERR");
				String title = allRh.getResourceString("OK");
				ZMessage.multiOptionPopup(this, allRh, "TYPE_WARNING", text, title);
				return false;
			}

			// Formats 2, 3, 6 and 7 disable bit selection entirely. getTagFormat returns 0 on a
			// lookup error, so such tags keep the bit checkbox enabled.
			int format = getTagFormat(tag);
			if (format == 3 || format == 6 || 
					format == 7 || format == 2) {
				bitNumChk.setState(false);
				bitNumChk.setEnabled(false);
				bitTxf.setText("");
				bitTxf.setEnabled(false);
			}
			else
				bitNumChk.setEnabled(true);

			bitTxf.setConstraints(-Double.MAX_VALUE, Double.MAX_VALUE);
			
			lineChc.select(properties.lineStyle);
			// The label source depends on getLabelTagDesc: 1 uses the tag description, 0 uses the
			// saved label, and any other value uses the tag name.
			if (trendCfg.getLabelTagDesc() == 1)
				labelTxf.setText(properties.tagDesc);
			else if (trendCfg.getLabelTagDesc() == 0)
				labelTxf.setText(properties.label);
			else
				labelTxf.setText(properties.tagName);

			colorsPalletDialog.setColor(properties.color);
			colorBtn.setBackground(properties.color);
			overrideChk.setState(properties.overrideLimits);
			bitNumChk.setState(properties.chkBitNum);
			// Opens both limit fields to the full double range before the saved limits are written
			// into them.
			setHiLoConstraints(-Double.MAX_VALUE, Double.MAX_VALUE,false);

			// A bitNum of -1 means no bit is selected and shows as an empty field.
			if (properties.bitNum == -1) {
				bitTxf.setText("");
			} else {
				bitTxf.setNumberData(new Double(properties.bitNum));
			}
			
			lowTxf.setNumberData(new Double(properties.lowLimit));
			highTxf.setNumberData(new Double(properties.highLimit));			
			// The default start time counts as checked only when the saved start time equals
			// trendStartTime exactly.
			startTimeChk.setState(trendStartTime - properties.startTime == 0);
			
			if (properties.startTimeMode == 1)
				startTimePanel.set(trendStartTime - properties.startTime, properties.startTimeMode);
			else 
				startTimePanel.set(properties.startTime, properties.startTimeMode);
		}
		
		// Both branches end with the enabled state of each field matching its governing checkbox.
		bitTxf.setEnabled(bitNumChk.getState());
		lowTxf.setEnabled(overrideChk.getState());
		highTxf.setEnabled(overrideChk.getState());
		startTimePanel.setEnabled(!startTimeChk.getState());

		return true;
	}

	/**
	 * Copies the dialog values into the interactive object, unless the dialog was cancelled.
	 */
	protected void setInteractiveObject() {
		// A cancelled dialog leaves the properties unchanged.
		if (dialogEvent.identifier == DialogEvent.CANCEL_BUTTON)
			return;

		((TagProperties) interactiveObject).id = this.tag.getId();
		((TagProperties) interactiveObject).tagName = tagChc.getSelectedItem();
		
		// A disabled bit field is stored as -1, meaning no bit, whatever text it holds.
		if(bitTxf.isEnabled())
			((TagProperties) interactiveObject).bitNum = bitTxf.getNumberData().intValue();
		else
			((TagProperties) interactiveObject).bitNum = -1;
			
		((TagProperties) interactiveObject).stationName = stationChc.getSelectedItem();
		((TagProperties) interactiveObject).lineStyle = lineChc.getSelectedIndex();
		((TagProperties) interactiveObject).label = labelTxf.getText();
		// The label is always stored. The tag description is overwritten only in description mode
		// (1).
		if (trendCfg.getLabelTagDesc() == 1)
			((TagProperties) interactiveObject).tagDesc = labelTxf.getText();
		((TagProperties) interactiveObject).color = colorBtn.getBackground();

		((TagProperties) interactiveObject).overrideLimits = overrideChk.getState();
		
		((TagProperties) interactiveObject).chkBitNum = bitNumChk.getState();

		// The limits default to the tag's own limits. The typed values replace them only when the
		// override is checked and at least one of the two fields is non-empty.
		try
		{
			double min = this.tag.getLowLimit();
			double max = this.tag.getHighLimit();
			if (overrideChk.getState()
							&& (!lowTxf.getText().equals("") || !highTxf.getText().equals(""))) {
				/*
				 * The limits were overridden and typed in: take them from the fields,
				 * otherwise keep the limits of the tag.
				 */
				setHiLoConstraints(-Double.MAX_VALUE, Double.MAX_VALUE,false);
				min = lowTxf.getNumberData().doubleValue();
				max = highTxf.getNumberData().doubleValue();
			}
			((TagProperties) interactiveObject).lowLimit = min;
			((TagProperties) interactiveObject).highLimit = max;

			// With the default start time checked, only startTime is set and startTimeMode is left
			// as it was. If the panel fails validateAll, neither value changes.
			if (startTimeChk.getState()) {
				((TagProperties) interactiveObject).startTime = trendStartTime; 
			} else {
				if (startTimePanel.validateAll()) {
					((TagProperties) interactiveObject).startTimeMode = startTimePanel.datetimeMode;
						
					if (startTimePanel.datetimeMode == 1)
						((TagProperties) interactiveObject).startTime = trendStartTime - startTimePanel.relTime;
					else 
						((TagProperties) interactiveObject).startTime = startTimePanel.relTime;				
				}
			}
		} catch (RequesterException ex) {
			// A failure reading the tag limits shows an error. Everything assigned before the
			// failure stays in the properties.
			ZMessage.popup(this, allRh, "TYPE_ERRROR", trendRh.getResourceString("MSG_HILOWERR"), false);
		}
	}

	/**
	 * For the tag choice, asks its model to update with the full key. For the station choice,
	 * clears and disables the tag choice, then restarts the tag list under the new "station:"
	 * prefix.
	 */
	protected void choice_Coardinator(ItemEvent e) {
		String tag = "";
		String key = "";
		String station = "";
		
		if (e.getSource() == tagChc) {
			if (stationActive)
				key = stationChc.getSelectedItem() + ":" + tagChc.getSelectedItem();
			else
				key = tagChc.getSelectedItem();

			tagChc.setSelected(tagChc.getSelectedItem());
			tagChc.getModel().requestToUpdate(key);
		} else if (e.getSource() == stationChc) {
			tagChc.setEnabled(false);
			tagChc.setSelected(null);
			station = stationChc.getSelectedItem();
			
			stationChc.setSelected(station);
			stationChc.getModel().requestToUpdate(station);
			tagListManager.start(station + ":");
		}
	}

	/**
	 * Returns false after showing a warning on the first failed check. The checks are, in order:
	 * missing station or tag name, low limit above high limit while the override is on, the bit
	 * number's range for the tag format, and an unresolved tag. As a side effect it stores the
	 * lookup result in the tag field.
	 */
	private boolean isValidData() {
		String tag = "";
		String key = "";
		String station = "";
		station = stationChc.getSelectedItem();
		tag = tagChc.getSelectedItem();

		if (stationActive) {
			if (station == null || tag == null || station.equals("") || tag.equals("")) {
				ZMessage.optionPopup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("MSG_NOSTNTAGNAME"),
								allRh.getResourceString("OK"), false);
				return false;
			}
			key = station + ":" + tag;
		} else {
			if (tag == null || tag.equals("")) {
				ZMessage.optionPopup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("MSG_NOTAGNAME"),
								allRh.getResourceString("OK"), false);
				return false;
			} else
				key = tag;
		}

		double lowDouble = lowTxf.getNumberData().doubleValue();
		double highDouble = highTxf.getNumberData().doubleValue();

		// Equal limits pass. Only a low value strictly above the high value is rejected, and only
		// while the override is checked.
		if (lowDouble > highDouble && overrideChk.getState()) {
			ZMessage.optionPopup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("MSG_HIGHLESSTHENLOW"), allRh
							.getResourceString("OK"), false);
			return false;
		}
		tag = key;
		// This is looked up directly through the tag manager, without cookTag, so the tag choice
		// is not disabled when the lookup fails.
		this.tag = requester.getTagManager().getTag(tag);
		boolean isScaler = false;

		if (this.tag != null) 
			{
			int format;
			try 
			{
				format = this.tag.getFormat();

				// For formats 0 and 1 the bit must lie within 0 to 15, and for formats 4 and 5
				// within 0 to 31. For example, format 1 with bit 16 fails with the 0-15 warning.
				if (format == 0 || format == 1) 
				{
					isScaler = true;
					if (isScaler && bitNumChk.getState() && ((bitTxf.getNumberData().intValue() > 15) || (bitTxf.getNumberData().intValue() < 0))) 
					{
						ZMessage.optionPopup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("MSG_WRONG_BIT015"), allRh
										.getResourceString("OK"), false);
						return false;
					}
				}

				if (format == 5 || format == 4) 
				{
					isScaler = true;
					if (isScaler && bitNumChk.getState() && ((bitTxf.getNumberData().intValue() > 31) || (bitTxf.getNumberData().intValue() < 0))) 
					{
						ZMessage.optionPopup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("MSG_WRONG_BIT031"), allRh
										.getResourceString("OK"), false);
						return false;
					}
				}
			} catch (RequesterException ex) 
			{
				ZMessage.popup(this, allRh, "TYPE_ERRROR", trendRh.getResourceString("MSG_VERCOMERR"), false);
				return false;
			}
		}

		if (this.tag == null) 
		{
			ZMessage.popup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("MSG_WRONG_TAG"), false);
			return false;
		}

		return true;
	}

	Label stationLbl = new Label();
	Label tagLbl = new Label();
	Label tagPrefixLbl = new Label();
	Label lineLbl = new Label();
	Label scaledLbl = new Label();
	/**
	 * Both choices route their own item events to choice_Coardinator.
	 */
	ModelChoice stationChc = new ModelChoice() {

		public void itemStateChanged(ItemEvent ie) {
			choice_Coardinator(ie);
		}
	};

	ModelChoice tagChc = new ModelChoice() {

		public void itemStateChanged(ItemEvent ie) {
			choice_Coardinator(ie);
		}
	};
	Label lowLbl = new Label();
	ZFormattedTextField labelTxf = new ZFormattedTextField();
	Rectangle rect1 = new Rectangle();
	Button okBtn = new Button();
	Button cancelBtn = new Button();
	Button vkButton = new Button();
	Button tagPrefixBtn = new Button();
	Label highLbl = new Label();
	FormattedNumberField lowTxf = new FormattedNumberField(new DecimalFormat());
	FormattedNumberField highTxf = new FormattedNumberField(new DecimalFormat());
	Checkbox overrideChk = new Checkbox();
	Checkbox startTimeChk = new Checkbox();
	Checkbox bitNumChk = new Checkbox();
	/**
	 * The 0 to 31 range given here is widened to the full double range by init, setBitCheck and
	 * cleanBitCheck. The real bit range check is in isValidData.
	 */
	FormattedNumberField bitTxf = new FormattedNumberField(new DecimalFormat(),0,31);
	Rectangle rect2 = new Rectangle();
	Label labelLbl = new Label();
	Label colorLbl = new Label();
	Button colorBtn = new Button();

	private void closingDialog() {
		if (virtualKbdListener != null)
			virtualKbdListener.closeVKDialog();
	}

	/**
	 * On invalid data the dialog stays open. isValidData has already shown the matching warning.
	 */
	private void okBtn_action(ActionEvent e) {
		if (isValidData()) {
			dialogEvent = new DialogEvent(this, DialogEvent.OK_BUTTON);
			closingDialog();
			dispose();
			fireDialogActionPerformed();
		}
	}

	/**
	 * Cancel fires the dialog event before closing the keyboard and disposing, which is the
	 * reverse of the order used for OK.
	 */
	private void cancelBtn_action(ActionEvent e) {
		dialogEvent = new DialogEvent(this, DialogEvent.CANCEL_BUTTON);
		fireDialogActionPerformed();
		closingDialog();
		dispose();
	}

	private void tagPrefixBtn_action(ActionEvent e) {
		EnterTagPrefixDialog tagPrefixDialog = new EnterTagPrefixDialog(this, parent, allRh);

		tagPrefixDialog.setVisible(true);
	}

	/**
	 * Restarts the tag list from the prefix, qualified by the selected station when there is one.
	 * For example, station S1 and prefix TK start the list with "S1:TK".
	 */
	void setTagPrefix(String prefix) {
		tagChc.setSelected(prefix);
		String station = stationChc.getSelectedItem();

		if (station != null && !station.equals(""))
			tagListManager.start(station + ":" + prefix);
		else
			tagListManager.start(prefix);
	}

	/**
	 * The button background holds the chosen color, and setInteractiveObject reads it from there.
	 */
	private void colorBtn_action(ActionEvent e) {
		colorsPalletDialog.setVisible(true);
		colorBtn.setBackground(colorsPalletDialog.getColor());
	}

	/**
	 * Repeats the color button action when Enter is released on that button.
	 */
	protected static class MyKeyAdapter extends KeyAdapter {

		private final TagEditDialog dialog;

		protected MyKeyAdapter(TagEditDialog dialog) {
			this.dialog = dialog;
		}

		public void keyReleased(KeyEvent e) {
			if (e.getSource() == dialog.colorBtn && e.getKeyCode() == KeyEvent.VK_ENTER) {
				dialog.colorsPalletDialog.setVisible(true);
				dialog.colorBtn.setBackground(dialog.colorsPalletDialog.getColor());
			}
		}
	}

	/**
	 * Fills the label from the tag: the description when getLabelTagDesc is 0 or 1, and the name
	 * without the station otherwise. It then forces the limit fields to the tag's limits and
	 * clears the bit selection. A failure reading the description leaves the label as it was.
	 */
	protected void setTagProperties() {
		Tag tag = this.cookTag();
		if (tag != null) {
			try {
				if (trendCfg.getLabelTagDesc() == 1)
					labelTxf.setText(tag.getDescription());
				else if (trendCfg.getLabelTagDesc() == 0)
					labelTxf.setText(tag.getDescription());
				else
					labelTxf.setText(tag.getNameWithNoStn());
			} catch (RequesterException ex) {
			}   
			setHiLowDefault(tag); 
			cleanBitCheck(tag); 
		}		
	}

	//
	// refreshes the fields after the selected tag changed
	//
	protected void updateTagProperties() 
	{
		// Skips this one refresh after init has loaded saved properties, and arms the following
		// ones.
		if (!doUpdate)
		{
			doUpdate = true;			
			firstUpdate = false;
			return;
		}
		
		if (firstUpdate)
		{
			setTagProperties(); 			
			firstUpdate = false;			
			return;
		}

		Tag tag = this.cookTag();
		int index;
		
		if (tag != null)
		{
			// A tag already configured in the trend gets its configured label, limits and bit
			// back. A tag not yet in the trend (index -1) gets the tag's defaults.
			index = trendCfg.getTagIdxById(tag.getId());
			
			if (index == -1)
			{
				setTagProperties();
			}
			else
			{
				int currentBit;
				
				if (trendCfg.getLabelTagDesc() == 1)
					labelTxf.setText(trendCfg.getTagDesc(index));
				else if (trendCfg.getLabelTagDesc() == 0)
					labelTxf.setText(trendCfg.getTagDesc(index));
				else
					labelTxf.setText(trendCfg.getTagNames(index));
				
				setHiLoConstraints(trendCfg.getTagLowLimit(index),trendCfg.getTagHighLimit(index),true);
			 	
				currentBit = trendCfg.getTagBit(index); 
				// cleanBitCheck first clears the bit state for the format. The configured checkbox
				// state and bit are then restored on top of it.
				cleanBitCheck(tag);
				
				bitNumChk.setState(trendCfg.getChkBitNum(index)); 
				bitTxf.setEnabled(bitNumChk.getState());
				
				if (currentBit == -1)
				{
					bitTxf.setText(""); 
				}
				else
				{
					bitTxf.setNumberData(new Double(currentBit));
				}
			}
		}
	}

	public void itemStateChanged(ItemEvent e) 
	{
		if (e.getSource() == tagChc) //current selected tag changed 
		{
			updateTagProperties();
		}
		else if (e.getSource() == overrideChk) //lines limits...
		{
			lowTxf.setEnabled(overrideChk.getState());
			highTxf.setEnabled(overrideChk.getState());
			if (!overrideChk.getState()) 
				setHiLowDefault();
		}
		else if (e.getSource() == startTimeChk) //override the time frame
		{ 	
			// Unchecking the default start time enables the panel and appends " (Delayed)" to the
			// label. Checking it again cuts the label at the first occurrence of that suffix. For
			// example, "Flow" becomes "Flow (Delayed)" and then "Flow" again.
			startTimePanel.setEnabled(!startTimeChk.getState());
			if (!startTimeChk.getState()) //not default time frame
			{
				labelTxf.setText(labelTxf.getText() + " (Delayed)");
			}
			else
			{
				int idx = labelTxf.getText().indexOf(" (Delayed)");
				
				if (idx != -1)
					labelTxf.setText(labelTxf.getText().substring(0,idx));
			}
		}
		else if (e.getSource() == bitNumChk) //bit number changed
		{
			// setBitCheck resets the bit to 0. Turning bits on without an override forces the
			// override on with limits 0 to 1. Turning bits off clears the override, restores the
			// tag limits and empties the bit field.
			bitTxf.setEnabled(bitNumChk.getState());
			setBitCheck();

			if (bitNumChk.getState() && !overrideChk.getState()) 
			{
				lowTxf.setNumberData(new Double(0));
				highTxf.setNumberData(new Double(1));
				overrideChk.setState(true);
				lowTxf.setEnabled(overrideChk.getState());
				highTxf.setEnabled(overrideChk.getState());
			}
			else if (!bitNumChk.getState()) 
			{
				overrideChk.setState(false);
				setHiLowDefault();				
				lowTxf.setEnabled(overrideChk.getState());
				highTxf.setEnabled(overrideChk.getState());
			} 
			if (!bitNumChk.getState()) 
			{
				bitTxf.setText("");
			}
		}
	}

	/**
	 * Resolves the currently selected tag and resets the limit fields to its limits.
	 */
	private void setHiLowDefault() 
	{
		setHiLowDefault(this.cookTag());
	}

	private void setHiLowDefault(Tag tag) 
	{
		// When the tag field is null, this disables the tag choice and asks its model to refresh.
		if (this.tag != null) 
		{
			try 
			{
				setHiLoConstraints(tag.getLowLimit(), tag.getHighLimit(),true);				
			} catch (RequesterException ex) 
			{
			}
		} else 
		{
			tagChc.setEnabled(false);
			tagChc.getModel().requestToUpdate();
		}
	}

	/**
	 * With force set, the fields receive min and max as values; for example, (0, 100, true) shows
	 * 0 and 100. Without force, only the allowed range of both fields is set.
	 */
	private void setHiLoConstraints(double min, double max, boolean force) 
	{
		if (force)
		{
			lowTxf.setNumberData(new Double(min));
			highTxf.setNumberData(new Double(max));		
		}
		else
		{
			lowTxf.setConstraints(min, max);
			highTxf.setConstraints(min, max);
		}
	}

	
	/**
	 * Enables the bit checkbox and sets the bit field to 0 with an unrestricted range, except for
	 * formats 2, 3, 6 and 7, which disable it.
	 */
	private void setBitCheck() // bit selection is disabled for formats without bits
	{
		Tag tag = this.cookTag();

		if (this.tag != null) 
		{
			int format = getTagFormat(tag);
			if (format == 3 || format == 6 || 
					format == 7 || format == 2) 
			{
				bitNumChk.setState(false);
				bitNumChk.setEnabled(false);
				bitTxf.setText("");
				bitTxf.setEnabled(false);
				return;
			} 
			bitNumChk.setEnabled(true);
			
			Double d = new Double(0);
			bitTxf.setNumberData(d);
			bitTxf.setConstraints(-Double.MAX_VALUE, Double.MAX_VALUE);
		} else 
		{
			tagChc.setEnabled(false);
			tagChc.getModel().requestToUpdate();
		}
	}

	/**
	 * For every format, this unchecks the bit checkbox and empties and disables the bit field.
	 * Formats 2, 3, 6 and 7 also disable the checkbox itself.
	 */
	private void cleanBitCheck(Tag tag) 
	{
		if (this.tag != null) 
		{
			int format = getTagFormat(tag);
			if (format == 3 || format == 6 || 
					format == 7 || format == 2) 
			{
				bitNumChk.setState(false);
				bitNumChk.setEnabled(false);
				bitTxf.setText(""); 
				bitTxf.setEnabled(false);
				return;
			} 
			bitNumChk.setEnabled(true);
			bitNumChk.setState(false);
			bitTxf.setText("");
			bitTxf.setEnabled(false);
			bitTxf.setConstraints(-Double.MAX_VALUE, Double.MAX_VALUE);
		} 
		else 
		{
			tagChc.setEnabled(false);
			tagChc.getModel().requestToUpdate();
		}
	}

	
	/**
	 * Builds the key from the current selection, such as "S1:T1" in station mode. It returns null
	 * for an empty key. A found tag is also stored in the tag field. If the tag is not found, the
	 * tag choice is disabled and its model is asked to update with the key.
	 */
	private Tag cookTag() 
	{
		String key = "";
		if (stationActive) 
		{
			String station = stationChc.getSelectedItem();
			String tag = tagChc.getSelectedItem();
			key = station + ":" + tag;
		} else 
		{
			key = tagChc.getSelectedItem();
			
		}

		if (key.equals(""))
			return null;

		tag = requester.getTagManager().getTag(key);
		if (tag != null)
			return tag;

		tagChc.setEnabled(false);
		tagChc.getModel().requestToUpdate(key);
		
		return null;
	}

	/**
	 * Like the no-argument cookTag, but takes the names as arguments. On a miss it asks the model
	 * to update with the bare tag name rather than the full key.
	 */
	public Tag cookTag(String station, String tagName) 
	{
		String key = "";
		if (stationActive)
			key = station + ":" + tagName;
		else
			key = tagName;
		
		tag = requester.getTagManager().getTag(key);
		if (tag != null)
			return tag;
		else {
			tagChc.setEnabled(false);
			tagChc.getModel().requestToUpdate(tagName);
			return null;
		}
	}

	/**
	 * A format lookup error returns 0, which the callers treat as a format that allows bit
	 * selection.
	 */
	private int getTagFormat(Tag t) 
	{
		try 
		{
			return t.getFormat();
		} catch (RequesterException Ex) 
		{
			return 0;
		}
	}

	/**
	 * Turns the virtual keyboard on and shows the layout-only dialog, which includes the third
	 * button and the keyboard listeners.
	 */
	public static void main(String[] args)
	{
		MivinixDialog.useVirtualKeyboard = true;
		TagEditDialog dialog = new TagEditDialog(new Frame());
		dialog.show();
	}
}
