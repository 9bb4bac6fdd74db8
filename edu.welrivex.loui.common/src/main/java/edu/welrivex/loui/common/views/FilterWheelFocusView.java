/*
 * Builds a workbench view for operating an instrument's filter wheels and focus mechanism. The
 * left area has one tab per filter wheel, each with a drawn wheel. The right area holds the focus
 * controls: a position bar image, a slider, a text field and buttons. Clicking a filter, or
 * pressing Move or Home, builds a plain-text command and sends it with Messenger under the name
 * "loisCommand". For filter wheels, moveFilterWheel then animates the drawn wheel step by step
 * until the chosen filter is at the top. The per-wheel arrays tie painting, mouse hit-testing and
 * the animation together by wheel index.
 */
package edu.welrivex.loui.common.views;

import edu.welrivex.loui.common.ApplicationKeys;
import edu.welrivex.lig.common.model.Filter;
import edu.welrivex.lig.common.model.FilterWheel;
import edu.welrivex.lig.common.utils.HelperUtilities;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.common.ColorNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class FilterWheelFocusView extends ViewPart {
    private static final Logger logger = Logger.getLogger(FilterWheelFocusView.class);
    
    public static final String ID = "edu.welrivex.loui.common.views.FilterWheelFocus";

    /**
     * Wheel count and limits are static and are filled once, when the class is initialised, so
     * every instance of this view shares them.
     */
    private static int numFilterWheels;
    /**
     * Each wheel's filter list sets how many circles are drawn and how many positions are valid.
     */
    private static List<FilterWheel> filterWheels = new ArrayList<FilterWheel>();
    private static int focusMinValue;
    private static int focusMaxValue;
    private static int focusHomeValue;
    private static int focusIncrementValue;
    /**
     * One entry per wheel, in the same order as filterWheels: the lowest valid 1-based filter
     * number is always 1, and the highest is the wheel's filter count.
     */
    private static List<Integer> filterMinValue = new ArrayList<Integer>();
    private static List<Integer> filterMaxValue = new ArrayList<Integer>();
    
    private Composite mc;
    private TabFolder fwtf;
    /**
     * These arrays can be sized with numFilterWheels because the static initialiser has already
     * run before any instance field initialiser.
     */
    private Composite[] fwc = new Composite[numFilterWheels];
    private Button[] bfwm = new Button[numFilterWheels];
    private Button[] bfwh = new Button[numFilterWheels];
    /**
     * The 0-based filter the wheel is drawn with at the top; the paint listener reads it, and
     * moveFilterWheel changes it one step at a time.
     */
    private int[] filterIndex = new int[numFilterWheels];
    /**
     * The 0-based filter shown when the last animation ended, which is where the next animation
     * starts.
     */
    private int[] oldFilterIndex = new int[numFilterWheels];
    /**
     * Per wheel, maps each 0-based filter index to the bounding box it had in the last paint; the
     * mouse handlers use it to hit-test, so it is empty (null) until the canvas has painted once.
     */
    @SuppressWarnings("rawtypes")
    private Map[] rectangleMap = new HashMap[numFilterWheels];
    private Canvas[] canvas = new Canvas[numFilterWheels]; 
    private Text[] tfw = new Text[numFilterWheels];
    private Composite fc;
    private Button bfm;
    private Button bfh;
    private Slider sf;
    
    static {
        // Filter positions are 1-based, so a wheel with 6 filters gets the range 1 to 6.
        filterWheels = HelperUtilities.getFilterWheelList(JmsUtilities.getInstrumentId());
        for ( FilterWheel fw : filterWheels ) {
            filterMinValue.add(new Integer(1));
            filterMaxValue.add(new Integer(fw.getFilters().size()));
        }
        numFilterWheels = filterWheels.size();
        // Each of the four focus values is read as an int from the instrument configuration; a
        // missing key would make class initialisation fail.
        XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
        focusMinValue = config.getInt("instrument-focus.min-value");
        focusMaxValue = config.getInt("instrument-focus.max-value");
        focusHomeValue = config.getInt("instrument-focus.home-value");
        focusIncrementValue = config.getInt("instrument-focus.increment-value");
    }
    
    @Override
    public void createPartControl(Composite parent) {              
    	if (logger.isTraceEnabled())
    		logger.trace("createPartControl(Composite) - start");
        // Two-column grid: the filter-wheel tab area is in the first column and the focus controls
        // are in the second.
        mc = new Composite(parent,SWT.NONE);
        mc.setLayout(new GridLayout(2,false));

        Composite fwmc = new Composite(mc,SWT.BORDER);
        fwmc.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
        fwmc.setLayout(new GridLayout(1,false));
        
        fwtf = new TabFolder(fwmc,SWT.BORDER);
        fwtf.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
        
        // Builds one tab per wheel; wheelIndex and filterWheel are final copies so that each
        // anonymous listener keeps its own wheel.
        for ( int wheel = 0; wheel < numFilterWheels; wheel++ ) {
            final int wheelIndex = wheel;
            final FilterWheel filterWheel = filterWheels.get(wheelIndex);
            // Each wheel starts drawn with its first filter (index 0) at the top.
            filterIndex[wheelIndex] = 0;
            oldFilterIndex[wheelIndex] = 0;
            TabItem item = new TabItem(fwtf,SWT.NONE);
            item.setText(filterWheel.getName());
            fwc[wheelIndex] = new Composite(fwtf,SWT.NONE);
            item.setControl(fwc[wheelIndex]);
            fwc[wheelIndex].setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
            fwc[wheelIndex].setLayout(new GridLayout(2,false));

            canvas[wheelIndex] = new Canvas(fwc[wheelIndex],SWT.NONE);
            GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true,1,1);
            gridData.widthHint = 144;
            gridData.heightHint = 144;
            canvas[wheelIndex].setLayoutData(gridData);
            if (logger.isTraceEnabled()) 
                logger.trace("createPartControl(Composite) - Canvas Size: " + canvas[wheelIndex].getSize());
            // The paint listener redraws the whole wheel each time and stores the returned
            // rectangles, so hit-testing always matches the latest drawing.
            canvas[wheelIndex].addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent event) {
                    // Fills the canvas with the GC's background first, which erases the previous
                    // frame of the animation.
                    event.gc.fillRectangle(canvas[wheelIndex].getBounds());
                    if (logger.isTraceEnabled())
                        logger.trace("paintControl(PaintEvent) - Canvas Boundary: " + canvas[wheelIndex].getBounds());
                    // Centres the square wheel image in the canvas; for example, a canvas 200
                    // pixels wide with a 140-pixel image gives an offset of (200 - 140) / 2 = 30.
                    int xOffset = (canvas[wheelIndex].getBounds().width - ApplicationKeys.FW_IMAGE_WIDTH) / 2;
                    int yOffset = (canvas[wheelIndex].getBounds().height - ApplicationKeys.FW_IMAGE_WIDTH) / 2;
                    rectangleMap[wheelIndex] = drawFilterWheel(filterWheel,ApplicationKeys.FW_IMAGE_WIDTH,ApplicationKeys.FW_FILTER_IMAGE_WIDTH,event.gc,filterIndex[wheelIndex],xOffset,yOffset);
                }
            });
            
            // Show the filter tooltip on mouse move/enter
            @SuppressWarnings("unchecked")
            Listener mouseListener = new Listener(){
                // Handles both mouse move and mouse enter, so the tooltip is updated as soon as
                // the pointer enters the canvas.
                public void handleEvent(Event event) {
                    switch ( event.type ) {
                    	case SWT.MouseMove :
                    	case SWT.MouseEnter :
                            // Looks for the first stored filter rectangle that contains the
                            // pointer; the boxes are squares around round filters, so their
                            // corners also count as hits.
                            Iterator<?> it = rectangleMap[wheelIndex].keySet().iterator();
                            while (it.hasNext()) {
	                            int filter = (Integer)it.next();
	                            Rectangle rect = (Rectangle)rectangleMap[wheelIndex].get(filter);
	                            if ( rect.contains(event.x,event.y)) {
	                                // Display the tooltip for the filter
	                                String text = filterWheel.getFilters().get(filter).getTooltipContent();
	                                // Sets the tooltip only when its text changes, so the tooltip
	                                // is not reset on every mouse move over the same filter.
	                                if ( ! text.equals(canvas[wheelIndex].getToolTipText()) ) {
	                                    canvas[wheelIndex].setToolTipText(filterWheel.getFilters().get(filter).getTooltipContent());
	                                }
	                                return;
	                            }
                            }
                            // Clear the tooltip when it's outside of a filter
                            canvas[wheelIndex].setToolTipText(null);
                            // Reached when no rectangle matched, after the tooltip has been
                            // cleared.
                            break;
                        default : 
                            break;
                    }
                }
            };
            canvas[wheelIndex].addListener(SWT.MouseMove, mouseListener);
            canvas[wheelIndex].addListener(SWT.MouseEnter, mouseListener);
            
            // A click is acted on when the mouse button is released, not when it is pressed.
            canvas[wheelIndex].addListener(SWT.MouseUp,new Listener(){
                public void handleEvent(Event e) {
                	if (logger.isTraceEnabled())
                		logger.trace("handleEvent(Event) - Mouse Down (button: " + e.button + " x: " + e.x + " y: " + e.y + ")");
                	
                    // Finds which drawn filter was clicked; filterSelected stays -1 if the click
                    // missed every filter.
                    Iterator<?> it = rectangleMap[wheelIndex].keySet().iterator();
                    int filterSelected = -1;
                    while (it.hasNext()) {
                        int filter = (Integer)it.next();
                        Rectangle rect = (Rectangle)rectangleMap[wheelIndex].get(filter);
						if (rect.contains(e.x,e.y)) {
	                            if (logger.isTraceEnabled())
	                            	logger.debug("handleEvent(Event) - Mouse click detected inside circle " + filter);
	                            // The text field shows 1-based numbers, so the 0-based filter 2 is
	                            // shown as 3.
	                            tfw[wheelIndex].setText(new Integer(filter+1).toString());
	                            filterSelected = filter;
	                            break;
                        }
                    }
                    // In the command the wheel number is 1-based and the position is read back
                    // from the text field; clicking 0-based filter 2 on the first wheel sends
                    // "filter wheel=1 pos=3".
                    if ( filterSelected > -1 ) {
                        // Compose the command
                        String str = composeFilterCommand(wheelIndex + 1,Integer.parseInt(tfw[wheelIndex].getText()
                                .trim()),false);
                        // Send the command
                        Messenger.sendDistributedMessage("loisCommand",str,true);
                      // Animates only after the command has been sent; the animation blocks this
                      // handler until the wheel reaches the clicked filter.
                      moveFilterWheel(wheelIndex,filterSelected);
                    }
                }            
            });

            Composite fwcb = new Composite(fwc[wheelIndex],SWT.NONE);
            fwcb.setLayout(new GridLayout(2,false));
            tfw[wheelIndex] = new Text(fwcb,SWT.BORDER);
            gridData = new GridData(SWT.RIGHT,SWT.CENTER,true,false,1,1);
            // 5 : 1 sign + 3 digits + 1 decimal point
            int columns = 5;
            GC gc = new GC(tfw[wheelIndex]);
            FontMetrics fm = gc.getFontMetrics();
            // The width fits five average-width characters in the current font, and the height is
            // one line; the GC is needed only to read the font metrics and is disposed straight
            // away.
            gridData.widthHint = columns * fm.getAverageCharWidth();
            gridData.heightHint = fm.getHeight();
            gc.dispose();
            tfw[wheelIndex].setLayoutData(gridData);
            tfw[wheelIndex].setText(filterMinValue.get(wheelIndex).toString());
            // Enter is swallowed here; a value typed in this field takes effect only through the
            // Move button.
            tfw[wheelIndex].addKeyListener(new FilterWheelTextKeyListener());
            
            bfwm[wheelIndex] = new Button(fwcb,SWT.PUSH);
            bfwm[wheelIndex].setText("Move");
            bfwm[wheelIndex].setLayoutData(new GridData(SWT.LEFT,SWT.FILL,true,false,1,1));
            bfwm[wheelIndex].addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event e) {
                	if (logger.isTraceEnabled())
                		logger.trace("handleEvent(Event) - start");
                	
                    // Set the text field with the filter position
                    int filterNumber = Integer.parseInt(tfw[wheelIndex].getText().trim());
                    // Clamps the typed number into the wheel's range before using it; for a wheel
                    // with 6 filters, "9" becomes min(6, 9) = 6 and "0" becomes max(1, 0) = 1.
                    filterNumber = Math.min(filterMaxValue.get(wheelIndex),filterNumber);
                    filterNumber = Math.max(filterMinValue.get(wheelIndex),filterNumber);
                    // Writes the clamped value back, so the command built from the field below
                    // uses the clamped number.
                    tfw[wheelIndex].setText(Integer.toString(filterNumber));

                    // Compose the command
                    String str = composeFilterCommand(wheelIndex + 1,Integer.parseInt(tfw[wheelIndex].getText()
                            .trim()),false);
                    // Send the command
                    Messenger.sendDistributedMessage("loisCommand",str,true);

                    // Converts the 1-based filter number to the 0-based index that moveFilterWheel
                    // and the paint code use.
                    int filterSelected = filterNumber - 1;
                    moveFilterWheel(wheelIndex, filterSelected);
                    
                    if (logger.isTraceEnabled())
                    	logger.trace("handleEvent(Event) - end");
                }
               });

            // Empty spacer label
            Label emptyLabel = new Label(fwcb,SWT.LEFT);
            emptyLabel.setText("");
            emptyLabel.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,false,false,2,1));
            
            bfwh[wheelIndex] = new Button(fwcb,SWT.PUSH);
            bfwh[wheelIndex].setText("Home");
            bfwh[wheelIndex].setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,2,1));
            // Home sends a "-home" command; the number in the text field is parsed but then
            // ignored by composeFilterCommand when home is true.
            bfwh[wheelIndex].addListener(SWT.Selection, new Listener() {
               public void handleEvent(Event e) {
            	   if (logger.isTraceEnabled())
            		   logger.trace("handleEvent(Event) - start");
            	
                    // Compose the command
                    String str = composeFilterCommand(wheelIndex + 1,Integer.parseInt(tfw[wheelIndex].getText()
                            .trim()),true);
                    // Send the command
                    Messenger.sendDistributedMessage("loisCommand",str,true);
                    if (logger.isTraceEnabled())
                    	logger.trace("handleEvent(Event) - " + str);

                    // Set the text field with the filter position
                    tfw[wheelIndex].setText(Integer.toString(filterWheel.getHomeValue()));

                    // The wheel's home value is taken as a 1-based filter number, so it is shifted
                    // down by one before the animation.
                    int filterSelected = filterWheel.getHomeValue() - 1;
                    moveFilterWheel(wheelIndex, filterSelected);
                                    
                    if (logger.isTraceEnabled())
                    	logger.trace("handleEvent(Event) - end");
                }
            });
        }
        
        
        fc = new Composite(mc,SWT.BORDER);
        fc.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
        fc.setLayout(new GridLayout(2,false));
        
        Label lf = new Label(fc,SWT.LEFT);
        lf.setText("Focus");
        lf.setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));
        lf.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,false,false,2,1));

        final Label imageLabel = new Label(fc,SWT.NONE);
        // The focus bar first shows the home position, even though the slider and text field start
        // at the minimum.
        imageLabel.setImage(getFocusPositionImage(fc,focusHomeValue,focusMinValue,focusMaxValue));
        imageLabel.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,true,false,2,1));
        imageLabel.pack();
        
        sf = new Slider(fc,SWT.HORIZONTAL);
        sf.setSize(500,30);
        // The slider's range is the configured focus range, and each arrow-button step moves it by
        // focusIncrementValue.
        sf.setMinimum(focusMinValue);
        sf.setMaximum(focusMaxValue);
        sf.setIncrement(focusIncrementValue);
        sf.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
        
        final Text tf = new Text(fc,SWT.BORDER);
        GridData gridData = new GridData(SWT.RIGHT,SWT.CENTER,true,false,1,1);
        // Number of digits in the max value, plus one more for entering data
        int columns = (int)Math.log10(focusMaxValue) + 1 + 1; 
        if (logger.isTraceEnabled())
            logger.trace("createPartControl(Composite) - int columns=" + columns);
        // The column count is the number of digits in focusMaxValue plus one more for typing; for
        // example, a maximum of 4000 gives (int) 3.60 + 1 + 1 = 5 columns.
        GC gc = new GC(tf);
        FontMetrics fm = gc.getFontMetrics();
        gridData.widthHint = columns * fm.getAverageCharWidth();
        gridData.heightHint = fm.getHeight();
        gc.dispose();
        tf.setLayoutData(gridData);
        tf.setText(Integer.toString(focusMinValue));
        
        // Dragging the slider only copies its value into the text field; it updates neither the
        // bar image nor the instrument.
        sf.addSelectionListener(new FocusSliderSelectionListener(sf,tf));

        tf.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent event) {
                if (logger.isTraceEnabled())
                    logger.trace("keyPressed(KeyEvent) - start");
                // Enter moves the slider and redraws the bar to the typed value but sends no
                // command; the value is also not clamped here.
                if (event.character == SWT.CR){
                    // Set the slider position
                    sf.setSelection(Integer.parseInt(tf.getText().trim()));
                    // Update the image
                    imageLabel.setImage(getFocusPositionImage(fc,Integer.parseInt(tf.getText().trim()),
                            focusMinValue,focusMaxValue));
                }
                if (logger.isTraceEnabled())
                    logger.trace("keyPressed(KeyEvent) - end");
            }
         });
        
        bfm = new Button(fc,SWT.PUSH);
        bfm.setText("Move");
        bfm.setLayoutData(new GridData(SWT.LEFT,SWT.FILL,true,false,1,1));
        bfm.addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event e) {
               if (logger.isTraceEnabled())
                   logger.trace("handleEvent(Event) - start");
               // Move clamps the typed position into the focus range, sends the command, and then
               // syncs the slider and bar image to the clamped value.
               int pos = Integer.parseInt(tf.getText().trim());
               pos = Math.min(focusMaxValue, pos);
               pos = Math.max(focusMinValue, pos);
               // Clamp the position to the allowed focus range
               tf.setText(Integer.toString(pos));
               // Compose the command
               String str = composeFocusCommand(pos,false);
               // Send the command
               Messenger.sendDistributedMessage("loisCommand",str,true);
               
               // Set the slider position
               sf.setSelection(Integer.parseInt(tf.getText().trim()));
               // Update the image
               imageLabel.setImage(getFocusPositionImage(fc,Integer.parseInt(tf.getText().trim()),
                       focusMinValue,focusMaxValue));
               if (logger.isTraceEnabled())
                   logger.trace("handleEvent(Event) - end");
            }
        });
        
        // Empty spacer label
        Label emptyLabel = new Label(fc,SWT.LEFT);
        emptyLabel.setText("");
        emptyLabel.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,false,false,2,1));
            
        
        bfh = new Button(fc,SWT.PUSH);
        bfh.setText("Home");
        bfh.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,2,1));
        bfh.addListener(SWT.Selection, new Listener() {
           // Home sends "inst_focus -home" and resets the slider, text field and bar image to the
           // configured home value.
           public void handleEvent(Event e) {
               if (logger.isTraceEnabled())
                   logger.trace("handleEvent(Event) - start");
               // Compose the command
               String str = composeFocusCommand(focusHomeValue,true);
               // Send the command
               Messenger.sendDistributedMessage("loisCommand",str,true);

               // Setting the slider position
               sf.setSelection(focusHomeValue);
               // Setting the text field
               tf.setText(Integer.toString(focusHomeValue));
               // Update the image
               imageLabel.setImage(getFocusPositionImage(fc,Integer.parseInt(tf.getText().trim()),
                       focusMinValue,focusMaxValue));
               if (logger.isTraceEnabled())
                   logger.trace("handleEvent(Event) - end");
            }
        });
        if (logger.isTraceEnabled())
        	logger.trace("createPartControl(Composite) - end");
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void dispose() {
        super.dispose();
    }
    
    /**
     * Static nested class that keeps its own references to the slider and text field it links.
     */
    private static final class FocusSliderSelectionListener extends SelectionAdapter{
        
        private final Slider sf;
        private final Text tf;

        private FocusSliderSelectionListener(Slider sf, Text tf ){
            this.sf = sf;
            this.tf = tf;
        }

    	public void widgetSelected(SelectionEvent e) {
    		if (logger.isTraceEnabled())
    			logger.trace("widgetSelected(SelectionEvent) - start");
            // Copies the slider's current integer selection into the text field as decimal text.
            tf.setText(new Integer(sf.getSelection()).toString());
    		if (logger.isTraceEnabled())
    			logger.trace("widgetSelected(SelectionEvent) - end");
    	}
    }

    private static final class FilterWheelTextKeyListener extends KeyAdapter{
        public void keyPressed(KeyEvent event) {
            if (logger.isTraceEnabled())
            	logger.trace("keyPressed(KeyEvent) - start");
            // Setting doit to false cancels the Enter key's default handling in the filter text
            // field.
            if (event.character == SWT.CR){
            	// Swallow the Enter key
            	event.doit = false;
            }
            if (logger.isTraceEnabled())
            	logger.trace("keyPressed(KeyEvent) - end");
        }
     }
    
    /**
     * Draws a horizontal bar with the part up to the position in dark gray, the rest in gray, and
     * a black marker at the position. The caller owns the new Image.
     */
    private Image getFocusPositionImage(Composite composite, int position, int min, int max) {
    	if (logger.isTraceEnabled())
    		logger.trace("getFocusPositionImage(Composite, int, int, int) - start");
        Image image = new Image(composite.getDisplay(),ApplicationKeys.FOCUS_IMAGE_WIDTH,ApplicationKeys.FOCUS_IMAGE_HEIGHT);
        Color bgColor = composite.getDisplay().getSystemColor(SWT.COLOR_GRAY);
        Color fgColor = composite.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        Color black = composite.getDisplay().getSystemColor(SWT.COLOR_BLACK);
         
        // Float width makes the divisions below fractional; with min 0, max 1000 and position 250,
        // the dark part is a quarter of FOCUS_RECTANGLE_WIDTH and the gray part is three quarters.
        float width = max - min;
        // Focus interval in dark gray
        int iDarkGrayWidth = Math.round((position - min)/width*ApplicationKeys.FOCUS_RECTANGLE_WIDTH);
        // Remaining focus interval in gray
        int iGrayWidth = Math.round(((max - position)/width)*ApplicationKeys.FOCUS_RECTANGLE_WIDTH);
        // The marker's left edge is at the same offset as the end of the dark-gray part.
        int iBlackPosition = Math.round((position - min)/width*ApplicationKeys.FOCUS_RECTANGLE_WIDTH);
        if (logger.isTraceEnabled())
        	logger.debug("getFocusPositionImage(Composite, int, int, int) - bar position: " + iBlackPosition);
        
        GC gc = new GC(image);
        gc.setBackground(fgColor);
        // The colour parts start one pixel down from the marker, which starts at y = 0.
        Rectangle rect = new Rectangle(0,1,iDarkGrayWidth,ApplicationKeys.FOCUS_RECTANGLE_HEIGHT);
        gc.fillRectangle(rect);
        gc.setBackground(bgColor);
        rect = new Rectangle(iDarkGrayWidth,1,iGrayWidth,ApplicationKeys.FOCUS_RECTANGLE_HEIGHT); 
        gc.fillRectangle(rect);
        gc.setBackground(black);
        rect = new Rectangle(iBlackPosition,0,ApplicationKeys.FOCUS_BAR_WIDTH,ApplicationKeys.FOCUS_BAR_HEIGHT);
        gc.fillRectangle(rect);
        gc.dispose();
        if (logger.isTraceEnabled())
        	logger.trace("getFocusPositionImage(Composite, int, int, int) - end");
        return image;
    }

    /**
     * Draw a filter wheel with labels
     */
     @SuppressWarnings({ "boxing", "unchecked" })
    private Map<Integer,Rectangle> drawFilterWheel(FilterWheel fw, int width, int innerWidth, GC gc, int origin,
            int x, int y) {
        if (logger.isTraceEnabled())
        	logger.debug("drawFilterWheel(FilterWheel, int, int, GC, int, int, int) - start");
        double angle;

        int numFilters = fw.getFilters().size();
        
        // Draw outer circle
        gc.setLineWidth(4);
        gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
        // The khaki Color is created for this fill only and disposed just after, once the
        // background has been switched to a system colour.
        Color khaki = new Color(Display.getDefault(), ColorNames.KHAKI);
        gc.setBackground(khaki); 
        gc.fillOval(x, y, width, width);
        gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
        khaki.dispose();

        // Use a bold version of the current font
        Map<Integer,Rectangle> rectangleMap = new HashMap<Integer,Rectangle>();
        FontData fd[] = gc.getFont().getFontData();
        // Derives a bold font from the GC's current font; it is restored and disposed after the
        // labels are drawn.
        Font font = new Font(gc.getDevice(), fd[0].getName(), fd[0].getHeight(), SWT.BOLD);
        Font oldFont = gc.getFont();
        gc.setFont(font);
        for ( int i = 0; i < numFilters; i++ ) {
            // Places filter i at an angle measured from the origin filter: sine gives x and cosine
            // gives y, so the origin (angle pi) is straight above the centre. For 6 filters,
            // origin + 1 is at 2pi/3, which is right of the top and up, so filters run clockwise.
            angle = -1 * ((i - origin) * ((2 * Math.PI) / numFilters)) + Math.PI;
            // The small circles sit inside the outer circle, with their outer edges touching its
            // rim.
            double radius = width / 2.0 - innerWidth / 2.0;
            int xcenter = x + (width / 2);
            int ycenter = y + (width / 2);
            int xc = xcenter + (int) Math.round(radius * Math.sin(angle));
            int yc = ycenter + (int) Math.round(radius * Math.cos(angle));
            gc.fillOval(xc - (innerWidth / 2), yc - (innerWidth / 2), innerWidth, innerWidth);
            Rectangle rect = new Rectangle(xc - (innerWidth / 2), yc - (innerWidth / 2),innerWidth, innerWidth);
            // Keys are 0-based filter indexes, the same indexes that the filter list and the mouse
            // handlers use.
            rectangleMap.put(i,rect);
            String lbl = fw.getFilters().get(i).getDisplayName();
            Point lblExtent = gc.stringExtent(lbl);
            // Each label is centred on its filter circle, with a transparent background.
            gc.drawText(lbl, xc - (lblExtent.x / 2), yc - (lblExtent.y / 2), true);
        }

        gc.setFont(oldFont);
        font.dispose();

        // Draw origin line
        gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_CYAN));
        // Underlines the box of the filter at the top, which marks the current position; origin
        // must be a valid filter index, or the lookup returns null.
        Rectangle rect = rectangleMap.get(origin);
        gc.drawLine(rect.x,rect.y + rect.height,rect.x + rect.width,rect.y + rect.height);

        if (logger.isTraceEnabled())
        	logger.debug("drawFilterWheel(FiterWheel, int, int, GC, int, int, int) - end");
        return rectangleMap;
    }
     
     /**
      * Builds commands such as "filter wheel=2 pos=3", or "filter wheel=2 -home" when home is
      * true, in which case filterNumber is not used.
      */
     private String composeFilterCommand(int wheelNumber, int filterNumber, boolean home) {
         StringBuffer command = new StringBuffer();
         command.append("filter");
         command.append(" wheel=");
         command.append(wheelNumber);
         if ( home ) {
             command.append(" -home");
         }
         else {
             command.append(" pos=");
             command.append(filterNumber);
         }
         return command.toString();
     }
     
     /**
      * Builds "inst_focus pos=1200" for position 1200, or "inst_focus -home" when home is true.
      */
     private String composeFocusCommand(int focusPosition, boolean home) {
         StringBuffer command = new StringBuffer();
         command.append("inst_focus");
         if ( home ) {
             command.append(" -home");
         }
         else {
             command.append(" pos=");
             command.append(focusPosition);
         }
         return command.toString();         
     }
     /**
      * Runs on the UI thread and steps the drawn wheel one filter at a time from its last position
      * to filterSelected, one frame per step.
      */
     private void moveFilterWheel(int filterWheelIndex, int filterSelected) {
         int increment = 0;
         // Direction comes only from comparing the indexes; the wheel steps through the
         // intermediate indexes and never wraps around the circle.
         if (oldFilterIndex[filterWheelIndex] > filterSelected)
             increment = -1;
         else if (oldFilterIndex[filterWheelIndex] < filterSelected)
             increment = 1;
         // Going from 1 to 4 draws indexes 2, 3 and 4; when old and new are equal, increment is 0
         // and a single frame is drawn before the loop stops.
         int idx = oldFilterIndex[filterWheelIndex];
         while (true) {
             idx += increment;
             filterIndex[filterWheelIndex] = idx;
             try {
                 // A pause of FW_TIMER_INTERVAL milliseconds between frames sets the speed of the
                 // animation.
                 Thread.sleep(ApplicationKeys.FW_TIMER_INTERVAL);
             }
             catch ( InterruptedException ie ) {
                 ie.printStackTrace();
             }
             // redraw followed by update makes the paint run now, not later, and readAndDispatch
             // handles one pending event so the display keeps responding while this loop holds the
             // UI thread.
             canvas[filterWheelIndex].redraw();
             canvas[filterWheelIndex].update();
             canvas[filterWheelIndex].getDisplay().readAndDispatch();
             if (idx == filterSelected) break;
         }
         // Remembers where the animation stopped, so the next move starts from there.
         oldFilterIndex[filterWheelIndex] = filterIndex[filterWheelIndex];
     }
}
