/*
 * Builds an AWT dialog for editing trend grid settings: a value-axis panel (tag choice,
 * default-spacing checkbox, spacing field), a time-axis panel (default-spacing checkbox,
 * time-of-day spacing field), a color button and OK/Cancel. The public constructor takes
 * resources, the customizer and the TrendCfg from a TrendManager, lays out the widgets, then init
 * fills the tag choice and loads the customizer's current GridProperties into them. Picking a tag
 * recomputes the allowed ranges of both spacing fields from that tag's limits and the trend
 * window. On a non-cancel event, setInteractiveObject builds a fresh GridProperties from the
 * widgets and hands it to the customizer.
 */
package mivinix.trend;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import mivinix.ui.ColorsPalletDialog;
import mivinix.ui.DialogEvent;
import mivinix.ui.FormattedDateTimeField;
import mivinix.ui.FormattedNumberField;
import mivinix.ui.InteractiveDialog;
import mivinix.ui.MivinixDialog;
import mivinix.ui.ZBorderPanel;
import mivinix.util.ResourceHandler;
import mivinix.util.ZToolkit;

/**
 * Grid setting dialog window.
 */
public class GridSetDialog extends InteractiveDialog implements ActionListener, ItemListener 
{

    /**
     * Source of the initial GridProperties and receiver of the edited ones; stays null, as does
     * trendCfg, when the protected constructor is used.
     */
    TrendCustomizer customizer;
    TrendCfg trendCfg;

    /**
     * Server time zone from trendCfg, with its raw offset forced to zero in init so spacing
     * milliseconds map directly onto hours, minutes and seconds.
     */
    TimeZone tz;

    private ResourceHandler allRh, trendRh;


 /**
  * Constructs a new GridSetDialog.
  */ 
    public GridSetDialog( Frame owner, boolean modal, TrendManager tm ){
        super(owner, modal, null);
        allRh = tm.getAllRh();
        trendRh = tm.getPrivateRh();
        customizer = tm.getCustomizer();
        trendCfg = tm.getTrendCfg();
        // Field initializers have already run once super returns, so colorBtn exists when handed
        // to the palette; init must run after initComponents because it fills widgets that
        // initComponents lays out.
        this.colorsPalletDialog = new ColorsPalletDialog(owner, colorBtn);
        initComponents();
        init();
    }

    protected GridSetDialog( Frame owner ){
        // Standalone path used by main: resources are loaded by bundle name, customizer and
        // trendCfg stay null and init is never called, so widgets keep their empty defaults. The
        // dialog is modal unless running on Java 2 with the virtual keyboard enabled.
        super(owner, !ZToolkit.isJava2() || !MivinixDialog.useVirtualKeyboard, null);  
        allRh = new ResourceHandler( "mivinix.util.AllRsc", null );
        trendRh = new ResourceHandler("mivinix.trend.InetTrendRcs", null );
        this.colorsPalletDialog = new ColorsPalletDialog(owner, colorBtn);  
        initComponents();
    }


    protected void initComponents(){
        setTitle(trendRh.getResourceString("GRID_SETUP"));
        setLayout(new GridBagLayout());
		GridBagConstraints gbc;

        gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        // With gridx fixed at 0, RELATIVE puts each added component on the next row: yPanel on row
        // 0, xPanel on row 1, the color label on row 2.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        setBackground(Color.lightGray);
        setResizable(true);

        prepareYPanel();
        gbc.gridwidth = 2;
        add( yPanel, gbc );

        prepareXPanel();
        add( xPanel, gbc);

        colorLbl.setText(trendRh.getResourceString("GRID_COLOR"));
        gbc.gridwidth = 1;
        gbc.gridx = 0; 
        gbc.fill = GridBagConstraints.NONE;
        add(colorLbl, gbc);
        gbc.gridx = 1;
        // Explicit row 2 keeps the color button beside its label instead of on a new row.
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(colorBtn, gbc);

        okBtn.setLabel( allRh.getResourceString( "OK" ));
        cancelBtn.setLabel( allRh.getResourceString( "CANCEL" ));
        Panel panel = new Panel( new GridLayout( 1, 2, 5, 5 ));
        okBtn.setLabel(allRh.getResourceString("OK"));
        panel.add(okBtn);
        cancelBtn.setLabel(allRh.getResourceString("CANCEL"));
        panel.add(cancelBtn);
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        // Back to RELATIVE so the OK/Cancel panel lands on the row below the color controls.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        add( panel, gbc );
        // pack must come before the size is read, so the placement below uses the laid-out size.
        pack();
        Point p = ZToolkit.getScreenMiddle( getSize().width/2, getSize().height/2 );
        setLocation( p.x, p.y );

        okBtn.addActionListener(this);
        cancelBtn.addActionListener(this);
        colorBtn.addActionListener(this);
        colorBtn.addKeyListener(new MyKeyAdapter(this));
        xannCbx.addItemListener(this);
        yannCbx.addItemListener(this);
        ytagChc.addItemListener( this );
        keyEventFilterOut(new String[] 
                             {"java.awt.TextField","mivinix.ui.FormattedNumberField",
                              "mivinix.ui.FormattedDateTimeField"});
        supportEnterKey(this, okBtn);
    }


