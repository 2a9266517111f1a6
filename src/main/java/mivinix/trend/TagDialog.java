/*
 * Shows the tags of one trend configuration in a multi-column list and lets the user add, edit and
 * remove them, with at most 16 tags. getTagData copies each configured tag into a TagProperties
 * kept in tagPropertiesVector, and each list row reads its text back from the entry at the same
 * index. Add and Edit open a TagEditDialog on the object held in interProperties. Its OK comes
 * back through dialogActionPerformed, which uses actionMode and editIndex to decide whether to
 * append, replace or merge. When setInteractiveObject runs and the stored event is not Cancel, it
 * clears the configuration, asks the requester for each tag's status, drops tags whose status is
 * neither 0 nor 13, and writes the rest back in vector order.
 */
package mivinix.trend;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import mivinix.requester.RequesterException;
import mivinix.ui.DialogEvent;
import mivinix.ui.DialogListener;
import mivinix.ui.InteractiveDialog;
import mivinix.ui.ModalDialogCreator;
import mivinix.ui.ModalWindowAdapter;
import mivinix.ui.MultiColumnList;
import mivinix.ui.MultiColumnListDataOwner;
import mivinix.ui.MivinixDialog;
import mivinix.util.ResourceHandler;
import mivinix.util.ZMessage;
import mivinix.util.ZToolkit;

public class TagDialog extends InteractiveDialog implements MultiColumnListDataOwner,DialogListener,ActionListener, ModalDialogCreator
{
    
    /**
     * Column indexes for getCellString; 0 to 6 follow the order of the titles array built in
     * initComponents, so the two must change together.
     */
    public static final  int TAGNAME = 0;
    public static final int BITNUM = 1;
    public static final int STATIONNAME = 2;
    public static final int LABEL = 3;
    public static final int LINESTYLE = 4;
    public static final int LOWLIMIT = 5;
    public static final int HIGHLIMIT = 6;
    /**
     * Values for actionMode; its initial 0 matches neither, so an OK that arrives before Add or
     * Edit was pressed changes nothing.
     */
    private final  int ADD_MODE = 1;
    private final  int EDIT_MODE = 2;
    
    private Frame parentFrame;
    
    private TrendManager trendManager;
    private TrendCfg trendCfg;
    /**
     * Set and cleared only by setCursorWait and setCursorDefault, so the parent frame's cursor is
     * changed only on a real switch.
     */
    private boolean _waitCursorIsOn = false;
    private Cursor defaultCursor;
    private Cursor waitCursor;
    private int[] dialogLocation;
    
    private ResourceHandler allRh;
    private ResourceHandler trendRh;
    
    /**
     * Working copy of the tags; the index of an entry is always the row index of the same tag in
     * mcl, so every insert or removal is done on both.
     */
    private Vector tagPropertiesVector;
    /**
     * Set from trendCfg.size() in getTagData and read only by the constructor; later adds and
     * removes go by the vector's size instead.
     */
    private int numOfTags = 0;
    private int actionMode = 0;
    /**
     * Row that was selected when Edit was pressed, read by dialogActionPerformed in edit mode to
     * know which entry to replace.
     */
    private int editIndex;
    
    /**
     * Object filled in by the TagEditDialog: a new TagProperties for Add, a clone of the selected
     * entry for Edit.
     */
    private  TagProperties interProperties;
    
    String[] titles;
    
    private Button okButton;
    private Button cancelButton;
    private Button addButton;
    private Button editButton;
    private Button removeButton;
    private java.awt.Label tagList;
    private MultiColumnList mcl;
    
    /**
     * When true, the Add and Edit handlers return before opening a child dialog, though they still
     * set actionMode first.
     */
    private  boolean activeDialog = false;
    
    private TagEditDialog tagEditDialog;
    
