package edu.welrivex.loui.common.utils;

import edu.welrivex.lig.common.model.Filter;
import edu.welrivex.lig.common.model.FilterWheel;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.common.LogConsole;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.handlers.HandlerUtil;
import org.joda.time.DateTime;

/**
 * Utility class for common display related activities
 *  
 *
 */
public class DisplayUtilities {

	/**
	 * Default system color id for row values, passed to Display.getSystemColor unless the row sets
	 * "color" or "text-color".
	 */
	public static final int 	TEXT_COLOR = SWT.COLOR_DARK_BLUE;

	/**
	 * Creates a {@link GridData} for a region that spans two columns
	 * @return
	 */
	public static GridData spanGD() {
		// Two columns suits a label and its value, or one value spanning the rest of a two-column
		// row.
		return spanGD(2);
	}

	/**
	 * Creates a {@link GridData} for a region that spans the number of columns specified by numColumns
	 * @param numColumns The number of columns to span across
	 * @return
	 */
	public static GridData spanGD(int numColumns) {
		// Fills and grabs horizontal space but keeps its natural height, centered vertically.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = numColumns;
		return gd;
	}

	/**
	 * Creates a {@link GridData} for a region that automatically fills the remaining space
	 * @return
	 */
	public static GridData fillGD(boolean horizontalGrabSpace) {
		return new GridData(SWT.FILL, SWT.CENTER, horizontalGrabSpace, false);
	}

	/**
	 * Creates a {@link GridData} for a region that automatically fills the remaining space
	 * @return
	 */
	public static GridData fillGD() {
		return fillGD(true);
	}