    /**
     * Shared with ticXTxf; init clears it and sets its zone and time before the field displays it.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * The H:mm:ss pattern lets the time field show and edit a spacing as hours, minutes and
     * seconds.
     */
    SimpleDateFormat  dfTime = new SimpleDateFormat("H:mm:ss");
	NumberFormat nf = NumberFormat.getInstance();

    Panel xPanel = new ZBorderPanel();
    Panel yPanel = new ZBorderPanel();
    FormattedDateTimeField ticXTxf = new FormattedDateTimeField( dfTime, cal );
    Label xpLbl = new Label();
    Label xticLbl = new Label();
    Checkbox xannCbx = new Checkbox();
    FormattedNumberField ticYTxf = new FormattedNumberField( nf );
    Label ypLbl = new Label();
    Label ytagLbl = new Label();
    Label yticLbl = new Label();
    Choice ytagChc = new Choice();
    Checkbox yannCbx = new Checkbox();
    Button okBtn = new Button();
    Button cancelBtn = new Button();
    Label colorLbl = new Label();
    Button colorBtn = new Button();
    
	ColorsPalletDialog colorsPalletDialog;


    private void prepareYPanel() {
        yPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc;

        gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // 1st row
        gbc.gridwidth = 1;
        ypLbl.setText(trendRh.getResourceString("VAL_AXIS"));
        yPanel.add( ypLbl, gbc );
        
        gbc.gridx = 1;
        // Blank label reserves width for column 1 so the tag choice and spacing field below get
        // room.
        yPanel.add(new Label("                                    "), gbc );

        // 2nd row
        ytagLbl.setText(trendRh.getResourceString("SNAP_TOTAG"));
        gbc.gridx = 0; gbc.gridy = 1;
        yPanel.add( ytagLbl, gbc );
        
        ytagChc.setForeground( Color.black );
        gbc.gridx = 1;
        yPanel.add( ytagChc, gbc );
        
        // 3rd row
        yannCbx.setLabel(trendRh.getResourceString("EACH_ANNOTATION"));
        gbc.gridx = 0; gbc.gridy = 2;
        gbc.gridwidth = 2;
        yPanel.add( yannCbx, gbc );

        // 4th row
        yticLbl.setText(trendRh.getResourceString("SPACE_VAL"));
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        yPanel.add( yticLbl, gbc );
        
        ticYTxf.notifyIfInvalid( true );
        gbc.gridx = 1;
        yPanel.add(ticYTxf, gbc );
    }

    
    private void prepareXPanel() {
        xPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc;

        gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // 1st row
        xpLbl.setText(trendRh.getResourceString("TIME_AXIS"));
        xPanel.add( xpLbl, gbc );

        // 2nd row
        xannCbx.setLabel(trendRh.getResourceString("EACH_ANNOTATION"));
        xPanel.add( xannCbx, gbc );

        // 3rd row
        xticLbl.setText(trendRh.getResourceString("SPACE_VAL"));
        gbc.gridwidth = 1;
        xPanel.add( xticLbl, gbc );
        
        ticXTxf.notifyIfInvalid( true );
        gbc.gridx = 1;
        // Earlier rows used RELATIVE, so the row is set explicitly to keep the field beside its
        // label.
        gbc.gridy = 2;
        xPanel.add(ticXTxf, gbc );
    }

