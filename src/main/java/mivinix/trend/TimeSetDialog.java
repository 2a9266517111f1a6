/*
 * Edits a trend's nominal time settings in an AWT dialog: a start date and a start time of day,
 * each given either as a count back (days, hours) or as an absolute date or clock time, plus an
 * optional history period and a required window length. The constructor builds the layout through
 * initComponents, which hands the shared constraints gc to each panel-building method, and then
 * calls init, which copies the TrendCfg's nominal TimeProperties into the fields using the server
 * time zone. itemStateChanged keeps radio buttons and fields enabled consistently, and that
 * enablement is what setNewValues later reads to pick each mode. On OK the fields are turned back
 * into milliseconds, validated, and stored in TrendCfg before a DialogEvent is fired; Cancel fires
 * its event without touching the configuration.
 */
package mivinix.trend;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import mivinix.ui.DialogEvent;
import mivinix.ui.FormattedDateTimeField;
import mivinix.ui.FormattedNumberField;
import mivinix.ui.InteractiveDialog;
import mivinix.ui.MivinixDialog;
import mivinix.ui.ZBorderPanel;
import mivinix.util.ResourceHandler;
import mivinix.util.ZMessage;
import mivinix.util.ZToolkit;

/**
* This dialog is used for setting the trend nominal properties.
*/
public class TimeSetDialog extends InteractiveDialog implements ActionListener, ItemListener{

	/**
	 * allRh supplies the shared strings (OK, CANCEL, the warning type), while trendRh supplies
	 * every trend-specific label and validation message.
	 */
	private ResourceHandler allRh;
	private ResourceHandler trendRh;
    private Frame parentFrame;
    private TrendCfg trendCfg;
    private TrendManager trendManager;
    private String title;
	private boolean _waitCursorIsOn = false;
    private Cursor defaultCursor, waitCursor;
    private int[] dialogLocation;
    /**
     * Filled by setNewValues and passed to trendCfg on OK; if validation fails partway, it keeps
     * whatever values were written before the failing check.
     */
    public  TimeProperties timeProperties = new TimeProperties();
    /**
     * Set only by init, from the server time zone, and used by calcCalendarMiliseconds as the zone
     * of the epoch-based calendar.
     */
    private TimeZone tz;
    
    /**
     * The (long) casts keep the products in long: one day is 86,400,000 ms, one hour 3,600,000,
     * one minute 60,000, one second 1,000.
     */
    public long MILISEC_PER_DAY = (long)1000*60*60*24;
    public long MILISEC_PER_HOUR = (long)1000*60*60;
    public long MILISEC_PER_MINUTE = (long)1000*60;
    public long MILISEC_PER_SECOND = (long)1000;

    /**
     * Each pair shares a CheckboxGroup (hourCbxg, dayCbxg), so they behave as radio buttons with
     * one selected per pair.
     */
    private Checkbox hourRelRbt, hourAbsRbt;
    private Label hourLbl, hourBkLbl;
    private Checkbox dayRelRbt, dayAbsRbt;
    private Label daysLbl, dayBkLbl;

    /**
     * These patterns show whole numbers only; the range arguments on each field limit days to
     * 0..364, hours to 0..23, and minutes and seconds to 0..59.
     */
    private NumberFormat nf3D = new DecimalFormat("###");
    private NumberFormat nf2D = new DecimalFormat("##");
    
    // for time period
    private Checkbox historyCbx;
    /**
     * These fields must be declared after nf3D and nf2D, because instance initializers run in
     * textual order and would otherwise receive a null format.
     */
    private FormattedNumberField hisDayTxf = new FormattedNumberField(nf3D, 0d, 364d);
    private FormattedNumberField hisHourTxf = new FormattedNumberField(nf2D, 0d, 23d);
    private FormattedNumberField hisMinutesTxf = new FormattedNumberField(nf2D, 0d, 59d);
    private Label hisDayLbl, hisHourLbl, hisMinutesLbl;    
    
