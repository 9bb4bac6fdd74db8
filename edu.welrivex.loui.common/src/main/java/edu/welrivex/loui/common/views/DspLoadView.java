/*
 * Shows DSP configuration files from the instrument XML configuration in a one-column table and,
 * on Load, sends "loadccdcfg <path>" for the selected row as a distributed message on loisCommand.
 * A static initializer reads the entries once at class load into four parallel static lists.
 * getDspCodeList joins those lists into DspCode objects, the content provider passes that array to
 * the table, and the column's label provider shows each path and an HTML tooltip drawn in an
 * embedded Browser. Configuration changes after class load are not picked up, and the "Get DSP
 * code list" button is disabled as soon as it is created.
 */
package edu.welrivex.loui.common.views;

import edu.welrivex.loui.common.ApplicationKeys;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 *
 * The View shows a table of DSP configuration files and a button
 * that sends a load command for the selected file.
 *
 */
public class DspLoadView extends ViewPart {
private static final Logger logger = Logger.getLogger(DspLoadView.class);

public static final String ID = "edu.welrivex.loui.common.views.DspLoad";

private Composite cMain;
private TableViewer tableView;
private Composite cTable;

// to hold the file paths and comments.
private static int numDspConfigFiles;
/**
 * The four lists are parallel: index i in each one comes from the same configuration-file-info(i)
 * entry, and getDspCodeList relies on them being the same length.
 */
private static List<String> DspConfigFilePathList;
private static List<String> DspConfigFileComment1List;
private static List<String> DspConfigFileComment2List;
private static List<String> DspConfigFileComment3List;

/*****************************************************************************
 * Static initializer gets info for DSP configuration files. 
 *****************************************************************************/
static {

	// The instrument id scopes every key, e.g. an id "abc" gives
	// "abc.dsp-configuration-files.configuration-file-info.path"; a null id leaves the keys
	// without a prefix.
	String instrumentPropertiesPrefix = JmsUtilities.getInstrumentId();
	if (instrumentPropertiesPrefix != null) {

		instrumentPropertiesPrefix += ".";
	} else {
	
		instrumentPropertiesPrefix = "";
	}
	
	DspConfigFilePathList = new ArrayList<String>();
	DspConfigFileComment1List = new ArrayList<String>();
	DspConfigFileComment2List = new ArrayList<String>();
	DspConfigFileComment3List = new ArrayList<String>();

	XMLConfiguration instrumentConfiguration = JmsUtilities.getInstrumentConfiguration();
	// Only the path key is read, to count the entries. Several entries come back as a Collection.
	// A single entry or a missing key does not; a single entry gives a count of 1, a missing key 0.
	Object prop = instrumentConfiguration.getProperty(instrumentPropertiesPrefix + "dsp-configuration-files.configuration-file-info.path");
	
	if (prop instanceof Collection) {
		
		numDspConfigFiles = ((Collection<?>) prop).size();
	} else {
		
		// A missing key therefore yields no rows.
		numDspConfigFiles = (prop == null) ? 0 : 1;
	}

	// Each entry is addressed with the index syntax of Commons Configuration, e.g. i = 1 reads
	// "...configuration-file-info(1).path". getString returns null for an absent comment key, so
	// the comment lists can hold nulls.
	for (int i=0; i<numDspConfigFiles; i++) {
		
		String namePrefix = instrumentPropertiesPrefix + "dsp-configuration-files.configuration-file-info("+i+")";				
		
		DspConfigFilePathList.add(instrumentConfiguration.getString(namePrefix+".path"));
		DspConfigFileComment1List.add(instrumentConfiguration.getString(namePrefix+".comment1"));
		DspConfigFileComment2List.add(instrumentConfiguration.getString(namePrefix+".comment2"));
		DspConfigFileComment3List.add(instrumentConfiguration.getString(namePrefix+".comment3"));
	}
}

/*****************************************************************************
 * Class that provides input to table viewer
 *****************************************************************************/
private class DspLoadContentProvider implements IStructuredContentProvider { 

	/** {@inheritDoc} */
	@Override
	public Object[] getElements(Object inputElement) { 
		
		// The viewer's input must be the DspCode[] built by getDspCodeList; any other input type
		// fails this cast.
		return (DspCode[]) inputElement;
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {}

	/** {@inheritDoc} */
	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {}
}

/*****************************************************************************
 * Mouse hover tip stuff
 *****************************************************************************/
private static class FancyToolTipSupport extends ColumnViewerToolTipSupport { 

	/**
	 * The constructor is protected; enableFor is the way to attach this support to a viewer.
	 */
	protected FancyToolTipSupport(ColumnViewer viewer, int style,
			boolean manualActivation) {
		
		super(viewer, style, manualActivation);
	}