 /**
  * Initializes the dialog window.
  */
    private void init() {

        // With no tags, returns before loading properties, leaving the choice empty and the fields
        // unset.
        if( trendCfg.size() <= 0 )
            return;
        String toAdd;
        for( int i=0; i <trendCfg.size(); i++ ){
            String stationName = trendCfg.getStationNames(i);
            String tagName = trendCfg.getTagNames(i);
            // An empty or null station gives just the tag name; otherwise the entry reads like
            // "S1:TEMP".
            if (((stationName==null)||(stationName.equals (""))))
                toAdd=tagName;
            else
                toAdd=new StringBuffer().append(stationName).append (":").append(tagName).toString();
            ytagChc.add( toAdd );
        }

        GridProperties prop = customizer.getGridProperties();

        int yaxis = prop.gridYAxisIndex;
        // A saved index outside the tag list falls back to the first tag.
        if( yaxis >= 0 && yaxis < trendCfg.size() )
            ytagChc.select( yaxis );
        else
            ytagChc.select( 0 );
        colorBtn.setBackground(prop.gridColor);
        colorsPalletDialog.setColor(prop.gridColor);
        yannCbx.setState( prop.gridYSpacingDefault );
        xannCbx.setState( prop.gridXSpacingDefault );

        cal.clear();
        tz = trendCfg.getServerTimeZone();
        // Example: a gridXSpacing of 90000 ms becomes epoch plus 90 s and, with no raw offset,
        // shows as 0:01:30.
        tz.setRawOffset(0);
        cal.setTimeZone( tz );
        cal.setTime(new java.util.Date((long)prop.gridXSpacing));
        ticXTxf.setCalendar( cal );
        ticYTxf.setNumberData(new Double(prop.gridYSpacing));
        
        // Runs after the checkbox states are set, since it also enables or disables the spacing
        // fields from them.
        setConstaraints( ytagChc.getSelectedIndex() );
    }


    /**
     * Dispatches by event source to the matching button handler.
     */
    public void actionPerformed( ActionEvent event ){
        Object source = event.getSource();
        if( source == okBtn )
            okBtn_action( event );
        else if( source == cancelBtn )
            cancelBtn_action( event );
        else if( source == colorBtn )
            colorBtn_action( event );
    }


    /**
     * Lets Enter on the color button open the palette just like a click; the chosen color is read
     * as soon as setVisible returns.
     */
    protected static class MyKeyAdapter extends KeyAdapter {

        private final GridSetDialog owner;

        protected MyKeyAdapter( GridSetDialog gsd ) {
            owner = gsd;
        }

        public void keyReleased(KeyEvent event) {
            if (event.getSource() == owner.colorBtn) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    owner.colorsPalletDialog.setVisible( true );
                    owner.colorBtn.setBackground(owner.colorsPalletDialog.getColor());
                }
            }
        }
    }



/**
 * OK button event handler.
 */ 
    private void okBtn_action( ActionEvent event ){ 
        // dialogEvent must be set before firing, since setInteractiveObject checks its identifier.
        dialogEvent = new DialogEvent( this, DialogEvent.OK_BUTTON );
        super.fireDialogActionPerformed();
        cal = null;
        this.dispose();
    }