    // for window time 
    private FormattedNumberField winDayTxf = new FormattedNumberField(nf3D, 0d, 364d);
    private FormattedNumberField winHourTxf = new FormattedNumberField(nf2D, 0d, 23d);
    private FormattedNumberField winMinutesTxf = new FormattedNumberField(nf2D, 0d, 59d);
    private FormattedNumberField winSecondsTxf = new FormattedNumberField(nf2D, 0d, 59d);
    private Label windowLbl, winDayLbl, winHourLbl, winMinutesLbl, winSecondsLbl;    
    private Button okBtn, cancelBtn;

    /**
     * The panel builders share this object: prepareStartTimePanel and prepareHistoryPanel change
     * its gridx, gridwidth and fill, so initComponents resets only gridy before each add and the
     * other values carry over.
     */
    GridBagConstraints gc;



	/**
	* Constructor
	*/
    TimeSetDialog(TrendManager trendManager, Frame parentFrame, TrendCfg trendCfg, boolean modal){
		// This runs before any field initializer below, so the trendManager and trendCfg
		// assignments come after the superclass is built.
		super(parentFrame, modal, trendCfg);
		
		this.trendManager = trendManager;
        
		allRh = trendManager.getAllRh();
		trendRh = trendManager.getPrivateRh();
		this.parentFrame = parentFrame;
        this.trendCfg = trendCfg;
    	defaultCursor = Cursor.getDefaultCursor();
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        // initComponents must run first so the fields exist; init then fills them and needs
        // trendCfg and trendManager already assigned.
        initComponents();
        init();
    }
    /**
     * Used by main: it creates its own resource handlers and skips init, so trendCfg and tz stay
     * null and the fields keep their defaults. The dialog is modeless only when running on Java 2
     * with the virtual keyboard enabled.
     */
    protected TimeSetDialog(Frame frame){
    	
		super(frame, !ZToolkit.isJava2() || !MivinixDialog.useVirtualKeyboard, null);
		allRh = new ResourceHandler("mivinix.util.AllRsc", null);
		trendRh = new ResourceHandler("mivinix.trend.InetTrendRcs", null);
        initComponents();

    }

    // Initialize the basic graphical components
    protected void initComponents(){
        this.setTitle(trendRh.getResourceString("TIME_SET_DEF"));
		this.setFont(new Font("Dialog", Font.PLAIN, 12));
	    this.setLayout(new GridBagLayout());
	    Panel panel = new Panel();
	   	panel.setLayout(new GridLayout(3,1,5,5));
	    this.setResizable(false);
	    gc = new GridBagConstraints();
	    gc.insets = new Insets(5,5,5,5);
	    gc.anchor = gc.WEST;
	    gc.weightx = 1;
	    gc.weighty = 1;
	    gc.gridx = 0; gc.gridy = 0;
	    gc.fill = gc.HORIZONTAL;

	    // The relative options start selected; init later changes the selection to match the
	    // stored modes.
	    hourRelRbt = new Checkbox(trendRh.getResourceString("START"), hourCbxg, true);
	    hourAbsRbt = new Checkbox(trendRh.getResourceString("START_AT"), hourCbxg, false);
	    hourLbl = new Label(trendRh.getResourceString("START_TIME"));
	    hourBkLbl = new Label(trendRh.getResourceString("HOURS_BACK"));
	    dayRelRbt = new Checkbox(trendRh.getResourceString("START"), dayCbxg, true);
	    dayAbsRbt = new Checkbox(trendRh.getResourceString("START_ON"), dayCbxg, false);
	    daysLbl = new Label(trendRh.getResourceString("START_DATE"));
	    dayBkLbl = new Label(trendRh.getResourceString("DAYS_BACK"));
	    historyCbx = new Checkbox(trendRh.getResourceString("HIS_PERIOD"));
	    hisDayLbl =  new Label(trendRh.getResourceString("DAY"));
	    hisHourLbl =  new Label(trendRh.getResourceString("HOUR"));
	    hisMinutesLbl =  new Label(trendRh.getResourceString("MINUTES"));
	    windowLbl =  new Label(trendRh.getResourceString("WINDOW_TIME"));
	    winDayLbl =  new Label(trendRh.getResourceString("DAY"));
	    winHourLbl =  new Label(trendRh.getResourceString("HOUR"));
	    winMinutesLbl =  new Label(trendRh.getResourceString("MINUTES"));
	    winSecondsLbl =  new Label(trendRh.getResourceString("SECONDS"));


	    okBtn = new Button(allRh.getResourceString("OK"));
	    cancelBtn = new Button(allRh.getResourceString("CANCEL"));

		// Each panel is prepared before it is added, because preparing overwrites gc and the gridy
		// set just after it has to be the last change.
		prepareStartTimePanel();
		gc.gridy = 0;
	    this.add(timexPanel, gc);
		prepareHistoryPanel();
		gc.gridy = 1;
	    this.add(historyPanel, gc);
		prepareWindowPanel();
		gc.gridy = 2;
	    this.add(windowPanel, gc);
		prepareButtonsPanel();
	    gc.gridy = 3; gc.anchor = gc.EAST; gc.fill = gc.NONE;
		this.add(buttonsPanel, gc);
		
		//Enable keyboard input for this dialog
		keyEventFilterOut( new String[] {"mivinix.ui.FormattedNumberField", "mivinix.ui.FormattedDateTimeField"} );


	    // pack must come first, because getSize is only meaningful once the layout has set the
	    // dialog's size.
	    this.pack();
		
		// Set the dialog location at the middle of the screen
		Point p = ZToolkit.getScreenMiddle(this.getSize().width/2, this.getSize().height/2);
		this.setLocation(p.x, p.y);

		supportEnterKey(this, okBtn);
	}


