/*
 * Shows an editor with one tab per filter wheel of the current instrument, each tab holding a
 * table of that wheel's filters, plus buttons to write the values to the XML configuration file or
 * send a command for the selected wheel. The wheel list is loaded once, in a static block, and
 * kept in static fields shared by every instance of the view. createPartControl builds a tab, a
 * TableViewer and editing support for each wheel, indexed by the wheel's position in that list.
 * The same index joins a tab, its table and its wheel, so the Save and Send handlers can find the
 * wheel from a loop counter or the selected tab.
 */
package edu.welrivex.loui.common.views;

import edu.welrivex.lig.common.model.Filter;
import edu.welrivex.lig.common.model.FilterWheel;
import edu.welrivex.lig.common.utils.HelperUtilities;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellNavigationStrategy;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.part.ViewPart;

/**
 * This view allows a user to inspect and edit filter wheel filter properties as
 * well as send the changes to LOIS.
 * 
 */

public class FilterWheelEditorView extends ViewPart {

	private final static Logger logger = Logger.getLogger(FilterWheelEditorView.class);

	public static final String ID = "edu.welrivex.loui.common.views.FilterWheelEditor";
	
	/**
	 * Set by the static block below; it sizes the per-wheel widget arrays and bounds every loop
	 * over the wheels.
	 */
	private static int numFilterWheels;
	/**
	 * Shared model for all instances of the view; the static block replaces this initial empty
	 * list with the list for the current instrument.
	 */
	private static List<FilterWheel> filterWheels = new ArrayList<FilterWheel>();
	/**
	 * Filled in the static block with one entry per wheel: a minimum of 1 here and, in the list
	 * below, a maximum equal to that wheel's filter count.
	 */
	private static List<Integer> filterMinValue = new ArrayList<Integer>();
	private static List<Integer> filterMaxValue = new ArrayList<Integer>();

	private Composite c2;
	private TabFolder fwtf;
	/**
	 * These arrays are sized when an instance is built, which is after the static block has set
	 * numFilterWheels, so each wheel index gets its own slot.
	 */
	private Composite[] cFilter = new Composite[numFilterWheels];
	private Composite[] cTable = new Composite[numFilterWheels];
	private TableViewer[] tableView = new TableViewer[numFilterWheels];
	
	static {
		// Runs once when the class is first loaded; the instrument id comes from JmsUtilities at
		// that moment, so a later change of instrument is not picked up by this view.
		filterWheels = HelperUtilities.getFilterWheelList(JmsUtilities.
				                                          getInstrumentId());
		numFilterWheels = filterWheels.size();
		for (FilterWheel fw : filterWheels) {
			filterMinValue.add(new Integer(1));
			filterMaxValue.add(new Integer(fw.getFilters().size()));
		}
	}

	/**
	 * Only sets the tooltip; the widgets are built later, in createPartControl.
	 */
	public FilterWheelEditorView() {
		super();
		setTitleToolTip("Define Filter Names Corresponding to Filter Wheel Positions");
	}

	/**
	 * Supplies rows to each table by taking the viewer's input, which getFilterList provides as a
	 * Filter array.
	 */
	private class FilterWheelEditorContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {

			// Input that is not a Filter array fails this cast with a ClassCastException.
			return (Filter[]) inputElement;
		}

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}

	/**
	 * Base for the editable columns: every cell is editable through one TextCellEditor per column,
	 * and subclasses only supply getValue and doSetValue.
	 */
	protected abstract class AbstractEditingSupport extends EditingSupport {

		private TextCellEditor editor;

		public AbstractEditingSupport(TableViewer viewer) {
			super(viewer);

			// Built on the table widget so the text box opens in place over the cell being edited.
			editor = new TextCellEditor(viewer.getTable());
		}

		@Override
		protected boolean canEdit(Object element) {
			// we can edit all elements
			return true;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return editor;
		}

		@Override
		protected void setValue(Object element, Object value) {
			// The model is changed first, then update with null properties makes the viewer redraw
			// every label of that row from the changed Filter.
			doSetValue(element, value);
			getViewer().update(element, null);
		}

		protected abstract void doSetValue(Object element, Object value);
	}

	public void createPartControl(Composite parent) {

		if (logger.isTraceEnabled()) {
        	logger.trace("createPartControl(Composite) - start");
        }

		// Main Composite
		c2 = new Composite(parent, SWT.NONE);
		c2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		c2.setLayout(new GridLayout(1, false));

		// Create tab folder
		fwtf = new TabFolder(c2, SWT.BORDER);
		fwtf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Tabs are added in list order, so tab index j, table j and filterWheels.get(j) all refer
		// to the same wheel.
		for (int j = 0; j < numFilterWheels; j++) {
			
			final FilterWheel filterWheel = filterWheels.get(j);
			// A final copy of the loop counter, needed so the anonymous listeners below can
			// capture it; each listener keeps the index of its own wheel.
			final int wheelIndex = j;

			// Create the tabs
			TabItem item = new TabItem(fwtf, 0);
			item.setText(filterWheel.getName());

			// Set up the composite of buttons and tables
			cFilter[wheelIndex] = new Composite(fwtf, SWT.NONE);
			item.setControl(cFilter[wheelIndex]);
			cFilter[wheelIndex].setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
			cFilter[wheelIndex].setLayout(new GridLayout(4, false));
				
			// Set up table composite
			cTable[wheelIndex] = new Composite(cFilter[wheelIndex], SWT.NONE);
			cTable[wheelIndex].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			cTable[wheelIndex].setLayout(new GridLayout(1, false));

			// SINGLE lets only one row be selected at a time.
			tableView[wheelIndex] = new TableViewer(cTable[wheelIndex], SWT.SINGLE | SWT.V_SCROLL);
			tableView[wheelIndex].setContentProvider(new FilterWheelEditorContentProvider());

			// Set up the columns
			TableViewerColumn column;

			// Position column
			column = new TableViewerColumn(tableView[wheelIndex], SWT.NONE);
			column.getColumn().setWidth(50);
			column.getColumn().setText("Position");
			column.getColumn().setMoveable(true);
			column.setLabelProvider(new ColumnLabelProvider() {

				public String getText(Object element) {
					return Integer.toString(((Filter) element).getPosition());
				}
			});

			// Display Name column
			column = new TableViewerColumn(tableView[wheelIndex], SWT.NONE);
			column.getColumn().setWidth(100);
			column.getColumn().setText("Display Name");
			column.getColumn().setMoveable(true);
			column.setLabelProvider(new ColumnLabelProvider() {

				public String getText(Object element) {
					return ((Filter) element).getDisplayName();
				}
			});

			column.setEditingSupport(new AbstractEditingSupport(tableView[wheelIndex]) {

				protected Object getValue(Object element) {
					return ((Filter) element).getDisplayName();
				}

				// The edited text is stored as is, so an empty string becomes an empty display
				// name.
				protected void doSetValue(Object element, Object value) {
					((Filter) element).setDisplayName(value.toString());
				}
			});

			// Focus Offset column
			column = new TableViewerColumn(tableView[wheelIndex], SWT.NONE);
			column.getColumn().setWidth(125);
			column.getColumn().setText("Focus Offset (meters)");
			column.getColumn().setMoveable(true);
			column.setLabelProvider(new ColumnLabelProvider() {

				public String getText(Object element) {
					return Float.toString(((Filter) element).getFocusOffset());
				}
			});

			column.setEditingSupport(new AbstractEditingSupport(tableView[wheelIndex]) {

				protected Object getValue(Object element) {
					return Float.toString(((Filter) element).getFocusOffset());
				}

				// Text that is not a float makes parseFloat throw NumberFormatException before the
				// filter is changed.
				protected void doSetValue(Object element, Object value) {
					((Filter) element).setFocusOffset(Float.parseFloat(value.toString()));
				}
			});

			// FITS header value column
			column = new TableViewerColumn(tableView[wheelIndex], SWT.NONE);
			column.getColumn().setWidth(150);
			column.getColumn().setText("FITS Header Value");
			column.getColumn().setMoveable(true);
			column.setLabelProvider(new ColumnLabelProvider() {

				public String getText(Object element) {
					return ((Filter) element).getFitsHeaderValue();
				}
			});

			column.setEditingSupport(new AbstractEditingSupport(tableView[wheelIndex]) {

				protected Object getValue(Object element) {
					return ((Filter) element).getFitsHeaderValue();
				}

				protected void doSetValue(Object element, Object value) {
					((Filter) element).setFitsHeaderValue(value.toString());
				}
			});

			// Set the tab traversal strategy
			// Allow the viewer to scroll remaining columns into display 
			// when tab navigation occurs at the last column.
			CellNavigationStrategy naviStrat = new CellNavigationStrategy() {

				// After the default strategy picks the next cell, its column is scrolled into
				// view, so tabbing past the visible columns brings the hidden ones onto the
				// screen.
				@Override
				public ViewerCell findSelectedCell(ColumnViewer viewer, ViewerCell current, Event event) {

					ViewerCell cell = super.findSelectedCell(viewer, current, event);
					if (cell != null) {
						tableView[wheelIndex].getTable().showColumn(tableView[wheelIndex].getTable().
								                                    getColumn(cell.getColumnIndex()));
					}
					return cell;
				}
			};
			
			// Tracks which cell has focus, draws its highlight, and moves focus with the
			// navigation strategy above.
			TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(tableView[wheelIndex], 
					                           new FocusCellOwnerDrawHighlighter(tableView[wheelIndex]), naviStrat);
			ColumnViewerEditorActivationStrategy actSupport = 
			       new ColumnViewerEditorActivationStrategy(tableView[wheelIndex]) {
				// Editing starts on tab traversal, a double click, the Enter key or a call from
				// code; a single click or any other key only moves the focus.
				protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
					return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
							|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
							|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)
							|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
					}
			     };
			     
			// Tab moves across a row and wraps within it, the arrow keys move up and down, and
			// keyboard events can open the editor.
			TableViewerEditor.create(tableView[wheelIndex], focusCellManager, 
					                 actSupport, ColumnViewerEditor.TABBING_HORIZONTAL 
					                 | ColumnViewerEditor.TABBING_CYCLE_IN_ROW
					                 | ColumnViewerEditor. TABBING_VERTICAL
					                 | ColumnViewerEditor.KEYBOARD_ACTIVATION);
	        
			tableView[wheelIndex].getColumnViewerEditor().addEditorActivationListener(new
					ColumnViewerEditorActivationListener() {
					@Override
					public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
						}
		
					@Override
					public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
						}
		
					@Override
					public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
						// The event source is the cell about to be edited; its column is scrolled
						// into view before the editor opens.
						ViewerCell cell = (ViewerCell) event.getSource();
						tableView[wheelIndex].getTable().showColumn(tableView[wheelIndex].getTable().
	                                                                getColumn(cell.getColumnIndex()));
					} 
					
					@Override
					public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
					}
				});
	        
			// The rows are whatever Filter objects the wheel's getFilters list holds when this
			// runs, in that list's order.
			tableView[wheelIndex].setInput(getFilterList(wheelIndex));
			tableView[wheelIndex].getTable().setLinesVisible(true);
			tableView[wheelIndex].getTable().setHeaderVisible(true);
			tableView[wheelIndex].getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	           
		}
	        
	        //Place the Save and Send to LOIS buttons on the composite below
	        //the Tab Folder
	        Composite cButtonsDown = new Composite(c2, SWT.NONE);
	        cButtonsDown.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	        cButtonsDown.setLayout(new GridLayout(2, false));
	        
	        //Save Button
	        Button saveButton = new Button (cButtonsDown,SWT.PUSH);
	        saveButton.setText("Save");
	        saveButton.setLayoutData (new GridData (SWT.LEFT, SWT.FILL, false, false, 1, 1));
	        saveButton.addListener (SWT.Selection, new Listener () {
	        	
	            public void handleEvent (Event e) {
	            	if (logger.isTraceEnabled()) {
	                	logger.trace("handleEvent(Event) - save button pressed");
	                }
	            	// With an instrument id such as "inst", every key gets the prefix "inst.";
	            	// with no id the keys start at filter-wheels.
	            	String instrumentId = JmsUtilities.getInstrumentId();
	            	String prefix = "";
	            	if(instrumentId != null) {
	            		prefix = instrumentId+".";
	            	}
	                String xmlConfigurationFile = JmsUtilities.getConfigurationFilename("xmlConfigurationFile");
	                InputStream is = null;
	        		XMLConfiguration config = new XMLConfiguration();
	        		try {
	        			is = new FileInputStream(xmlConfigurationFile);
	        			config.load(is);
	        			
	        			// Wheel and filter indexes follow list order; for wheel 0 and its third
	        			// filter the position key is prefix +
	        			// "filter-wheels.filter-wheel(0).filters.filter(2).position", and the
	        			// other three fields use the same path.
	        			for (int i=0; i<numFilterWheels; i++) {
	        				int ind = 0;
	        				for (Filter f : filterWheels.get(i).getFilters()) {
	        		    		config.setProperty(prefix+"filter-wheels.filter-wheel(" + i +
	        		    				              ").filters.filter(" + ind + ").position",      f.getPosition());
		        		    	config.setProperty(prefix+"filter-wheels.filter-wheel(" + i +
					              ").filters.filter(" + ind + ").display-name",      f.getDisplayName());
		        		    	config.setProperty(prefix+"filter-wheels.filter-wheel(" + i +
					              ").filters.filter(" + ind + ").focus-offset",      f.getFocusOffset());
		        		    	config.setProperty(prefix+"filter-wheels.filter-wheel(" + i +
					              ").filters.filter(" + ind + ").fits-header-value", f.getFitsHeaderValue());
		        		    	ind++;
	        		    	}
	        			}
	        			// The whole loaded configuration, with these properties changed, is
	        			// written back over the file it was read from.
	        			config.save(xmlConfigurationFile);
	        		} catch (FileNotFoundException ex) {
	        			logger.error("handleEvent(Event)", ex);
	        		} catch(ConfigurationException ex){
	        			logger.error("handleEvent(Event)", ex);
	        		} finally {
	        			// The input stream is closed whether the load or save worked or not; a
	        			// failure to close is only logged.
	        			try {
	        			   if (is != null) {
	        			      is.close();
	        			   }
	        			} catch (Exception ex) {
	        				logger.error("handleEvent(Event)", ex);
	        			}
	        		} 
	            }
	        });
	        
	        //Send To LOIS
	        Button sendButton = new Button (cButtonsDown,SWT.PUSH);
	        sendButton.setText("Send to LOIS");
	        sendButton.setLayoutData (new GridData (SWT.LEFT, SWT.FILL, false, false, 1, 1));
	        sendButton.addListener (SWT.Selection, new Listener () {
	            public void handleEvent (Event e) {
	            	if (logger.isTraceEnabled()) {
	                	logger.trace("handleEvent(Event) - send button pressed");
	                }
	            	// The selected tab's index is also the index of its wheel in filterWheels.
	            	int tabIndex = fwtf.getSelectionIndex();
	            	// The command gets the one-based wheel number, so the first tab sends wheel 1.
	            	String command = filterWheels.get(tabIndex).generateLoisCommand(tabIndex+1);
	            	Messenger.sendDistributedMessage("loisCommand", command, true);
	            }
	        });
	        
	    if (logger.isTraceEnabled()) {
	    	logger.trace("createPartControl(Composite) - end");
	    }
	}
	
	public void setFocus() {
	}

	/**
	 * Copies the wheel's filter list into an array, the type the content provider expects as
	 * input.
	 */
	private Filter[] getFilterList(int index) {

		return filterWheels.get(index).getFilters().toArray(new Filter[0]);
	}
}