/**
 * Cancel button event handler.
 */ 
    private void cancelBtn_action( ActionEvent event ){
        // Marked as cancel, so setInteractiveObject returns without touching the customizer.
        dialogEvent = new DialogEvent( this, DialogEvent.CANCEL_BUTTON );
        fireDialogActionPerformed();
        this.dispose();
    }

    private void colorBtn_action( ActionEvent event ){
        colorsPalletDialog.setVisible(true);
        colorBtn.setBackground(colorsPalletDialog.getColor());        
    }


    /**
     * Cancel leaves the customizer's properties unchanged. Otherwise a new GridProperties is
     * filled from the widgets; with nothing selected in the tag choice, gridYAxisIndex keeps the
     * value GridProperties starts with.
     */
    protected void setInteractiveObject(){
        if( dialogEvent.identifier == DialogEvent.CANCEL_BUTTON )
            return;
        
        GridProperties gridProp = new GridProperties();
        if( ytagChc.getSelectedIndex() >= 0 )
            gridProp.gridYAxisIndex = ytagChc.getSelectedIndex();

        // Only hour, minute, second and DST offset are copied onto the epoch; for 0:01:30 with
        // zero offsets this yields 90000 ms.
        gridProp.gridXSpacing = calcCalendarMiliseconds(new int[]{ Calendar.HOUR_OF_DAY, Calendar.MINUTE, 
			                Calendar.SECOND, Calendar.DST_OFFSET }, ticXTxf.getDateTime());

        gridProp.gridXSpacingDefault = xannCbx.getState();
        gridProp.gridYSpacing = ticYTxf.getNumberData().doubleValue();
 
       
        gridProp.gridYSpacingDefault = yannCbx.getState();
        gridProp.gridColor = colorBtn.getBackground();
        customizer.setGridProperties( gridProp );
        
        
    }


    // Copies the given fields of c onto the epoch in c's zone (tz once init has run) and returns
    // the resulting milliseconds.
    private long calcCalendarMiliseconds(int []params, Calendar c) {
        Calendar cal1 = Calendar.getInstance(c.getTimeZone());
        cal1.setTime(new Date(0));
        // Each listed field overwrites the epoch value, so fields not listed, such as
        // milliseconds, stay at their epoch value.
        for (int i=0; i<params.length; i++) {
            cal1.set(params[i], c.get(params[i]) );
        }
        return cal1.getTime().getTime();
    }


	/**
	 * Routes choice and checkbox changes to their handlers by source.
	 */
	public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        if( source == ytagChc )
            ytagChc_itemChanged( event );
        else if( source == yannCbx )
            yannCbx_itemChanged( event );
        else if (source == xannCbx)
            xannCbx_itemChanged( event );
    }


    /**
     * After new limits are applied, resets the value spacing to half the allowed range, floored.
     * Example: tag limits 0..100 give min 1 and max 99, so the value becomes floor(98/2) = 49;
     * when the maximum is exactly 1 the value stays 1.
     */
    private void ytagChc_itemChanged( ItemEvent event ) {
        setConstaraints( ytagChc.getSelectedIndex() );
        double min = ticYTxf.getMinimum();
        double max = ticYTxf.getMaximum();
        double val = 1.;
        if( max != 1. )
            val = Math.floor((max-min)/2 ) ;
        ticYTxf.setNumberData(new Double(val));

    }


    private void yannCbx_itemChanged( ItemEvent event ) {
        // A checked box means default spacing, so the manual value field is disabled.
        ticYTxf.setEnabled( !yannCbx.getState() );
    }


    private void xannCbx_itemChanged( ItemEvent event ) {
        ticXTxf.setEnabled( !xannCbx.getState() );
    }


    /**
     * Value spacing may range from a hundredth of the tag span up to the span less 1, except that
     * a high limit of exactly 1 caps it at 1; limits 0..200 give 2..199. Time spacing ranges from
     * a hundredth of the window up to the window less one second; a 3,600,000 ms window gives
     * 36,000..3,599,000 ms.
     */
    private void setConstaraints( int index ) {
        double ahi = trendCfg.getTagHighLimit( index );
        double alo = trendCfg.getTagLowLimit( index );
        if( ahi == 1. )
            ticYTxf.setConstraints( (ahi-alo)/100., 1. );
        else
            ticYTxf.setConstraints( (ahi-alo)/100., ahi-alo - 1 );

        long hix = trendCfg.getWindowEndTime();
        long lox = trendCfg.getWindowStartTime();
        ticXTxf.setConstraints( (hix-lox)/100, hix-lox - 1000 );

        // Re-applied here so field enablement always matches the checkboxes after constraints
        // change.
        ticYTxf.setEnabled( !yannCbx.getState() );
        ticXTxf.setEnabled( !xannCbx.getState() );
    }
    

    /**
     * Preview entry point: turns on the virtual keyboard and shows the dialog without a
     * TrendManager.
     */
    public static void main( String args[] ){
        MivinixDialog.useVirtualKeyboard = true;
        Frame f = new Frame();
        GridSetDialog dlg = new GridSetDialog(f);
        dlg.show();
        
    }


}