	/**
	 * Field initializers run before any constructor body, so these exist before initComponents
	 * runs even though they appear after it. This Calendar is shared by both absolute fields.
	 */
	Calendar cal =  Calendar.getInstance(ResourceHandler.getValidLocale());;
	DateFormat dfDate = DateFormat.getDateInstance(DateFormat.LONG, ResourceHandler.getValidLocale());

        /**
         * The time format uses Locale.getDefault(), while the date format and the calendar use
         * ResourceHandler.getValidLocale().
         */
        DateFormat dfTime = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
 
	Panel timexPanel = new ZBorderPanel();
	Panel historyPanel = new ZBorderPanel();
	Panel windowPanel = new ZBorderPanel();
	Panel buttonsPanel = new Panel();
    CheckboxGroup hourCbxg = new CheckboxGroup();
	CheckboxGroup dayCbxg = new CheckboxGroup();
	/**
	 * Relative hours range over 0..23 and relative days over 0..364.
	 */
	FormattedNumberField hourRelTxf = new FormattedNumberField(nf2D, 0d, 23d);
	FormattedDateTimeField hourAbsTxf = new FormattedDateTimeField(dfTime, cal);
	FormattedNumberField dayRelTxf = new FormattedNumberField(nf3D, 0d, 364d);
	FormattedDateTimeField dayAbsTxf = new FormattedDateTimeField(dfDate, cal);


	/**
	 * Lays out a grid of three rows: header labels, the relative radio buttons with their fields
	 * and suffix labels, then the absolute radio buttons with their date and time fields. Day
	 * controls come first in each row and hour controls follow them.
	 */
	private void prepareStartTimePanel() {

	    timexPanel.setLayout(new GridBagLayout());

	    gc.insets = new Insets(5,5,5,5);
	    gc.anchor = gc.WEST;
	    gc.gridx = 0; gc.gridy = 0;
	    // A width of 3 lets each header span the radio, field and suffix cells below it.
	    gc.gridwidth = 3;
	    // RELATIVE puts each add right after the previous one in the row.
	    timexPanel.add(daysLbl, gc); gc.gridx = gc.RELATIVE;
	    timexPanel.add(hourLbl, gc);
	    gc.gridy = 1; gc.gridwidth = 1;
		
		timexPanel.add(dayRelRbt, gc);
	    timexPanel.add(dayRelTxf, gc);
	    timexPanel.add(dayBkLbl, gc);
	
	    timexPanel.add(hourRelRbt, gc);
	    timexPanel.add(hourRelTxf, gc);
	    timexPanel.add(hourBkLbl, gc);
	
		gc.gridy = 2;	    
		timexPanel.add(dayAbsRbt, gc);
	    // A width of 2 lets the radio plus the absolute field fill the same three columns as the
	    // relative row above.
	    gc.gridwidth = 2;
	    timexPanel.add(dayAbsTxf, gc);
	    gc.gridwidth = 1;
	    timexPanel.add(hourAbsRbt, gc);
	    gc.gridwidth = 2;
	    timexPanel.add(hourAbsTxf, gc);

		dayRelRbt.addItemListener(this);
		dayAbsRbt.addItemListener(this);
		hourRelRbt.addItemListener(this);
		hourAbsRbt.addItemListener(this);
	}
	