	/**
	 * Replaces the default tooltip label with a Browser, so the HTML from getToolTipText is
	 * rendered and not shown as raw text. Zero margins and spacing let the browser fill the
	 * tooltip, and its size is fixed at 400 × 100.
	 */
	protected Composite createToolTipContentArea(final Event event,
			final Composite parent) {

		final Composite comp = new Composite(parent, SWT.NONE);
		final GridLayout l = new GridLayout(1, false);
		l.horizontalSpacing = 0;
		l.marginWidth = 0;
		l.marginHeight = 0;
		l.verticalSpacing = 0;

		comp.setLayout(l);

		final Browser browser = new Browser(comp, SWT.BORDER);
		browser.setText(this.getText(event));
		browser.setLayoutData(new GridData(400, 100));

		return comp;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isHideOnMouseDown() {
		// Any mouse press closes the tooltip.
		return true;
	}

	/** 
	 * Enable FancyToolTipSupport for the given viewer 
	 */
	public static final void enableFor(final ColumnViewer viewer, int style) { 
		
		// The superclass constructor hooks the support into the viewer, so the new instance does
		// not need to be stored.
		new FancyToolTipSupport(viewer, style, false);
	}
}

/*****************************************************************************
 * Data object to represent info from DSP configuration file
 *****************************************************************************/
public class DspCode { 

	/**
	 * toString returns this path, and the path serves both as the table cell text and as the
	 * argument of the load command.
	 */
	public String path;    // file path
	public String comment1; // comment 1 line of info 
	public String comment2; // comment 2 line of info
	public String comment3; // comment 3 line of info

	public DspCode(final String path, final String comment1, final String comment2, final String comment3) { 

		this.path = path;
		this.comment1 = comment1;
		this.comment2 = comment2;
		this.comment3 = comment3;
	}

	public String toString() { 
		
		return this.path;
	}
}

/*****************************************************************************
 * This is the "main" entry point for this view
 *****************************************************************************/
public void createPartControl(Composite parent) {
if(logger.isTraceEnabled()){logger.trace("createPartControl(Composite) - start");}

	// container thats sole purpose is to define the layout
	// for the rest of the view.
	cMain = new Composite(parent, SWT.NONE);
	cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
	cMain.setLayout(new GridLayout(1, false));

	Composite cButtonsAbove = new Composite(cMain, SWT.BORDER);
	cButtonsAbove.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	cButtonsAbove.setLayout(new GridLayout(1, false));

	Button listButton = new Button(cButtonsAbove, SWT.PUSH);
	listButton.setText("Get DSP code list");
	listButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));
	listButton.addListener(SWT.Selection, new Listener() { 

		public void handleEvent(Event e) {
		if(logger.isTraceEnabled()){logger.trace("handleEvent(Event) - start");}

			tableView.setInput(getDspCodeList()); 
		if(logger.isTraceEnabled()){logger.trace("handleEvent(Event) - end");}
		}
	});

	// While the button is disabled its listener cannot run, so the table is filled once, by the
	// setInput call below.
	listButton.setEnabled(false);