	/**
	 * Creates a {@link GridData} for a left aligned region with the given size hints
	 * @return
	 */
	public static GridData fillGD(int widthHint, int heightHint) {
		// Despite the name this one neither fills nor grabs; it is left aligned with fixed size
		// hints.
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = widthHint;
		gd.heightHint = heightHint;
		return gd;
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the left hand side
	 * @return
	 */
	public static GridData leftGD() {
		return new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the left hand side
	 * @return
	 */
	public static GridData leftGD(int widthHint, int heightHint) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = widthHint;
		gd.heightHint = heightHint;
		return gd;
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the left hand side
	 * @return
	 */
	public static GridData leftGD(int widthHint) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = widthHint;
		return gd;
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the left hand side
	 * @return
	 */
	public static GridData leftGDH() {
		return new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the left hand side
	 * @return
	 */
	public static GridData leftGDH(int widthHint, int heightHint) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = widthHint;
		gd.heightHint = heightHint;
		return gd;
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the left hand side
	 * @return
	 */
	public static GridData leftGDH(int widthHint) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = widthHint;
		return gd;
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the right hand side
	 * @return
	 */
	public static GridData rightGD() {
		return new GridData(SWT.END, SWT.CENTER, false, false);
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the right hand side
	 * @return
	 */
	public static GridData rightGD(int widthHint, int heightHint) {
		GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.widthHint = widthHint;
		gd.heightHint = heightHint;
		return gd;
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the right hand side
	 * @return
	 */
	public static GridData rightGD(int widthHint) {
		GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.widthHint = widthHint;
		return gd;
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the right hand side
	 * @return
	 */
	public static GridData rightGDH() {
		return new GridData(SWT.END, SWT.CENTER, true, false);
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the right hand side
	 * @return
	 */
	public static GridData rightGDH(int widthHint, int heightHint) {
		GridData gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.widthHint = widthHint;
		gd.heightHint = heightHint;
		return gd;
	}

	/**
	 * Creates a {@link GridData} for a region that is aligned on the right hand side
	 * @return
	 */
	public static GridData rightGDH(int widthHint) {
		GridData gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.widthHint = widthHint;
		return gd;
	}

	/**
	 * Displays a row of custom visual elements (label and text box).
	 * @param name The name of the row. For error handling and lookup.
	 * @param labelInfo The string representation of the way to formulate the row.
	 * @param text The text to be displayed
	 * @param labels The list of labels to be drawn on
	 */
	public static void displayRow(Composite c, String name, String labelInfo, String text, Map<String, Text> labels) {
		// A null labelInfo adds no widgets and leaves the labels map untouched.
		if(labelInfo != null) {
			// labelInfo is a pipe-separated key/value list; "label" is the caption and the other
			// keys adjust the style.
			Map<String, String> labelMap = edu.welrivex.lig.common.utils.HelperUtilities.parseParameterMapByPipe(labelInfo);
			String label = labelMap.get("label");
			Label lbl = new Label(c, SWT.NONE);
			GC gc = new GC(c);
			// The GC's current font supplies the base name and height for both fonts.
			FontData fd = gc.getFont().getFontData()[0];
			Font fontLabel = new Font(gc.getDevice(), fd);
			Font fontText = new Font(gc.getDevice(), fd);			int labelWeight = 0;
			int textWeight = 0;
			int labelSize = fd.getHeight();
			int textSize = fd.getHeight();
			int labelColor = SWT.COLOR_WIDGET_FOREGROUND;
			int textColor = TEXT_COLOR;
			int columnSpan = 1;
			String unit = "";
			boolean newline = false;
			Set<String> keys = labelMap.keySet();
			// When a combined key ("weight", "color", "size") and its label-/text- variant both
			// appear, the one visited last sets that value; sizes are the exception because they
			// multiply.
			for(String key:keys) {
				if("weight".equals(key)) {
					// Weight and color values are SWT constant names such as "SWT.BOLD", resolved
					// by reflection; unknown names throw IllegalArgumentException.
					labelWeight = getSWTConstant(labelMap.get(key));
					textWeight = labelWeight;
				} else if ("label-weight".equals(key)) {
					labelWeight = getSWTConstant(labelMap.get(key));
				} else if("text-weight".equals(key)) {
					textWeight = getSWTConstant(labelMap.get(key));
				} else if("color".equals(key)) {
					labelColor = getSWTConstant(labelMap.get(key));
					textColor = labelColor;
				} else if("label-color".equals(key)) {
					labelColor = getSWTConstant(labelMap.get(key));
				} else if("text-color".equals(key)) {
					textColor = getSWTConstant(labelMap.get(key));
				} else if("size".equals(key)) {
					// Sizes are multipliers truncated to int, e.g. height 9 with size=1.5 gives
					// 13; a later label-size=2 gives 26. A non-numeric value throws
					// NumberFormatException.
					labelSize = (int)(labelSize * Float.valueOf(labelMap.get(key)));
					textSize = (int)(textSize * Float.valueOf(labelMap.get(key)));
				} else if("label-size".equals(key)) {
					labelSize = (int)(labelSize * Float.valueOf(labelMap.get(key)));
				} else if("text-size".equals(key)) {
					textSize = (int)(textSize * Float.valueOf(labelMap.get(key)));
				} else if("unit".equals(key)) {
					unit = labelMap.get(key);
				} else if("span".equals(key)) {
					// A non-integer span throws NumberFormatException.
					columnSpan = Integer.valueOf(labelMap.get(key));
				} else if ("newline".equals(key)) {
					// Any value other than "true" (case-insensitive) leaves newline false.
					newline = Boolean.valueOf(labelMap.get(key));
				}
			}
			// Fonts are built only after every key is read, so the final size and weight apply.
			fontLabel = new Font(gc.getDevice(), fd.getName(), labelSize, labelWeight);
			fontText = new Font(gc.getDevice(), fd.getName(), textSize, textWeight);
			lbl.setFont(fontLabel);
			lbl.setText(label + ": ");
			lbl.setLayoutData(DisplayUtilities.leftGD());
			lbl.setForeground(Display.getCurrent().getSystemColor(labelColor));
			Text value = new Text(c, SWT.READ_ONLY | SWT.LEFT);
			value.setFont(fontText);
			// The unit is appended with no separator, so include any space in the unit itself.
			value.setText(text + unit);
			value.setLayoutData(DisplayUtilities.spanGD(columnSpan));
			value.setForeground(Display.getCurrent().getSystemColor(textColor));
			// The read-only text takes the label's background so the row reads as one line.
			value.setBackground(lbl.getBackground());
			// Puts the caret at the start so the beginning of a long value stays visible.
			value.setSelection(0);
			// The value is registered only when a name is given; labels may be null only when name
			// is null.
			if(name != null) {
				labels.put(name, value);
			}
			if(newline) {
				Label separator = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.CENTER);
				// The separator spans four columns regardless of the row's span.
				GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
				gd.heightHint = 20;
				separator.setLayoutData(gd);
			}
			disposeWithControl(lbl, fontLabel);
			disposeWithControl(value, fontText);
			gc.dispose();
		}
	}

	/**
	 * Displays a row of custom visual elements (label and text box).
	 * @param parent The parent visual component to add to.
	 * @param labelInfo The string representation of the way to formulate the row.
	 * @param text The text to be displayed
	 */
	public static void displayRow(Composite parent, String labelInfo, String text) {
		// A null name means the null labels map is never used.
		displayRow(parent, null, labelInfo, text, null);
	}

	private static void disposeWithControl(Control control, final Font font) {
		control.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				font.dispose();
			}
		});
	}

	/**
	 * Gets the field names declared by the object's class
	 * @param obj The object whose fields are to be returned
	 * @return The {@link Map} of field names
	 */
	public static Map<String, String> getBaseFieldLabels(Object obj) {
		// LinkedHashMap keeps the order getDeclaredFields returns. Only fields of the runtime
		// class are listed, including private and static ones but not inherited ones. Each value
		// starts as the field name itself, to serve as the default label.
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		// Get all the fields for the class
		Field []fields = obj.getClass().getDeclaredFields();
		
		// Add the field names to the list
		
		for (Field field : fields) {
			String fieldName = field.getName();
			map.put(fieldName, fieldName);
		}
		
		return map;
	}

	/**
	 * Appends text to a {@link StyledText} object with a given {@link Color}.
	 * @param txt The text to be appended
	 * @param color The {@link Color} of the text
	 * @param sText the {@link StyledText} object to be appended to 
	 */
	public static void appendStyleText(String txt, Color color, StyledText sText) {
		
		// Starts out at the end of the StyledText object.
		final StyleRange style1 = new StyleRange();
		
		// Taken before the append, so the style starts at the first new character.
		style1.start = sText.getCharCount();
		// Styles all but the last character, e.g. "done\n" (5 chars) gets length 4.
		style1.length = txt.length() - 1;
		style1.foreground = color;
		
		// Append text
		sText.append(txt);
		
		// Format text
		sText.setStyleRange(style1);
		
		// Display at the end of the add.
		sText.setSelection(sText.getCharCount());
		// Scrolls so the newly appended text is in view.
		sText.showSelection();
	}

	/**
	 * Draws the filters and their keys
	 * @param fw The {@link FilterWheel} object that contains the initial filter list
	 * @param h Width of the filter wheel box
	 * @param iw Inner Width
	 * @param ih Inner Height
	 * @param gc {@link GC} object which the filter box should be drawn on
	 * @param FW_HOME The filter wheel number which represents the home filter
	 * @param horizontalEdge The X coordinate of the upper left hand corner of the filter box
	 * @param y The Y coordinate of the upper left hand corner of the filter box
	 * @param SELECTED_COLOR The color of the second line meant to represent the filter key
	 * @return
	 */
	public static Map<Integer, Rectangle> drawFilterWheel(FilterWheel fw, int h, int iw, int ih, GC gc, int FW_HOME, int horizontalEdge, int y, int SELECTED_COLOR) {
		// Boxes are laid out left to right, each iw wide: with horizontalEdge 10 and iw 40, box 2
		// starts at x=90.
		int numFilters = fw.getFilters().size();
		gc.setLineWidth(2);
		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
		Map<Integer, Rectangle> rectangleMap = new HashMap<Integer, Rectangle>();
		
		// Set the font properties for the filter key labels 
		FontData fd = gc.getFont().getFontData()[0];
		Font oldFont = gc.getFont();
		Font font = new Font(gc.getDevice(), fd.getName(), fd.getHeight(), SWT.BOLD);
		gc.setFont(font);
		
		for(int i = 0; i < numFilters; i++) {
			Rectangle rect = new Rectangle(horizontalEdge + i * iw, y, iw, ih);
			gc.fillRectangle(rect);
			gc.drawRectangle(rect);
			// Keys are filter indices 0..numFilters-1, so callers can map a point back to a
			// filter.
			rectangleMap.put(i, rect);
			
			// Draw the Filter Key label
			String lbl = fw.getFilters().get(i).getDisplayName();
			Point lblExtent = gc.stringExtent(lbl);
			// Centers the label in its box by subtracting half its measured extent.
			int xc = rect.x + iw/2;
			int yc = rect.y + ih/2;
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
			// Drawn transparent so the yellow fill shows behind the text.
			gc.drawText(lbl, xc - lblExtent.x/2, yc - lblExtent.y/2, true);
		}
		gc.setFont(oldFont);
		font.dispose();
		gc.setForeground(Display.getCurrent().getSystemColor(SELECTED_COLOR));
		
		// Highlight the home selected filter
		Rectangle rect = rectangleMap.get(FW_HOME);
		// A 4-pixel outline in SELECTED_COLOR is drawn over the 2-pixel box border of the home
		// filter.
		gc.setLineWidth(4);
		gc.drawRectangle(rect);
		return rectangleMap;
	}

	/**
	 * Computes the editor height ratio, leaving room for the dialog font height plus 65 pixels
	 * @return 
	 */
	public static float getDefaultEditorRatio() {
		float result = 0F;
		Point p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getSize();
		// Worked example: a dialog font height of 9 and a shell height of 740 give 1 - 74/740 =
		// 0.9. A shell shorter than the font height plus 65 gives a ratio of zero or below.
		result = 1.0f - (JFaceResources.getDialogFontDescriptor().getFontData()[0].height + 65f)/((float)p.y);
		
		return result;
	}

	/**
	 * Displays the error dialog with the respective error message and allows for emailing the error
	 * @param display The {@link Display} on which to show the error
	 * @param title The title of the error
	 * @param message The error message
	 */
	public static void displayErrorMessageDialog(Display display, String title, String message) {
		 // Need to add the date and time
        message += ApplicationConstants.CR +
                new DateTime();
		// Button indices: 0 OK (default), 1 copy and email, 2 copy only. "&&" shows a literal "&",
		// since a single "&" marks a mnemonic.
		MessageDialog dialog = new MessageDialog(display.getActiveShell(), title, null, 
        		message, MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL, "Copy to Clipboard && Email", "Copy to Clipboard Only"}, 0);
        int result = dialog.open();

        // Case 1 has no break and falls through to case 2, so emailing also copies the message to
        // the clipboard.
        switch( result ) {
            case 1: {
                // email
            	// load properties from a configuration file
            	XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
            	// Each mail setting falls back to a built-in default when the instrument
            	// configuration lacks it.
            	String host = config.getString("mail.host", "mail.example");
            	String fromAddress = config.getString("mail.from.address", "alerts@mail.example");
            	String fromName = config.getString("mail.from.name", "Jane Doe");
            	String toAddress = config.getString("mail.to.address", "alerts@mail.example");
            	String toName = config.getString("mail.to.name", "Jane Doe");
            	StringBuilder subject = new StringBuilder();
            	// The subject is the configured subject followed by the dialog title in
            	// parentheses.
            	subject.append(config.getString("mail.subject", "LOUI Error")).append(" (").append(title).append(")");;

            	try {
	                SimpleEmail email = new SimpleEmail();
	                email.setHostName(host);
	                email.addTo(toAddress, toName);
	                email.setFrom(fromAddress, fromName);
	                email.setSubject(subject.toString());
	                email.setMsg(message);
	                email.send();
                }catch(EmailException ee) {
	                // A send failure is only printed; the fall-through still copies the message.
	                ee.printStackTrace();
                }
            } 
            case 2: {
                // copy to clip board
            	Clipboard clipboard = new Clipboard(Display.getCurrent());
            	TextTransfer textTransfer = TextTransfer.getInstance();
            	// The copied text includes the timestamp appended above.
            	clipboard.setContents(new Object [] { message },new Transfer[] { textTransfer });
            }
            	
        }
	}

	/**
	 * Gets the {@link Color} object from a {@link SWT} constant
	 * 
	 *<ul>
	 * <li> SWT.COLOR_BLACK
	 * <li> SWT.COLOR_DARK_RED
	 * <li> SWT.COLOR_RED
	 * <li> SWT.COLOR_DARK_YELLOW
	 * <li> SWT.COLOR_YELLOW
	 * <li> SWT.COLOR_DARK_GREEN
	 * <li> SWT.COLOR_GREEN
	 * <li> SWT.COLOR_DARK_CYAN
	 * <li> SWT.COLOR_CYAN
	 * <li> SWT.COLOR_DARK_BLUE
	 * <li> SWT.COLOR_BLUE
	 * <li> SWT.COLOR_DARK_MAGENTA
	 * <li> SWT.COLOR_MAGENTA
	 * <li> SWT.COLOR_GRAY
	 * <li> SWT.COLOR_DARK_GRAY
	 * <li> SWT.COLOR_WHITE
	 * <li> SWT.COLOR_LIST_FOREGROUND
	 * <li> SWT.COLOR_LIST_BACKGROUND
	 * <li> SWT.COLOR_LIST_SELECTION
	 * <li> SWT.COLOR_LIST_SELECTION_TEXT
	 * <li> SWT.COLOR_WIDGET_DARK_SHADOW
	 * <li> SWT.COLOR_WIDGET_NORMAL_SHADOW
	 * <li> SWT.COLOR_WIDGET_LIGHT_SHADOW
	 * <li> SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW
	 * <li> SWT.COLOR_WIDGET_BACKGROUND
	 * <li> SWT.COLOR_WIDGET_FOREGROUND
	 * <li> SWT.COLOR_WIDGET_BORDER
	 * <li> SWT.COLOR_INFO_FOREGROUND
	 * <li> SWT.COLOR_INFO_BACKGROUND
	 * <li> SWT.COLOR_TITLE_FOREGROUND
	 * <li> SWT.COLOR_TITLE_BACKGROUND
	 * <li> SWT.COLOR_TITLE_BACKGROUND_GRADIENT
	 * <li> SWT.COLOR_TITLE_INACTIVE_FOREGROUND
	 * <li> SWT.COLOR_TITLE_INACTIVE_BACKGROUND
	 * <li> SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT
	 *</ul>
	 *
	 * @param name
	 * @return The {@link Color} object
	 */
	public static Color getSWTColor(String name) {
		// name is relative to org.eclipse.swt, e.g. "SWT.COLOR_RED"; unknown names throw
		// IllegalArgumentException.
		return Display.getCurrent().getSystemColor(getSWTConstant(name));
	}

	/**
	 * Resolves a public static constant given relative to the org.eclipse.swt package (e.g. SWT.BOLD)
	 * @param name The constant name relative to the org.eclipse.swt package
	 * @return The value of the constant
	 */
	private static int getSWTConstant(String name) {
		// "SWT.BOLD" becomes org.eclipse.swt.SWT plus field BOLD; the last dot splits the class
		// from the field.
		String qualifiedName = "org.eclipse.swt." + name.trim();
		int idx = qualifiedName.lastIndexOf('.');
		try {
			// The class is initialized so its static field values are set before they are read.
			Class<?> type = Class.forName(qualifiedName.substring(0, idx), true, DisplayUtilities.class.getClassLoader());
			Field field = type.getField(qualifiedName.substring(idx + 1));
			if (!Modifier.isStatic(field.getModifiers())) {
				throw new IllegalArgumentException("Not a static constant: " + name);
			}
			// A non-int field fails the Integer cast; the catch below turns that into
			// IllegalArgumentException.
			return (Integer) field.get(null);
		} catch (IllegalArgumentException e) {
			// Rethrown as is, so the "Not a static constant" message is not rewrapped as
			// "Unknown".
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("Unknown SWT constant: " + name, e);
		}
	}

	/**
	 * Resets the Console Log Level
	 * @param event The {@link ExecutionEvent} that triggered the console log level change
	 * @throws ExecutionException
	 */
	public static void resetConsoleLogLevel(ExecutionEvent event)
	        throws ExecutionException {
		// Reset log level to level 4
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IWorkbenchPage page = window.getActivePage();
		// Only the console view opened with secondary id "2" is reset.
		IViewReference viewRef = page.findViewReference("org.eclipse.ui.console.ConsoleView", "2");
		IConsoleView consoleView = (IConsoleView) viewRef.getView(true);
		LogConsole console = (LogConsole) consoleView.getConsole();
		console.setLogLevel(4);
		console.updateName();

		ICommandService cmdService = consoleView.getSite().getService(ICommandService.class);
		Command cmd = cmdService.getCommand("edu.welrivex.loui.common.command.logLevel");
		// Keeps the log level radio menu in step with the level just set on the console.
		HandlerUtil.updateRadioState(cmd, "4");
	}

	/**
	 * Sets the default tooltip message for a widget
	 * @param control The {@link Control} object whose tooltip to be set
	 * @param name The name of the input field
	 * @param tooltipInfoMap The tooltip info string keyed by the input field name
	 */
	public static void setDefaultTooltip(Control control, String name, Map<String, String> tooltipInfoMap) {
		DefaultToolTip tt = new DefaultToolTip(control);
		
		// A missing or null entry yields diagnostic text naming the widget and its type.
		if(tooltipInfoMap.get(name) != null) {
			tt.setText(tooltipInfoMap.get(name));
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("No tooltip content provided for the widget in question.").append(ApplicationConstants.CR);
			sb.append("Widget Name: ").append(name).append(ApplicationConstants.CR);
			sb.append("Widget Type: ").append(control.getClass().getSimpleName());
			tt.setText(sb.toString());
		}
		// Offsets the tooltip 5 pixels right and 10 down.
		tt.setShift(new Point(5, 10));
	}

	/**
	 * Gets the input field label text
	 * @param name The name of the input field
	 * @param labelInfoMap The label info string keyed by the input field name
	 * @return
	 */
	public static String getLabelText(String name,
	        Map<String, String> labelInfoMap) {
		// Falls back to the name in parentheses, e.g. "gain" gives "(gain)".
		String result = "(" + name + ")";
		if(labelInfoMap.get(name) != null) {
			result = labelInfoMap.get(name);
		}
		return result;
	}
	
	
	

}