	/**
	 * Places the enabling checkbox above a 2x4 grid holding the day, hour and minute labels and
	 * fields.
	 */
	private void prepareHistoryPanel(){
	  	historyPanel.setLayout(new GridBagLayout());		
	  	gc.insets = new Insets(5,5,5,5);
	    gc.anchor = gc.WEST; gc.fill = gc.NONE;
	    gc.gridx = 0; gc.gridwidth = 1; gc.gridy = 0;
	    historyPanel.add(historyCbx, gc);
	    gc.fill = gc.HORIZONTAL;
	    gc.gridx = 1;
	    // The blank-filled label is stretched horizontally to give the panel a minimum width.
	    Label dummy = new Label ("                                                  ");
	    historyPanel.add(dummy, gc);

	    gc.gridx = 0; gc.gridy = 1;
	    gc.fill = gc.NONE;	        
	    Container gridlay = new Panel(new GridLayout(2,4,5,5));
	    gridlay.add(hisDayLbl); 
	    gridlay.add(hisHourLbl);
	    gridlay.add(hisMinutesLbl);
	    // The empty fourth cell keeps the grid at four columns like the window panel, so the three
	    // fields stay under their labels.
	    gridlay.add(new Label(""));
	    gridlay.add(hisDayTxf); 
	    gridlay.add(hisHourTxf);
	    gridlay.add(hisMinutesTxf);
	    
	    
	    historyPanel.add(gridlay,gc);		
	    
	    historyCbx.addItemListener(this);
	}

	private void prepareWindowPanel(){
	  	windowPanel.setLayout(new GridBagLayout());		
		// This local gc hides the shared field, so building this panel leaves the outer
		// constraints as they were.
		GridBagConstraints gc = new GridBagConstraints();
	  	gc.insets = new Insets(5,5,5,5);
	    gc.anchor = gc.WEST; gc.fill = gc.NONE;
	    gc.gridx = 0; gc.gridy = 0;
	    windowPanel.add(windowLbl, gc);
	    gc.fill = gc.HORIZONTAL;
	    gc.gridx = 1;
	    Label dummy = new Label ("                                         ");
	    windowPanel.add(dummy, gc);

	    gc.gridx = 0; gc.gridy = 1;
	    gc.fill = gc.NONE;
	    Container gridlay = new Panel(new GridLayout(2,4,5,5));
	    gridlay.add(winDayLbl); 
	    gridlay.add(winHourLbl);
	    gridlay.add(winMinutesLbl);
	    gridlay.add(winSecondsLbl);
	    gridlay.add(winDayTxf); 
	    gridlay.add(winHourTxf);
	    gridlay.add(winMinutesTxf);
	    gridlay.add(winSecondsTxf);
	    
	    windowPanel.add(gridlay,gc);
		
	}

	private void prepareButtonsPanel(){
		buttonsPanel.setLayout(new GridLayout(1,2,5,5));
		buttonsPanel.add(okBtn);
    	buttonsPanel.add(cancelBtn);
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
	}

	

	//**************************************BUTTON_ACTIONS*******************************************
	public void actionPerformed(ActionEvent ae){
		// Dispatches on the source object, because one listener serves both buttons.
		if (ae.getSource() == okBtn)
		    okButton_action(ae);
		else if (ae.getSource() == cancelBtn)
		    cancelButton_action(ae);
    }
	