	cTable = new Composite(cMain, SWT.NONE);
	cTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	cTable.setLayout(new GridLayout(1, false));
	// SWT.SINGLE allows at most one selected row, which matches the Load handler reading only the
	// first selected element.
	tableView = new TableViewer(cTable, SWT.SINGLE | SWT.V_SCROLL);
	// This viewer-wide provider is overridden for the only column by the CellLabelProvider
	// attached at the column below.
	tableView.setLabelProvider(new org.eclipse.jface.viewers.LabelProvider());
	tableView.setContentProvider(new DspLoadContentProvider());
	tableView.setInput(getDspCodeList()); // fill the table from the DSP configuration list
	tableView.getTable().setLinesVisible(true);
	tableView.getTable().setHeaderVisible(true);
	// NO_RECREATE keeps the same tooltip shell when the mouse moves between cells.
	FancyToolTipSupport.enableFor(tableView, ToolTip.NO_RECREATE);
	tableView.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));  

	// supplies cell text and the html tooltips
	CellLabelProvider labelProvider = new CellLabelProvider() {

		@Override 
		public String getToolTipText(Object element) { 

		if(logger.isTraceEnabled()){logger.trace("getToolTipText(Object) - start");}

			 DspCode dsp = (DspCode) element;
			// Shows the path in purple, then the three comments on separate lines. Concatenation
			// turns a null comment into the literal text "null".
			final String returnString = "<html><body><font color=\"purple\">" + dsp.path + "</font><br/><br/>" + 
			                                                     dsp.comment1 + "<br/>" + 
                                                                                 dsp.comment2 + "<br/>" +
			                                                     dsp.comment3 +
			                                                     "</body></html>";
		if(logger.isTraceEnabled()){logger.trace("getToolTipText(Object) - end");}
		return(returnString);
		}

		@Override
		public Point getToolTipShift(Object object) {

		if(logger.isTraceEnabled()){logger.trace("getToolTipShift(Object) - start");}

		// The tooltip's offset from the pointer comes from shared ApplicationKeys constants.
		final Point returnPoint = new Point(ApplicationKeys.TOOLTIP_SHIFT_X, ApplicationKeys.TOOLTIP_SHIFT_Y);
		if(logger.isTraceEnabled()){logger.trace("getToolTipShift(Object) - end");}
		return returnPoint;
		}

		// time delay before popping up a tooltip
		@Override
		public int getToolTipDisplayDelayTime(Object object) {

		if(logger.isTraceEnabled()){logger.trace("getToolTipDisplayDelayTime(Object) - start");}

		if(logger.isTraceEnabled()){logger.trace("getToolTipDisplayDelayTime(Object) - end");}
		// The delay is in milliseconds, so 500 is half a second.
		return 500;
		}

		// how long it stays up after becoming visible
		@Override
		public int getToolTipTimeDisplayed(Object object) {

		if(logger.isTraceEnabled()){logger.trace("getToolTipTimeDisplayed(Object) - start");}

		if(logger.isTraceEnabled()){logger.trace("getToolTipTimeDisplayed(Object) - end");}
		return 10000; // 10 secs
		}

		@Override
		public void update(final ViewerCell cell) {

		if(logger.isTraceEnabled()){logger.trace("update(ViewerCell) - start");}

			// The cell text is the DspCode's toString, which is its path.
			cell.setText(cell.getElement().toString());

		if(logger.isTraceEnabled()){logger.trace("update(ViewerCell) - end");}
		}
	};

	// single column showing the file path, with tooltips
	final TableViewerColumn column = new TableViewerColumn(tableView, SWT.NONE);
	column.getColumn().setWidth(300);
	column.getColumn().setText("Root Name");
	column.getColumn().setMoveable(true);
	column.setLabelProvider(labelProvider);

	Composite cButtonsDown = new Composite(cMain, SWT.NONE);
	cButtonsDown.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	cButtonsDown.setLayout(new GridLayout(1, false));

	Button loadButton = new Button(cButtonsDown, SWT.PUSH);
	loadButton.setText("Load");
	loadButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
	loadButton.addSelectionListener(new SelectionAdapter() { 

		@Override
		public void widgetSelected(SelectionEvent e) { 
		if(logger.isTraceEnabled()){logger.trace("widgetSelected(SelectionEvent) - start");}

			// An empty selection takes the else branch below and opens an error dialog; nothing is
			// sent.
			ISelection selection = tableView.getSelection();
			if (selection instanceof IStructuredSelection) {
				
				Iterator<?> iter = ((IStructuredSelection) selection).iterator();
				if (iter.hasNext()) {
					
					Object object = iter.next();

					final StringBuilder sb = new StringBuilder();
					// The trimmed path follows a single space, e.g. a row " foo.cfg " sends
					// "loadccdcfg foo.cfg".
					sb.append("loadccdcfg ");
					sb.append(object.toString().trim());
					Messenger.sendDistributedMessage("loisCommand", sb.toString(), true);

				} else {

					// no selection
					String warningText = "You need to make a selection.\r" +
		                             "There are no defaults.";

					// The dialog message separates its two sentences with a carriage return.
					DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(), "DSP Load Problem", warningText);
				}
			}
		if(logger.isTraceEnabled()){logger.trace("widgetSelected(SelectionEvent) - end");}
		}
	});

	if(logger.isTraceEnabled()){logger.trace("createPartControl(Composite) - end");}
}

/** {@inheritDoc} */
@Override
public void setFocus() {
}

/*****************************************************************************
 * Get list of files from DSP configuration XML file  
 *****************************************************************************/
private DspCode[] getDspCodeList() {
if(logger.isTraceEnabled()){logger.trace("getDspCodeList() - start");}

	// Builds a fresh array on each call from the static lists. With no configured files it returns
	// an empty array, so the table is empty and Load can only show the error dialog.
	DspCode[] dspCodeArray = new DspCode[DspConfigFilePathList.size()];
	for (int i=0; i<DspConfigFilePathList.size(); i++) {
		
		dspCodeArray[i] = new DspCode(DspConfigFilePathList.get(i), DspConfigFileComment1List.get(i), DspConfigFileComment2List.get(i), DspConfigFileComment3List.get(i));
	}
	
if(logger.isTraceEnabled()){logger.trace("getDspCodeList() - end");}
return(dspCodeArray);
}

}