    /**
     * The superclass gets true only when withTagsList is set and it is not the case that Java 2
     * runs with the virtual keyboard on.
     */
    public TagDialog(TrendManager trendManager,Frame parentFrame,boolean withTagsList, TrendCfg trendCfg) {
        super(parentFrame,(withTagsList&& !(ZToolkit.isJava2() && MivinixDialog.useVirtualKeyboard)),null);
        this.parentFrame = parentFrame;
        this.trendCfg = trendCfg;
        this.trendManager = trendManager;
        allRh = trendManager.getAllRh();
        trendRh = trendManager.getPrivateRh();
        // initComponents must run first because it creates mcl, and getTagData must fill the
        // vector before rows are added, since row text is read from it.
        initComponents();
        getTagData();
        // Rows are added by index only; their text comes back through getCellString.
        for(int i = 0; i< numOfTags;i++)
            mcl.addItem(i);
        if ( numOfTags == 16) // we support only 16 tags.
            addButton.setEnabled(false);
    }
    
    /**
     * Builds only the layout with its own resource handlers; trendManager, trendCfg and
     * tagPropertiesVector are left null.
     */
    protected TagDialog(Frame dummyFrame)
    {
        super(dummyFrame,!(ZToolkit.isJava2() && MivinixDialog.useVirtualKeyboard),null);
        allRh = new ResourceHandler("mivinix.util.AllRsc",null);
        trendRh = new ResourceHandler("mivinix.trend.InetTrendRcs",null);
        initComponents();
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        GridBagConstraints gridBagConstraints;
        
        setTitle(trendRh.getResourceString("TAG_DEF"));
        defaultCursor  = Cursor.getDefaultCursor();
        waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        setFont(new Font("Dialog", Font.PLAIN, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        setLayout(new GridBagLayout());
        
        
        // Column headers; position n here is column n in getCellString.
        titles = new String[] {trendRh.getResourceString("TAG_NAME"),
        trendRh.getResourceString("TAG_BIT"),
        trendRh.getResourceString("STATION_NAME"),
        trendRh.getResourceString("LABEL"),
        trendRh.getResourceString("LINE_TYPE"),
        trendRh.getResourceString("LOW_LIMIT"),
        trendRh.getResourceString("HIGH_LIMIT")};
        
        okButton = new Button(allRh.getResourceString("OK"));
        cancelButton = new Button(allRh.getResourceString("CANCEL"));
        addButton = new Button(allRh.getResourceString("ADD"));
        editButton = new Button(allRh.getResourceString("EDIT"));
        removeButton = new Button(allRh.getResourceString("REMOVE"));
        tagList = new java.awt.Label(trendRh.getResourceString("TAG_LIST"));
        // The dialog passes itself as the list's data owner; cell text, colours and clicks come
        // from the MultiColumnListDataOwner methods below.
        mcl = new MultiColumnList(titles,this,true);
        
        // The label takes row 0 across both columns; with gridy RELATIVE the list and the
        // OK/Cancel panel go to the rows below it.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        add(tagList, gridBagConstraints);
        
        
        
        mcl.setOwnerWindow(this);
        mcl.setSize(new java.awt.Dimension(550, 160));
        // Only the list gets weight, so it takes the extra space when the dialog is resized.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridwidth=1;
        add(mcl,gridBagConstraints);
        
        
        Panel panel = new Panel(new GridLayout(1,2,5,5));
        okButton.setLabel(allRh.getResourceString("OK"));
        panel.add(okButton);
        cancelButton.setLabel(allRh.getResourceString("CANCEL"));
        panel.add(cancelButton);
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        // OK and Cancel sit below the list at the right, spanning both columns without stretching.
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridwidth = 2;
        add(panel,gridBagConstraints);
        
        Panel panel2 = new Panel(new GridLayout(3,1,5,5));
        
        addButton.addActionListener(this);
        panel2.add(addButton);
        editButton.addActionListener(this);
        panel2.add(editButton);
        removeButton.addActionListener(this);
        panel2.add(removeButton);
        
        // The Add/Edit/Remove column is placed explicitly at column 1, row 1, beside the list.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy=1;
        gridBagConstraints.gridwidth=1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        add(panel2,gridBagConstraints);
        
        pack();
        // The size is read after pack so it is final; half the width and height is passed to place
        // the dialog mid-screen.
        Point p =  ZToolkit.getScreenMiddle(getSize().width/2,getSize().height/2);
        setLocation(p.x,p.y);
        supportEnterKey(this, okButton);
    }
    
    public void setActiveDialog(boolean activeDialog)
    {
        this.activeDialog = activeDialog;
    }
    
    //this just initiates the TagPropertiesVector from the trend configuration
    private void getTagData()
    {
        // Builds one TagProperties per configuration index from 0 to size()-1; the id array must
        // hold at least that many entries.
        int[] tagNumbers;
          tagNumbers = trendCfg.getTagIds();
          numOfTags = trendCfg.size();
        tagPropertiesVector = new Vector();
        for (int i = 0;i<numOfTags ;i++ )
        {
            TagProperties tp = new TagProperties();
            tp.id = tagNumbers[i];
            tp.tagName = trendCfg.getTagNames(i);
            tp.tagDesc = trendCfg.getTagDesc(i);
            tp.bitNum =  trendCfg.getTagBit(i);
            tp.chkBitNum = trendCfg.getChkBitNum(i);
            tp.stationName = trendCfg.getStationNames(i);
            tp.lineStyle = trendCfg.getLineStyle(i);
            tp.color = trendCfg.getLineColor(i);
            tp.label = trendCfg.getYAxisLabel(i);
            tp.lowLimit = trendCfg.getTagLowLimit(i);
            tp.highLimit = trendCfg.getTagHighLimit(i);
            tp.overrideLimits = trendCfg.getOverrideState(i);
            tp.startTime = trendCfg.getTagStartTime(i);
            tp.startTimeMode = trendCfg.getTagStartTimeMode(i);
            tagPropertiesVector.addElement(tp);
        }
    }
    
    
    /**
     * Dispatch goes by object identity of the event source, so a synthetic event with a button as
     * source acts like a click on it.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source;
        
        source = e.getSource();
        
        if (source == okButton)
            okButton_action(e);
        else if (source == cancelButton)
            cancelButton_action(e);
        else if (source == addButton)
            addButton_action(e);
        else if (source == editButton)
            editButton_action();
        else if (source == removeButton)
            removeButton_action();
        
    }
    
    private void okButton_action(ActionEvent e)
    {
        
        // The event is stored in the superclass field before firing; setInteractiveObject later
        // reads it to tell OK from Cancel.
        super.dialogEvent = new DialogEvent(this,DialogEvent.OK_BUTTON);
        super.fireDialogActionPerformed();
        dispose();
    }
    
    private void cancelButton_action(ActionEvent e)
    {
        super.dialogEvent = new DialogEvent(this,DialogEvent.CANCEL_BUTTON);
        super.fireDialogActionPerformed();
        dispose();
    }
    
    private void addButton_action(ActionEvent e)
    {
        // actionMode is set even when a child dialog is already active and the method then
        // returns.
        actionMode = ADD_MODE;
        if (activeDialog)
            return;
        interProperties = new TagProperties();
        // The edit dialog changes interProperties, which dialogActionPerformed reads after OK.
        tagEditDialog = new TagEditDialog(trendManager,parentFrame,trendRh.getResourceString("TAG_DEF"),true,interProperties);
        // Add passes no properties to init and ignores its result, unlike Edit, which checks it.
        tagEditDialog.init(trendManager.getRequester(),null);
        tagEditDialog.addDialogListener(this);
        tagEditDialog.addWindowListener(new ModalWindowAdapter(this,tagEditDialog));
        tagEditDialog.setVisible(true);
    }
    
    private void editButton_action()
    {
        actionMode = EDIT_MODE;
        if (activeDialog)
            return;
        // getSelected gives a negative index when no row is selected, and then nothing opens.
        editIndex = mcl.getSelected();
        if (editIndex < 0)
            return;
        // The child dialog works on a clone, not on the stored entry, which is replaced only on OK
        // in dialogActionPerformed.
        interProperties = (TagProperties)((TagProperties)tagPropertiesVector.elementAt(editIndex)).clone();
        tagEditDialog = new TagEditDialog(trendManager,parentFrame,trendRh.getResourceString("TAG_DEF"),true,interProperties);
        // If init returns false the dialog is disposed without being shown.
        if (tagEditDialog.init(trendManager.getRequester(),interProperties))
        {
            tagEditDialog.addDialogListener(this);
            tagEditDialog.addWindowListener(tagEditDialog);
            tagEditDialog.setVisible(true);
        }
        else
            tagEditDialog.dispose();
    }
    
    /**
     * Disposes the last edit dialog opened from here, if one was created.
     */
    public void close() {
        if (tagEditDialog != null)
            tagEditDialog.dispose();
        
    }
    
    /**
     * Both indexes take the same selection; the last remaining tag can't be removed, and later
     * rows shift down by one in both vector and list.
     */
    private void removeButton_action()
    {
        int deleteIndex = mcl.getSelected();
        editIndex = mcl.getSelected();
        if (editIndex < 0)
            return;
        if (tagPropertiesVector.size() <= 1)
            return;
        tagPropertiesVector.removeElementAt(deleteIndex);
        if (deleteIndex >= 0)
            mcl.deleteItem(deleteIndex);
        // Removing frees a slot, so Add is enabled again while fewer than 16 tags remain.
        if (tagPropertiesVector.size() < 16)
            addButton.setEnabled(true);
    }
    
    public String getToolTipString(int row, int col)
    {
        return "";
    }
    
    /**
     * Reads the tag at index row; any column not handled below gives an empty string.
     */
    public String getCellString(int row, int col)
    {
        String cell = "";
        switch (col)
        {
            
            
            case BITNUM:
                // bitNum -1 stands for no bit and shows empty; other bits go through Double, so
                // bit 3 shows as "3.0".
                Double bit = new Double(((TagProperties)tagPropertiesVector.elementAt(row)).bitNum);
                if ( bit == -1)
                    cell = "";
                else
            cell = bit.toString();
                break;
            
            
            case TAGNAME:
                cell = ((TagProperties)tagPropertiesVector.elementAt(row)).tagName;
                break;
            
            
            case LOWLIMIT:
                // Limits are also shown as Double text, so a limit of 100 reads "100.0".
                Double lowLimit = new Double(((TagProperties)tagPropertiesVector.elementAt(row)).lowLimit);
                cell = lowLimit.toString();
                break;
            
            
            case HIGHLIMIT:
                Double highLimit = new Double(((TagProperties)tagPropertiesVector.elementAt(row)).highLimit);
                cell = highLimit.toString();
                break;
            
            
            case STATIONNAME:
                cell = ((TagProperties)tagPropertiesVector.elementAt(row)).stationName ;
                break;
            
            
            case LABEL:
                // getLabelTagDesc 1 shows the description, 0 the Y-axis label, any other value the
                // tag name.
                if (trendCfg.getLabelTagDesc() == 1)
                {
                    cell = ((TagProperties)tagPropertiesVector.elementAt(row)).tagDesc;
                }
                else if (trendCfg.getLabelTagDesc() == 0)
                {
                    cell = ((TagProperties)tagPropertiesVector.elementAt(row)).label;
                }
                else // otherwise show the tag name
                {
                    cell = ((TagProperties)tagPropertiesVector.elementAt(row)).tagName;
                }
                break;
            
            case LINESTYLE:
                // Styles 0, 1 and 2 map to resource strings; any other value leaves the cell
                // empty.
                switch (((TagProperties)tagPropertiesVector.elementAt(row)).lineStyle)
                {
                    case 0:
                        cell = trendRh.getResourceString("LINE");
                        break;
                    case 1:
                        cell = trendRh.getResourceString("LINE_WITHMARKER");
                        break;
                    case 2:
                        cell = trendRh.getResourceString("BAR");
                        break;
                }
                break;
        }
        return cell;
        
    }
    
    /**
     * Changes the parent frame's cursor, not this dialog's, and only when the wait cursor is not
     * already on.
     */
    private void setCursorWait()
    {
        if (!_waitCursorIsOn)
        {
            parentFrame.setCursor(waitCursor);
            _waitCursorIsOn = true;
        }
    }
    
    private void setCursorDefault()
    {
        if (_waitCursorIsOn)
        {
            parentFrame.setCursor(defaultCursor);
            _waitCursorIsOn = false;
        }
    }
    
    public void singleClick (MultiColumnList mcl,int row){}
    
    /**
     * The row argument is not used; Edit reads the current selection from mcl itself.
     */
    public void doubleClick (MultiColumnList mcl,int row)
    {
        // A double click goes through the same dispatch as the Edit button.
        actionPerformed(new ActionEvent(editButton,ActionEvent.ACTION_PERFORMED,trendRh.getResourceString("FIRED")));
    }
    
    public Color getCellColor (int row, int col)
    {
        return Color.white;
    }
    
    public Color getTextColor(int row, int column) {
        return Color.black;
    }
    
    public void titleClick(int column)
    {
    }
    
    /**
     * Returns at once on Cancel; otherwise the configuration is rebuilt from the vector.
     */
    protected void setInteractiveObject()
    {
        int[] statusCode;
        int[] ids;
        int size = tagPropertiesVector.size();
        
        Vector missingTags = new Vector();
        
         if (super.dialogEvent.identifier == DialogEvent.CANCEL_BUTTON)
              return;
        
        // The configuration is cleared before the status query; if that query throws
        // RequesterException, the empty catch lets the vector be written back as it stands.
        trendCfg.removeAll();
        
        ids = new int[size];
        for (int i = 0 ; i < size; i++)
        {
            ids[i] = ((TagProperties)tagPropertiesVector.elementAt(i)).id;
        }
            
        try
        {
            // The status array is taken as parallel to ids, entry k belonging to the tag that was
            // at index k before any removal.
            statusCode = trendManager.getRequester().getTagListStatus(ids,size).getTagStatusList();
            // counter counts removals so far, so k - counter is the tag's current place; statuses
            // [0,5,13,7] remove original 1 at index 1, then original 3 at index 2, keeping
            // originals 0 and 2.
            int counter = 0;
            // drop the tags whose status is neither 0 nor 13
            for (int k = 0;k< statusCode.length;k++)
                if ((statusCode[k] != 0) && (statusCode[k] != 13))
            {
                missingTags.addElement(((TagProperties)tagPropertiesVector.elementAt(k - counter)).stationName + ":" +((TagProperties)tagPropertiesVector.elementAt(k - counter)).tagName);
                tagPropertiesVector.removeElementAt(k - counter);
                counter++;
            }
            if (size != tagPropertiesVector.size())
            {// this means that we have removed tag from the tagPropertiesVector.
                String message [] = new String[2];
                String options = allRh.getResourceString("OK") + "|" + allRh.getResourceString("CANCEL");
                message[0] = trendRh.getResourceString("MSG_MISSINGTAGS");
                message[1] =trendRh.getResourceString("MSG_OKFORINFO");
                // A first popup offers OK or Cancel; only OK shows the list of dropped tags.
                String selected = ZMessage.multiOptionPopup(trendManager, allRh, "TYPE_WARNING", message, options);
                if (selected.equals(allRh.getResourceString("OK")))
                {
                    // The array length equals missingTags.size(), because every removed tag added
                    // exactly one entry there.
                    String [] sMessage = new String[size - tagPropertiesVector.size()];
                    for (int l = 0; l < missingTags.size();l++)
                        sMessage[l] = trendRh.getResourceString("MSG_DELTAG")+ missingTags.elementAt(l)+
                               trendRh.getResourceString("MSG_TAGNOTEXIST");
                    ZMessage.multiOptionPopup(trendManager, allRh, "TYPE_WARNING", sMessage, allRh.getResourceString("OK"));
                }
            }
        }
        catch (RequesterException re)
        {
        }
        // Tags go back to the configuration in vector order, which is the order shown in the list.
        for (int  i = 0;i<tagPropertiesVector.size() ;i++ )
        {

            trendCfg.addItem((TagProperties)tagPropertiesVector.elementAt(i));
        }
    }
    
    
    
    /**
     * Only an OK from the child dialog is handled; actionMode says whether interProperties is a
     * new tag or an edit of the row at editIndex.
     */
    public void dialogActionPerformed(DialogEvent e)
    {
        TagProperties newTagProperties;
        int index;
        if (e.identifier == DialogEvent.OK_BUTTON)
        {
            
            if (actionMode == ADD_MODE)
            {
                // A duplicate matches station, tag name, bit number and start time; on Yes the
                // existing entry is replaced in place, so the count and the Add button stay as
                // they were.
                index = isExist( interProperties.stationName, interProperties.tagName,interProperties.bitNum,interProperties.startTime);
                if (index != -1)
                {
                    boolean bResult;
                    String options = allRh.getResourceString("YES") + "|" + allRh.getResourceString("NO");
                    String selected =  ZMessage.optionPopup(this,allRh, "TYPE_WARNING",trendRh.getResourceString("TAG_EXIST_OVER"),options,false);
                    bResult = selected.equals(allRh.getResourceString("YES"));
                    if (bResult)
                    {
                        tagPropertiesVector.setElementAt(interProperties, index);
                        mcl.updateItem(index);
                    }
                    return;
                }
                newTagProperties = interProperties;
                tagPropertiesVector.addElement(newTagProperties);
                // The new tag is last in the vector, so its row index is size()-1.
                mcl.addItem(tagPropertiesVector.size() - 1 );
                // At 16 tags Add is disabled until a removal re-enables it.
                if ( tagPropertiesVector.size() >= 16)
                    addButton.setEnabled(false);
            }
            else if (actionMode == EDIT_MODE)
            {
                
                
                index = isExist( interProperties.stationName, interProperties.tagName,interProperties.bitNum,interProperties.startTime);
                // A merge is offered only when the match is a different row; a match on the edited
                // row itself, or a single-tag list, is a plain replace below.
                if ((index != -1) && tagPropertiesVector.size() > 1 && index != editIndex)
                {
                    // Options here have spaces around the bar, and the answer is trimmed before
                    // the comparison.
                    String options = allRh.getResourceString("YES") + " | " + allRh.getResourceString("NO");
                    String selected =  ZMessage.optionPopup(this,allRh, "TYPE_WARNING",trendRh.getResourceString("TAG_EXIST_COMP"),options,false);
                    if (selected.trim().equals(allRh.getResourceString("YES")))
                    {
                        // When chkBitNum is false the bit is stored as -1, which shows as an empty
                        // bit cell.
                        if (!interProperties.chkBitNum)
                            interProperties.bitNum = -1;
                        tagPropertiesVector.setElementAt(interProperties, editIndex);  // replace the old value with the new one
                        mcl.updateItem(editIndex);
                        
                        // After the edited row is replaced, the other matching row is removed from
                        // vector and list.
                        tagPropertiesVector.removeElementAt(index);
                        mcl.deleteItem(index);
                    }
                    else
                    {
                        // No reopens Edit on the current selection, which clones the stored entry
                        // again, so the rejected changes are not kept.
                        editButton_action();
                    }
                    return;
                }
                else
                {
                    tagPropertiesVector.setElementAt(interProperties, editIndex);  // replace the old value with the new one
                    mcl.updateItem(editIndex);
                }
            }
        }
        
    }
    
    /**
     * Linear scan giving the index of the first match, or -1; with a null station the station is
     * ignored, and tagName must not be null since equals is called on it.
     */
    private int isExist(String stationName, String tagName,int bit,long startTime)
    {
        TagProperties temp;
        
        for ( Enumeration e = tagPropertiesVector.elements() ; e.hasMoreElements() ;)
        {
            temp = (TagProperties)e.nextElement();
            if ( stationName != null)
            {
                if ( stationName.equals(temp.stationName) && tagName.equals(temp.tagName)&& bit == temp.bitNum && startTime == temp.startTime)
                    return tagPropertiesVector.indexOf(temp);
            }
            else
                if ( tagName.equals(temp.tagName) && bit == temp.bitNum && startTime == temp.startTime)
                    return tagPropertiesVector.indexOf(temp);
        }
        return -1;
    }
    
    public static void main(String[] args)
    {
        // The flag is set before construction, so on Java 2 the superclass gets false.
        MivinixDialog.useVirtualKeyboard = true;
        TagDialog d = new TagDialog(new Frame());
        d.show();
    }
    
    
}