	//Init  with the current settings of the TrendCfg
	private void init(){

		// This local Calendar hides the field cal. It starts at the current time and is moved to
		// the server time zone, so the absolute fields show server-zone values.
		Calendar cal = java.util.Calendar.getInstance(ResourceHandler.getValidLocale()); 
        tz = trendCfg.getServerTimeZone();
		cal.setTimeZone(tz);

		TimeProperties p = trendCfg.getNominalSettings();		
		
		//Fill current values

		if (p.timeMode == 1) {
			// timeMode 1 means relative: for example, a startTime of 7,200,000 ms displays as 2
			// hours, and integer division drops any partial hour.
			hourRelTxf.setText(String.valueOf(p.startTime / MILISEC_PER_HOUR));
			// The absolute time field receives the current time here, because cal has not been
			// moved to the trend start time.
			hourAbsTxf.setCalendar(cal);
			hourCbxg.setSelectedCheckbox(hourRelRbt);
			hourAbsTxf.setEnabled(false);
			if (p.dateMode == 1) { 
				dayRelTxf.setText(String.valueOf(p.startDate / MILISEC_PER_DAY));
				dayAbsTxf.setCalendar(cal);
				dayCbxg.setSelectedCheckbox(dayRelRbt);
				dayAbsTxf.setEnabled(false);
				// An absolute date can't be combined with a relative hour, so its radio is
				// disabled while hourRelRbt is selected.
				dayAbsRbt.setEnabled(false);
            } else { 
            	//DateAbsolute mode with HourRelative
            	cal.setTime(new Date(trendCfg.getTrendStartTime()));
				// A stored absolute date with a relative hour is shown as relative with 0 days,
				// while the date field still holds the trend start time.
				dayAbsTxf.setCalendar(cal);
				dayRelTxf.setText(String.valueOf(0));
				dayCbxg.setSelectedCheckbox(dayRelRbt);
				dayAbsTxf.setEnabled(false);
				dayAbsRbt.setEnabled(false);
            }
		} else {
        	//TimeAbsolute mode
		    cal.setTime(new Date(trendCfg.getTrendStartTime()));
			hourAbsTxf.setCalendar(cal);
			hourRelTxf.setText(String.valueOf(0));
			hourCbxg.setSelectedCheckbox(hourAbsRbt);
			hourRelTxf.setEnabled(false);
			if (p.dateMode == 1) { 
				//DateRelative mode and TimeAbsolute mode
				dayRelTxf.setText(String.valueOf(p.startDate / MILISEC_PER_DAY));
				dayAbsTxf.setCalendar(cal);
				dayCbxg.setSelectedCheckbox(dayRelRbt);
				dayAbsTxf.setEnabled(false);
			} else {
            	//DateAbsolute mode and TimeAbsolute mode
		    	cal.setTime(new Date(trendCfg.getTrendStartTime()));		
				dayAbsTxf.setCalendar(cal);
				dayRelTxf.setText(String.valueOf(0));
				dayCbxg.setSelectedCheckbox(dayAbsRbt);
				dayRelTxf.setEnabled(false);

				//An absolute date can't be combined with a relative time.
				//hourRelRbt is enabled again when dayRelRbt is selected.
				hourRelRbt.setEnabled(false);
				
            }
		}

	    // A zero history period means none, which leaves the checkbox unchecked; setNewValues
	    // writes 0 when it is unchecked, so the two methods round-trip.
	    if (p.trendTimePeriod != 0) {
			historyCbx.setState(true);
			long time = p.trendTimePeriod;
			// The period is split into days, hours and minutes by repeated division and remainder,
			// and any seconds are dropped. For example, 90,000,000 ms gives 1 day, then the
			// remainder of 3,600,000 gives 1 hour and 0 minutes.
			hisDayTxf.setNumberData(new Double(Math.floor(time / MILISEC_PER_DAY)));
			time = time % MILISEC_PER_DAY;
			hisHourTxf.setNumberData(new Double(Math.floor(time / MILISEC_PER_HOUR)));
			time = time % MILISEC_PER_HOUR;
			hisMinutesTxf.setNumberData(new Double(Math.floor(time / MILISEC_PER_MINUTE)));
		} else {
	    	hisDayTxf.setEnabled(false);
	    	hisHourTxf.setEnabled(false);
	    	hisMinutesTxf.setEnabled(false);
		}
		
		
		// The window is split the same way down to seconds: 3,723,000 ms gives 0 days, 1 hour, 2
		// minutes and 3 seconds.
		long time = p.windowTimePeriod;
		winDayTxf.setNumberData(new Double(Math.floor(time / MILISEC_PER_DAY)));
		time = time % MILISEC_PER_DAY;
		winHourTxf.setNumberData(new Double(Math.floor(time / MILISEC_PER_HOUR)));
		time = time % MILISEC_PER_HOUR;
		winMinutesTxf.setNumberData(new Double(Math.floor(time / MILISEC_PER_MINUTE)));
		time = time % MILISEC_PER_MINUTE;
		winSecondsTxf.setNumberData(new Double(Math.floor(time / MILISEC_PER_SECOND)));
	}

    /**
     * Only the source is checked, not whether it was selected or deselected. The enabled state of
     * each text field set here decides which mode setNewValues stores.
     */
    public void itemStateChanged(ItemEvent ie){

		// Start Time Panel
		if (ie.getSource() ==  hourRelRbt) {
			hourRelTxf.setEnabled(true);
			hourRelTxf.requestFocus();
			hourAbsTxf.setEnabled(false);
			// Choosing a relative hour forbids an absolute date; selecting dayRelRbt enables
			// hourRelRbt again.
			dayAbsRbt.setEnabled(false);
  		} else if (ie.getSource() ==  hourAbsRbt) {
			hourAbsTxf.setEnabled(true);
			hourRelTxf.setEnabled(false);
			// An absolute time allows either kind of date, so the absolute date radio becomes
			// available again.
			dayAbsRbt.setEnabled(true);
   		} else if (ie.getSource() ==  dayRelRbt) {
			dayRelTxf.setEnabled(true);
			dayRelTxf.requestFocus();
			dayAbsTxf.setEnabled(false);
			hourRelRbt.setEnabled(true);
  		} else if (ie.getSource() ==  dayAbsRbt) {
			dayAbsTxf.setEnabled(true);
			dayRelTxf.setEnabled(false);
			// This is the reverse of the rule above: an absolute date leaves only the absolute
			// hour choice available.
			hourRelRbt.setEnabled(false);
  	 	// History Panel
   		} else if (ie.getSource() ==  historyCbx) {
			// The fields follow the checkbox state, and focus moves to the day field when history
			// is turned on.
			if (historyCbx.getState()) {
			    hisDayTxf.setEnabled(true);	
			    hisDayTxf.requestFocus();	
			    hisHourTxf.setEnabled(true);	
			    hisMinutesTxf.setEnabled(true);	
			} else {		
		    	hisDayTxf.setEnabled(false);
		    	hisHourTxf.setEnabled(false);
		    	hisMinutesTxf.setEnabled(false);
		    }
		}
    }	

	private void okButton_action(ActionEvent ae){
        //Validate and set the new values in Properties. 
		if (!setNewValues()) return;
		
		// This is reached only after validation succeeds, so a rejected input leaves trendCfg
		// unchanged and the dialog open.
		trendCfg.setTimeProperties(timeProperties);

		// The event is stored in the inherited dialogEvent before it is fired. dispose comes last,
		// so any listeners run while the dialog still exists.
		dialogEvent = new DialogEvent(this,DialogEvent.OK_BUTTON);
		fireDialogActionPerformed();
		dispose();
	}

	private void cancelButton_action(ActionEvent ae){
		
		
		// Cancel leaves both trendCfg and timeProperties untouched.
		dialogEvent = new DialogEvent(this,DialogEvent.CANCEL_BUTTON);
		fireDialogActionPerformed();
		dispose();
	}

	protected void setInteractiveObject(){
	}
	
	
	private boolean setNewValues(){
		// The mode comes from whether the relative field is enabled, not from the radio state;
		// itemStateChanged and init keep the two in step.
		if (dayRelTxf.isEnabled()) {
			timeProperties.dateMode = 1;
			// An int times a long gives a long: for example, 3 days gives 259,200,000 ms.
			timeProperties.startDate = dayRelTxf.getNumberData().intValue() * MILISEC_PER_DAY;  
		} else {
			timeProperties.dateMode = 0;
			Calendar nowCal = dayAbsTxf.getDateTime();
			// Only year, month, day and zone offset are copied, so the time of day is the epoch's
			// midnight in tz.
			timeProperties.startDate = calcCalendarMiliseconds(new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.ZONE_OFFSET}, nowCal);
		}

		if (hourRelTxf.isEnabled()) {
			timeProperties.timeMode = 1;
			// For example, 5 hours gives 18,000,000 ms.
			timeProperties.startTime = hourRelTxf.getNumberData().intValue() * MILISEC_PER_HOUR;  
		} else {
			timeProperties.timeMode = 0;
			Calendar nowCal = hourAbsTxf.getDateTime();
			// The clock time is placed on 1970-01-01: with both calendars in UTC, 08:30:00 gives
			// 30,600,000 ms.
			timeProperties.startTime = calcCalendarMiliseconds(new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.ZONE_OFFSET}, nowCal);
		}

		// For example, 0 days, 1 hour, 2 minutes and 3 seconds sum to 3,723,000 ms.
		timeProperties.windowTimePeriod = 
				winDayTxf.getNumberData().intValue() * MILISEC_PER_DAY +
				winHourTxf.getNumberData().intValue() * MILISEC_PER_HOUR +
				winMinutesTxf.getNumberData().intValue() * MILISEC_PER_MINUTE +
				winSecondsTxf.getNumberData().intValue() * MILISEC_PER_SECOND;
				
		// A zero window is rejected with a warning, and returning false keeps the dialog open.
		if (timeProperties.windowTimePeriod == 0) {
			ZMessage.optionPopup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("VLD_WINDOW_MSG"), allRh.getResourceString("OK"), false);
			return false; 
		}
				
		if (historyCbx.getState()) {
			// The history period has no seconds part, so it is always a whole number of minutes.
			timeProperties.trendTimePeriod = 
					hisDayTxf.getNumberData().intValue() * MILISEC_PER_DAY +
					hisHourTxf.getNumberData().intValue() * MILISEC_PER_HOUR +
					hisMinutesTxf.getNumberData().intValue() * MILISEC_PER_MINUTE;
			if (timeProperties.trendTimePeriod == 0) {
				ZMessage.optionPopup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("VLD_HISTORY_MSG"), allRh.getResourceString("OK"), false);
				return false; 
			}
			// The window may equal the history period but not exceed it.
			if (timeProperties.windowTimePeriod > timeProperties.trendTimePeriod) {
				ZMessage.optionPopup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("VLD_WIN2TOTAL_MSG"), allRh.getResourceString("OK"), false);
				return false; 
			}
		} else {
			 timeProperties.trendTimePeriod = 0;
		}

		
		return true;
	}

	/**
	 * Builds a calendar at the epoch in tz, copies the listed fields from the given calendar, and
	 * returns the resulting milliseconds. Fields that are not listed keep their 1970-01-01
	 * 00:00:00 values in tz.
	 */
	private long calcCalendarMiliseconds(int[] calendarFields, Calendar calendar) {
		Calendar cal = java.util.Calendar.getInstance(tz, ResourceHandler.getValidLocale());
		cal.setTime(new Date(0));
		for (int i=0; i<calendarFields.length; i++)
		  cal.set(calendarFields[i], calendar.get(calendarFields[i]));
		return cal.getTime().getTime();
	}
	
    /**
     * Sets the virtual-keyboard flag before construction, because the protected constructor reads
     * it to decide modality.
     */
    public static void main(String[] args){
        MivinixDialog.useVirtualKeyboard = true;
        new TimeSetDialog(new Frame()).show();
    }	
	
	
}
