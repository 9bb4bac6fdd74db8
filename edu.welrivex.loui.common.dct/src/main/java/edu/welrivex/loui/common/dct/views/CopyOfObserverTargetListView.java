/*
 * Shows a table of observing targets read from a text file and sends the target on the selected
 * row, as XML, to an internal message queue. setInfile runs readTargetList, which picks a parser
 * from the file's first line, appends each accepted ObserverTarget to the shared targets list with
 * ids from 1, inserts a row with id 0 at the top, hides columns the input does not supply and
 * refreshes the viewer. The content provider hands the targets list to the TableViewer.
 * TableLabelProvider turns each target into column text and also builds the columns, their text
 * cell editors and their sorters. Air mass, azimuth and elevation are computed from right
 * ascension and declination at the moment each cell is labelled. A mouse release, or an up or down
 * arrow key, rebuilds a target from the selected row's text and sends it.
 */
package edu.welrivex.loui.common.dct.views;

import TCSDataDefinitions.TCSCommand.TargetConfiguration.RotatorFrameValues;

import edu.welrivex.lig.common.dct.model.DiffTrack;
import edu.welrivex.lig.common.dct.model.ProperMotion;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.AstronomicalUtilities;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.ColorNames;
import edu.welrivex.loui.common.dct.model.InputFileParseOptions;
import edu.welrivex.loui.common.dct.model.ObserverTarget;
import edu.welrivex.loui.common.dct.utils.HelperUtilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jsky.coords.DMS;
import jsky.coords.HMS;
import jsky.util.SkyCalc;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;
import org.joda.time.DateTime;

/**
 * Displays a list of targets...
 * 
 */
public class CopyOfObserverTargetListView extends ViewPart {

	private static final Logger logger = Logger.getLogger(CopyOfObserverTargetListView.class);
	
	/** The ID of the view as specified by the extension. */
	public static final String ID = "edu.welrivex.loui.common.views.ObserverTargetList";

	/** Our IStructuredContentProvider. */
	private IStructuredContentProvider contentProvider;

	/** Our ITableLabelProvider. */
	private TableLabelProvider labelProvider;

	/** The TableViewer for this View. */
	private TableViewer viewer;

	/** The table for this view. */
	private Table table;

	/** The separate titles for each column in our table. */
	private String[] titles = { "ID", "Name", "Right Ascension", "Declination", "Epoch",
			"\u03BC\u03B1*cos(\u03B4)", "\u03BC\u03B4",
			"Magnitude", "dRA", "dDEC", "rotator PA", "rotator Frame", "Air Mass", "Azimuth", "Elevation" };
	/**
	 * Column tooltips, giving units where a column has them. titles, tooltips, metaDataKey and
	 * bounds are parallel arrays indexed by column, so all four must keep the same length and
	 * order as the column switch statements below.
	 */
	private String[] tooltips = { "", "", "", "", "", "mas/yr", "mas/yr", "", "arcseconds/hour", "arcseconds/hour",
			"degrees", "Target or Fixed", "", "", "" };
	/**
	 * Input-file option key for each column. readTargetList sets a column's width to 0 only when
	 * optionsMap holds false for that column's key.
	 */
	private String[] metaDataKey = { "", "title", "ra", "dec", "epoch", "muRA", "muDec", "magnitude", "dRA", "dDec",
			"rotatorPA", "rotatorFrame", "", "", "" };

	/**
	 * Initial column widths in pixels, applied by createColumns; readTargetList later narrows
	 * unused columns to 0.
	 */
	private int[] bounds = { 50, 150, 100, 100, 75, 75, 75, 75, 75, 75, 75, 80, 75, 75, 75 };

	/** Our list of ObserverTarget items. */
	private ArrayList<ObserverTarget> targets = new ArrayList<ObserverTarget>();

	/**
	 * Set when the user cancels after an input error, or when parsing a line throws. It stops the
	 * read loops in readTargetList, which then disposes the view instead of refreshing it.
	 */
	private boolean abort = false;

	/**
	 * Maps each option key to whether that field is present on every input line. readTargetList
	 * fills it from the header line, or from a fixed string for headerless files.
	 * processTargetListWithMetaData reads it to count and pick fields, and the column-hiding loop
	 * reads it afterwards.
	 */
	private Map<String, Boolean> optionsMap = new LinkedHashMap<String, Boolean>();

	/**
	 * Set by processTargetList once any headerless line has 13 fields, so readTargetList chooses
	 * the option string that keeps the dRA and dDec columns visible.
	 */
	private boolean oldStyleInputExtended = false;

	/**
	 * An abstract class sort for Tables.
	 * 
	 */
	abstract static class TableColumnSorter extends ViewerComparator {
		private static final Logger logger = Logger.getLogger(TableColumnSorter.class);
		/**
		 * Sort directions. compare multiplies doCompare's result by the direction, so ASC keeps
		 * the natural order, DESC reverses it and NONE would make every pair equal.
		 */
		public static final int ASC = 1;
		public static final int NONE = 0;
		public static final int DESC = -1;

		/**
		 * Only setSorter changes this, and only for ASC or DESC. After a reset to NONE it keeps
		 * its last value while the viewer has no comparator.
		 */
		private int direction = 0;

		private TableColumn column;
		private TableViewer viewer;

		/**
		 * Registers a header-click listener on the column. Each click moves this column's sort
		 * through a cycle: ascending when another column or no column is sorted, then descending,
		 * then unsorted.
		 */
		public TableColumnSorter(TableViewer viewer, TableColumn column) {
			if (logger.isTraceEnabled()){
				logger.trace("TableColumnSorter(TableViewer viewer="+viewer+", TableColumn column="+column+") - start");
			}
			
			this.column = column;
			this.viewer = viewer;
			this.column.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (logger.isTraceEnabled()){
						logger.trace("widgetSelected(SelectionEvent e="+e+") - start");
					}
					if (TableColumnSorter.this.viewer.getComparator() != null) {
						if (TableColumnSorter.this.viewer.getComparator() == TableColumnSorter.this) {
							// Trace: a click while ASC gives DESC; a click while DESC gives NONE.
							// NONE clears the comparator, so the next click takes the null branch
							// and sets ASC again.
							int tdirection = TableColumnSorter.this.direction;

							if (tdirection == ASC) {
								setSorter(TableColumnSorter.this, DESC);
							} else if (tdirection == DESC) {
								setSorter(TableColumnSorter.this, NONE);
							}
						} else {
							setSorter(TableColumnSorter.this, ASC);
						}
					} else {
						setSorter(TableColumnSorter.this, ASC);
					}
					if (logger.isTraceEnabled()){
						logger.trace("widgetSelected(SelectionEvent) - end");
					}
				}
			});
			if (logger.isTraceEnabled()){
				logger.trace("TableColumnSorter(TableViewer, TableColumn) - end");
			}
		}

		/**
		 * NONE clears the header indicator and the viewer comparator, leaving rows in
		 * content-provider order. ASC or DESC marks this column as the sort column and stores the
		 * direction on the given sorter, which at every shown call site is this sorter itself.
		 */
		public void setSorter(TableColumnSorter sorter, int direction) {
			if (logger.isTraceEnabled()){
				logger.trace("setSorter(TableColumnSorter sorter="+sorter+", int direction="+direction+") - start");
			}
			
			if (direction == NONE) {
				column.getParent().setSortColumn(null);
				column.getParent().setSortDirection(SWT.NONE);
				viewer.setComparator(null);
			} else {
				column.getParent().setSortColumn(column);
				sorter.direction = direction;

				if (direction == ASC) {
					// ASC shows SWT.DOWN as the header arrow, and DESC shows SWT.UP.
					column.getParent().setSortDirection(SWT.DOWN);
				} else {
					column.getParent().setSortDirection(SWT.UP);
				}

				// When this sorter is already installed, only its direction changed, so refresh
				// re-sorts the rows. Otherwise it is installed as the viewer's comparator.
				if (viewer.getComparator() == sorter) {
					viewer.refresh();
				} else {
					viewer.setComparator(sorter);
				}
			}
			if (logger.isTraceEnabled()){
				logger.trace("setSorter(TableColumnSorter, int) - end");
			}
		}

		/**
		 * Example: doCompare returns -1 for IDs 1 and 2; with DESC the product is 1, so row 2
		 * sorts before row 1.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (logger.isTraceEnabled()){
				logger.trace("compare(Viewer viewer="+viewer+", Object e1="+e1+", Object e2="+e2+") - start");
			}
			
			int returnint = direction * doCompare(viewer, e1, e2);
			if (logger.isTraceEnabled()){
				logger.trace("compare(Viewer, Object, Object) - end - return value="+returnint);
			}
			return returnint;
		}

		/**
		 * Subclasses return the natural order of two elements: negative, zero or positive, as for
		 * Comparable.
		 */
		protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
	}

	/**
	 * 
	 * used to hook the attributes to the cell editor support.
	 */
	protected abstract class AbstractEditingSupport extends EditingSupport {
		/**
		 * One text editor shared by every row of the column this support serves, created on the
		 * table so it opens in place over the cell.
		 */
		private TextCellEditor editor;

		public AbstractEditingSupport(TableViewer viewer) {
			super(viewer);
			editor = new TextCellEditor(viewer.getTable());
		}

		/**
		 * Every row is editable, including the id-0 row that readTargetList adds.
		 */
		protected boolean canEdit(Object element) {
			return true;
		}

		protected CellEditor getCellEditor(Object element) {
			return editor;
		}

		/**
		 * Writes the edited text into the ObserverTarget held in targets through doSetValue. It
		 * then updates that element in the viewer so the row redraws from the new model value.
		 */
		protected void setValue(Object element, Object value) {
			doSetValue(element, value);
			getViewer().update(element, null);
		}

		/**
		 * Subclasses parse the editor's text and store it on the target; parse exceptions
		 * propagate out of setValue.
		 */
		abstract protected void doSetValue(Object element, Object value);
	}

	/**
	 * Content provider for the tableviewer.
	 * 
	 * 
	 */
	class TableContentProvider implements IStructuredContentProvider {
		private final Logger logger = Logger.getLogger(TableContentProvider.class);
		
		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		/**
		 * Ignores the viewer input and returns an array copy of the targets list, so every refresh
		 * shows the list as readTargetList last left it.
		 */
		public Object[] getElements(Object inputElement) {
			if (logger.isTraceEnabled()){
				logger.trace("getElements(Object inputElement="+inputElement+") - start");
			}
			
			Object[] returnObjectArray = targets.toArray();
			if (logger.isTraceEnabled()){
				logger.trace("getElements(Object) - end - return value="+returnObjectArray);
			}
			return returnObjectArray;
		}
	};

	/**
	 * A label provider for the target data used by the SWT Table or TableViewer
	 * classes.
	 * 
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider,
			ITableColorProvider {
		private final Logger logger = Logger.getLogger(TableLabelProvider.class);
		
		/**
		 * Create the columns of the table, replacing any existing columns, and
		 * attach editing support and a sorter to them.
		 * 
		 * @param viewer
		 *            the TableViewer we will add the columns to.
		 * @param info
		 *            not used.
		 */
		public void createColumns(TableViewer viewer, boolean info) {
			if (logger.isTraceEnabled()){
				logger.trace("createColumns(TableViewer viewer="+viewer+", boolean info="+info+") - start");
			}
			
			// Stores the table in the outer field. selectTarget reads the selection from it, so
			// createColumns must run before any selection event.
			table = viewer.getTable();

			// remove existing columns
			while (table.getColumnCount() > 0) {
				// Always disposes index 0, since the remaining columns shift down after each
				// disposal.
				table.getColumn(0).dispose();
			}
			TableViewerColumn column;
			for (int i = 0; i < titles.length; i++) {
				column = new TableViewerColumn(viewer, SWT.NONE);
				column.getColumn().setText(titles[i]);
				column.getColumn().setToolTipText(tooltips[i]);
				column.getColumn().setWidth(bounds[i]);
				// Stores the column's option key for the hiding loop in readTargetList.
				column.getColumn().setData("name", metaDataKey[i]);

				// Make the column resizable
				column.getColumn().setResizable(true);
				// Moving a column changes only its display position; getColumn and the columnIndex
				// passed to the label provider still follow creation order.
				column.getColumn().setMoveable(true);

				// Hook up the editor support to allow the column to be editable
				switch (i) {
				case 1:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return ((ObserverTarget) element).getName();
						}

						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).setName(value.toString());
						}
					});
					break;
				case 2:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return ((ObserverTarget) element).getRightAscension().toString();
						}

						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).setRightAscension(new HMS(value.toString()));
						}
					});
					break;
				case 3:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return ((ObserverTarget) element).getDeclination().toString();
						}

						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).setDeclination(new DMS(value.toString()));
						}
					});
					break;
				case 4:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return Double.toString(((ObserverTarget) element).getProperMotion().getEpoch());
						}

						// Text that Double.parseDouble cannot read raises NumberFormatException
						// from this setter before setEpoch runs, so the model keeps its old epoch.
						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).getProperMotion().setEpoch(Double.parseDouble(value.toString()));
						}
					});
					break;
				case 5:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return Double.toString(((ObserverTarget) element).getProperMotion().getRa());
						}

						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).getProperMotion().setRa(Double.parseDouble(value.toString()));
						}
					});
					break;
				case 6:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return Double.toString(((ObserverTarget) element).getProperMotion().getDec());
						}

						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).getProperMotion().setDec(Double.parseDouble(value.toString()));
						}
					});
					break;
				case 7:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return Float.toString(((ObserverTarget) element).getMagnitude());
						}

						// The magnitude is held as a float, so it is parsed with Float.parseFloat
						// rather than as a double.
						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).setMagnitude(Float.parseFloat(value.toString()));
						}
					});
					break;
				case 8:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return Double.toString(((ObserverTarget) element).getDiffTrack().getdRA());
						}

						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).getDiffTrack().setdRA(Double.parseDouble(value.toString()));
						}
					});
					break;
				case 9:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return Double.toString(((ObserverTarget) element).getDiffTrack().getdDec());
						}

						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).getDiffTrack().setdDec(Double.parseDouble(value.toString()));
						}
					});
					break;
				case 10:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return Double.toString(((ObserverTarget) element).getRotatorPA());
						}

						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).setRotatorPA(Double.parseDouble(value.toString()));
						}
					});
					break;
				case 11:
					column.setEditingSupport(new AbstractEditingSupport(viewer) {
						protected Object getValue(Object element) {
							return ((ObserverTarget) element).getRotatorFrame();
						}

						// The text is stored as typed; nothing here limits it to the values named
						// in the column's tooltip.
						protected void doSetValue(Object element, Object value) {
							((ObserverTarget) element).setRotatorFrame(value.toString());
						}
					});
					break;
				}
			}
			// attach a sorter to every column, from the last one to the first
			for (int i = titles.length; i > 0; i--) {
				// colIdx maps i = 15..1 to columns 14..0. It must be final for the anonymous
				// doCompare to capture it.
				final int colIdx = i - 1;
				TableColumn column2 = viewer.getTable().getColumn(colIdx);
				TableColumnSorter cSorter = new TableColumnSorter(viewer, column2) {
					protected int doCompare(Viewer v, Object e1, Object e2) {
						if (logger.isTraceEnabled()){
							logger.trace("doCompare(Viewer v="+v+", Object e1="+e1+", Object e2="+e2+") - start");
						}
						
						// Compares the displayed text rather than model fields, so each case
						// parses the text back into a number in the form getColumnText wrote it.
						ITableLabelProvider lp = (ITableLabelProvider) viewer.getLabelProvider();
						String t1 = lp.getColumnText(e1, colIdx);
						String t2 = lp.getColumnText(e2, colIdx);

						int comparisonIndex = 0;
						switch (colIdx) {
						case 0:
							// IDs compare as integers: as strings "10" would sort before "9", but
							// as integers 9 comes first.
							comparisonIndex = Integer.valueOf(t1).compareTo(Integer.valueOf(t2));
							break;
						case 1:
							comparisonIndex = t1.compareTo(t2);
							break;
						case 2:
							// Right ascension and declination compare by the numeric value of the
							// parsed HMS or DMS, not by string order.
							comparisonIndex = Double.valueOf(new HMS(t1).getVal()).compareTo(
									Double.valueOf(new HMS(t2).getVal()));
							break;
						case 3:
							comparisonIndex = Double.valueOf(new DMS(t1).getVal()).compareTo(
									Double.valueOf(new DMS(t2).getVal()));
							break;
						case 4:
						case 5:
						case 6:
							comparisonIndex = Double.valueOf(t1).compareTo(Double.valueOf(t2));
							break;
						case 7:
							comparisonIndex = Float.valueOf(t1).compareTo(Float.valueOf(t2));
							break;
						// Air mass is recomputed with the current time on every getColumnText
						// call, so the two rows are compared with values taken at slightly
						// different instants.
						case 12:
							comparisonIndex = Double.valueOf(t1).compareTo(Double.valueOf(t2));
							break;
						// Columns 8 to 11, 13 and 14 treat every pair as equal, so clicking their
						// headers changes the indicator but leaves rows in the order of the
						// targets list.
						default:
							comparisonIndex = 0;
						}
						if (logger.isTraceEnabled()){
							logger.trace("doCompare(Viewer, Object, Object) - end - return value="+comparisonIndex);
						}
						return comparisonIndex;
					}
				};
				// the first column ends up as the active ascending sort
				cSorter.setSorter(cSorter, TableColumnSorter.ASC);
			}
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			// Reports the selected row on every mouse release, including releases that do not
			// change the selection, so the same target can be sent more than once.
			table.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {
				}

				public void mouseUp(MouseEvent e) {
					if (logger.isTraceEnabled()){
						logger.trace("mouseUp(MouseEvent e="+e+") - start");
					}
					
					selectTarget();
					if (logger.isTraceEnabled()){
						logger.trace("mouseUp(MouseEvent) - end");
					}
				}

			});
			table.addKeyListener(new KeyListener() {
				public void keyReleased(KeyEvent e) {
					// Only the up and down arrows resend; other keys that move the selection, such
					// as Page Up or Home, do not.
					if ((e.keyCode == SWT.ARROW_UP) || (e.keyCode == SWT.ARROW_DOWN)) {
						selectTarget();
					}
				}

				public void keyPressed(KeyEvent e) {
				}
			});
			if (logger.isTraceEnabled()){
				logger.trace("createColumns(TableViewer, boolean) - end");
			}
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if (logger.isTraceEnabled()){
				logger.trace("getColumnImage(Object element="+element+", int columnIndex="+columnIndex+") - start");
			}
			
			if (logger.isTraceEnabled()){
				logger.trace("getColumnImage(Object, int) - end - return value="+null);
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (logger.isTraceEnabled()){
				logger.trace("getColumnText(Object element="+element+", int columnIndex="+columnIndex+") - start");
			}
			
			// One timestamp per call, shared by the tooltip and the computed value, so the tooltip
			// shows the time the cell was computed for.
			DateTime dt = new DateTime();
			ObserverTarget target = (ObserverTarget) element;
			// The column is used only to set the tooltip for columns 12 to 14.
			TableColumn column = viewer.getTable().getColumn(columnIndex);

			switch (columnIndex) {
			case 0:
				return Integer.toString(target.getId());
			case 1:
				return target.getName();
			case 2:
				return target.getRightAscension().toString();
			case 3:
				return target.getDeclination().toString();
			case 4:
				return Double.toString(target.getProperMotion().getEpoch());
			case 5:
				return Double.toString(target.getProperMotion().getRa());
			case 6:
				return Double.toString(target.getProperMotion().getDec());
			case 7:
				return Float.toString(target.getMagnitude());
			case 8:
				return Double.toString(target.getDiffTrack().getdRA());
			case 9:
				return Double.toString(target.getDiffTrack().getdDec());
			case 10:
				return Double.toString(target.getRotatorPA());
			case 11:
				return target.getRotatorFrame();
			case 12:
				// Each cell in the column overwrites the column tooltip, so after a redraw it
				// shows the time used for the last row labelled.
				column.setToolTipText(ApplicationConstants.TARGET_LIST_TIME_FORMATTER.print(dt));
				// Multiplying the HMS value by 15 converts hours to degrees, since 24 h × 15 =
				// 360°; for example, 2.5 h becomes 37.5°. Index 1 of the returned pair is the
				// elevation, which SkyCalc.getAirmass turns into air mass.
				return ApplicationConstants.angleFormatter.format(SkyCalc.getAirmass(AstronomicalUtilities
						.convertRaDecToAzElForDCT(target.getRightAscension().getVal() * 15, target.getDeclination()
								.getVal(), dt)[1]));
			case 13:
				column.setToolTipText(ApplicationConstants.TARGET_LIST_TIME_FORMATTER.print(dt));
				// Index 0 of the same conversion is the azimuth; column 14 takes index 1, the
				// elevation.
				return ApplicationConstants.angleFormatter.format(AstronomicalUtilities.convertRaDecToAzElForDCT(
						target.getRightAscension().getVal() * 15, target.getDeclination().getVal(), dt)[0]);
			case 14:
				column.setToolTipText(ApplicationConstants.TARGET_LIST_TIME_FORMATTER.print(dt));
				return ApplicationConstants.angleFormatter.format(AstronomicalUtilities.convertRaDecToAzElForDCT(
						target.getRightAscension().getVal() * 15, target.getDeclination().getVal(), dt)[1]);
			default:
				// Reached only for an index above 14, which the fifteen created columns never
				// pass.
				return "Error! This should not happen.";
			}
		}

		public Font getFont(Object element, int columnIndex) {
			if (logger.isTraceEnabled()){
				logger.trace("getFont(Object element="+element+", int columnIndex="+columnIndex+") - start");
			}
			
			// Every cell uses the JFace text font. The font registry owns that font, so it is not
			// disposed here.
			Font returnFont = JFaceResources.getFontRegistry().get("org.eclipse.jface.textfont");
			if (logger.isTraceEnabled()){
				logger.trace("getFont(Object, int) - end - return value="+returnFont);
			}
			return returnFont;
		}

		public Color getForeground(Object element, int columnIndex) {
			return null;
		}
		
		public Color getBackground(Object element, int columnIndex) {
			ObserverTarget target = (ObserverTarget) element;
			// Shades the id-0 row that readTargetList inserts at the top, setting it apart from
			// file targets, which are numbered from 1.
			if (target.getId() == 0) {
				return new Color(Display.getDefault(), ColorNames.GRAY80);
			}
			return null;
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		if (logger.isTraceEnabled()){
			logger.trace("createPartControl(Composite parent="+parent+") - start");
		}
		
		// MULTI allows several rows to be selected, but selectTarget sends only the one row that
		// getSelectionIndex reports.
		viewer = new TableViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.FULL_SELECTION);
		contentProvider = new TableContentProvider();
		contentProvider.getElements(viewer);
		viewer.setContentProvider(contentProvider);

		// Make columns editable
		// Enable cell editors
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(viewer) {
			// activate the editor only for these event types
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Single clicks and key presses never open an editor here; only tab traversal, a
				// double click on a selected cell or a programmatic request do.
				return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
			}
		};

		// editor feature flags
		int feature = ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
				| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION;
		// Installs the editor with the activation strategy and the tabbing flags; tabbing moves
		// between editable cells and on to neighbouring rows.
		TableViewerEditor.create(viewer, actSupport, feature);
		labelProvider = new TableLabelProvider();
		// Columns must exist before setInput, because getColumnText looks up the table column by
		// index for every cell it labels.
		labelProvider.createColumns(viewer, false);
		viewer.setLabelProvider(labelProvider);

		// The input object only starts the content fetch. getElements ignores it and returns
		// targets, which stays empty until setInfile loads a file.
		viewer.setInput(getViewSite());
		if (logger.isTraceEnabled()){
			logger.trace("createPartControl(Composite) - end");
		}
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		if (logger.isTraceEnabled()){
			logger.trace("setFocus() - start");
		}
		
		viewer.getControl().setFocus();
		if (logger.isTraceEnabled()){
			logger.trace("setFocus() - end");
		}
	}

	/**
	 * Public method to set the part name for this view.
	 */
	public void setPartName(String name) {
		if (logger.isTraceEnabled()){
			logger.trace("setPartName(String name="+name+") - start");
		}
		
		super.setPartName(name);
		if (logger.isTraceEnabled()){
			logger.trace("setPartName(String) - end");
		}
	}

	/**
	 * Rebuilds a new ObserverTarget from the text of the selected row's cells, not from the model
	 * object behind the row, and sends its XML to the internal queue; with no selection nothing is
	 * sent. Columns 0 to 11 are parsed back, so the formats getColumnText writes must stay
	 * readable by the Integer, HMS, DMS, Double and Float parsers. The computed columns 12 to 14
	 * are not sent.
	 */
	private void selectTarget() {
		if (logger.isTraceEnabled()){
			logger.trace("selectTarget() - start");
		}
		
		ObserverTarget target = new ObserverTarget();
		int index = table.getSelectionIndex();
		if (index != -1) {
			TableItem item = table.getItem(index);
			// Cell indices follow creation order, so moving columns in the header does not change
			// which text is read here.
			target.setId(Integer.parseInt(item.getText(0)));
			target.setName(item.getText(1));
			target.setRightAscension(new HMS(item.getText(2)));
			target.setDeclination(new DMS(item.getText(3)));
			target.setProperMotion(new ProperMotion(Double.parseDouble(item.getText(4)), Double.parseDouble(item
					.getText(5)), Double.parseDouble(item.getText(6))));
			target.setMagnitude(Float.parseFloat(item.getText(7)));
			target.setDiffTrack(new DiffTrack(Double.parseDouble(item.getText(8)), Double.parseDouble(item.getText(9))));
			target.setRotatorPA(Double.parseDouble(item.getText(10)));
			target.setRotatorFrame(item.getText(11));
			try {
				// A failure to send is logged, and the selection is still written to the info log.
				Messenger.sendInternalMessage("internalObserverTargetQueue", target.toXml());
			} catch (Exception e) {
				logger.error("selectTarget()", e);
			}
			if (logger.isInfoEnabled()){
				logger.info("Target Selected (index=" + index + "): " + target.getNameAndCoordinates());
			}
		}
		if (logger.isTraceEnabled()){
			logger.trace("selectTarget() - end");
		}
	}

	/**
	 * The first line decides the format. A line starting with # is a header of option flags and
	 * switches to the metadata parser; otherwise every line, including the first, is a
	 * fixed-format target line. Accepted targets get ids 1, 2, 3 and so on in file order; blank
	 * and rejected lines use no id.
	 */
	private void readTargetList(String infile) {
		if (logger.isTraceEnabled()){
			logger.trace("readTargetList() - start");
		}
		if (logger.isInfoEnabled()){
			logger.info("readTargetList(String infile="+infile+") - start");
		}

		BufferedReader in;
		int id;
		try {
			in = new BufferedReader(new FileReader(infile));
	
			id = 1;
			ObserverTarget tg;
			String line = in.readLine();
			if (line.startsWith("#")) {
				// The # is stripped before the flags are parsed; the line after the header is read
				// and discarded.
				optionsMap = HelperUtilities.parseMetaDataForInputFile(line.substring(1), InputFileParseOptions.Target);
				// Read the next line and skip it as it specifies the columns name
				line = in.readLine();
				// Reading stops at end of file or as soon as a parser sets abort; blank or
				// whitespace-only lines are skipped.
				while (((line = in.readLine()) != null) && (!abort)) {
					if (line.trim().length() > 0) {
						tg = processTargetListWithMetaData(line);
						if (tg != null) {
							tg.setId(id++);
							targets.add(tg);
						}
					}
				}
			} else {
				// The first line was already read to test for the header, so it is parsed here
				// before the loop reads the rest.
				if (line.trim().length() > 0) {
					tg = processTargetList(line);
					if (tg != null) {
						tg.setId(id++);
						targets.add(tg);
					}
				}
				while (((line = in.readLine()) != null) && (!abort)) {
					if (line.trim().length() > 0) {
						tg = processTargetList(line);
						if (tg != null) {
							tg.setId(id++);
							targets.add(tg);
						}
					}
				}
				// Headerless files get fixed flags only after every line is read, since only then
				// is oldStyleInputExtended known. epoch is false in both strings, so the Epoch
				// column is hidden for these files even though each line supplies an epoch.
				String metaData = "title=true ra=true dec=true epoch=false muRA=true muDec=true magnitude=true dRA=false dDec=false rotatorPA=false rotatorFrame=false";
				if (oldStyleInputExtended) {
					metaData = "title=true ra=true dec=true epoch=false muRA=true muDec=true magnitude=true dRA=true dDec=true rotatorPA=false rotatorFrame=false";
				}
				optionsMap = HelperUtilities.parseMetaDataForInputFile(metaData, InputFileParseOptions.Target);
			}
	
			// Example: a header with dRA=false gives false for the dRA column's key, so that
			// column gets width 0. Keys absent from the map leave the column's width unchanged.
			for (int i = 0; i < viewer.getTable().getColumnCount(); i++) {
				String key = (String) viewer.getTable().getColumn(i).getData("name");
				if ((optionsMap.get(key) != null) && (!optionsMap.get(key).booleanValue())) {
					viewer.getTable().getColumn(i).setWidth(0);
				}
			}
			// After reading, a target named Test with id 0 is inserted at index 0, after the
			// column hiding; getBackground shades it gray.
			tg = new ObserverTarget();
			tg.setName("Test");
			tg.setId(0);
			targets.add(0, tg);
			in.close();
		} catch (IOException ioe) {
			logger.error("readTargetList()", ioe);
		}
		// On abort the view is disposed rather than refreshed; the parser has already asked the
		// page to hide it.
		if (abort) {
			dispose();
		} else {
			viewer.refresh();
		}
		if (logger.isTraceEnabled()){
			logger.trace("readTargetList() - end");
		}
	}

	/**
	 * Parses one headerless line, split on spaces outside double quotes so a quoted name may
	 * contain spaces. It accepts exactly 11 or 13 fields with a non-empty first field: name, RA
	 * hours minutes seconds, Dec degrees minutes seconds, epoch, proper motion in RA and Dec, and
	 * magnitude; 13 fields add dRA and dDec. It returns null for a rejected line, which the caller
	 * skips without using an id.
	 */
	private ObserverTarget processTargetList(String inline) {
		if (logger.isTraceEnabled()){
			logger.trace("processTargetList(String inline="+inline+") - start");
		}
		
		ObserverTarget tg = new ObserverTarget();
		List<String> fields = edu.welrivex.lig.common.utils.HelperUtilities
				.splitStringBySpaceNotSurroundedByDoubleQuotes(inline);
		if (((fields.size() == 11) || (fields.size() == 13)) && (fields.get(0).trim().length() != 0)) {
			try {
				tg.setName(fields.get(0));
				// Example: fields "18", "36" and "56.3" are joined as 18:36:56.3 for the HMS
				// parser; declination is joined the same way.
				tg.setRightAscension(new HMS(fields.get(1) + ":" + fields.get(2) + ":" + fields.get(3)));
				tg.setDeclination(new DMS(fields.get(4) + ":" + fields.get(5) + ":" + fields.get(6)));
				tg.getProperMotion().setEpoch(Double.parseDouble(fields.get(7)));
				tg.getProperMotion().setRa(Double.parseDouble(fields.get(8)));
				tg.getProperMotion().setDec(Double.parseDouble(fields.get(9)));
				tg.setMagnitude(Float.parseFloat(fields.get(10)));
				if (fields.size() == 13) {
					tg.getDiffTrack().setdRA(Double.parseDouble(fields.get(11)));
					tg.getDiffTrack().setdDec(Double.parseDouble(fields.get(12)));
					oldStyleInputExtended = true;
				}
			} catch (Exception e) {
				// Any parse failure shows an error dialog, sets abort and hides the view, so no
				// further lines are read.
				logger.error("processTargetList(String)", e);
				StringBuilder sb = new StringBuilder();
				sb.append("An Exception has been thrown while procssing the input file:");
				sb.append(ApplicationConstants.CR);
				sb.append(e.toString()).append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				sb.append("Input Line Causing the Problem:").append(ApplicationConstants.CR);
				sb.append(inline).append(ApplicationConstants.CR);
				sb.append("Aborting...").append(ApplicationConstants.CR);
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Input Error",
						sb.toString());
				abort = true;
				getSite().getPage().hideView(this);
				return null;
			}
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("Input line does not conform to the expected format.");
			sb.append(ApplicationConstants.CR);
			sb.append("Expected Format:").append(ApplicationConstants.CR);
			sb.append("\"NAME\" hh mm ss.s +/-dd mm ss.s epoch PM(RA) PM(Dec) mag [diffRA diffDec]").append(
					ApplicationConstants.CR);
			sb.append("Input Line:").append(ApplicationConstants.CR);
			sb.append(inline).append(ApplicationConstants.CR).append(ApplicationConstants.CR);
			sb.append("Click \"OK\" to proceed with processing the rest of the input file.").append(
					ApplicationConstants.CR);
			sb.append("Click \"Cancel\" to abort.").append(ApplicationConstants.CR);

			// OK returns null, so the line is skipped and reading continues; Cancel also sets
			// abort and hides the view.
			boolean result = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Input Error", sb.toString());
			if (result) {
				return null;
			} else {
				abort = true;
				getSite().getPage().hideView(this);
				return null;
			}
		}
		if (logger.isTraceEnabled()){
			logger.trace("processTargetList(String) - end - return value="+tg);
		}
		return tg;
	}

	/**
	 * Parses one line of a file that has a header. The line must have exactly as many fields as
	 * the header marks true, and fields are consumed in the fixed key order below, whatever order
	 * the header lists them in. It returns null when the line is skipped or reading is aborted.
	 */
	private ObserverTarget processTargetListWithMetaData(String inputLine) {
		if (logger.isTraceEnabled()){
			logger.trace("processTargetList(String inputLine="+inputLine+") - start");
		}
		
		ObserverTarget tg = new ObserverTarget();
		try {
			int numOptionalFields = 0;
			// Example: a header marking title, ra, dec and magnitude true and the rest false gives
			// 4, so a line such as "Star A" 00:42:44 +41:16:09 3.4 passes the count.
			for(Boolean value: optionsMap.values()) {
				if(value) {
					numOptionalFields++;
				}
			}
			List<String> fields = edu.welrivex.lig.common.utils.HelperUtilities
					.splitStringBySpaceNotSurroundedByDoubleQuotes(inputLine);
	
			if (fields.size() != numOptionalFields) {
					StringBuilder sb = new StringBuilder();
					sb.append("Input line does not conform to the expected format.");
					sb.append(ApplicationConstants.CR);
					sb.append("Expected Format:").append(ApplicationConstants.CR);
					sb.append(
							"\"NAME\" hh:mm:ss.s +/-dd:mm:ss.s [PM(RA) PM(Dec) mag diffRA diffDec rotatorPA rotatorFrame]")
							.append(ApplicationConstants.CR);
					sb.append("Some items can be optional but not all combinations are valid").append(ApplicationConstants.CR);
					sb.append("please consult the documentation for more information.")
							.append(ApplicationConstants.CR);
					sb.append("Expected parameters based on the header meta data:").append(ApplicationConstants.CR);
					for(String key: optionsMap.keySet()) {
						if(optionsMap.get(key).booleanValue()) {
							sb.append("  ").append(key);
						}
					}
					sb.append(ApplicationConstants.CR).append(ApplicationConstants.CR);
					sb.append("Input Line Causing the Problem:").append(ApplicationConstants.CR);
					sb.append(inputLine).append(ApplicationConstants.CR);
					sb.append(ApplicationConstants.CR);
					sb.append("Click \"OK\" to continue with processing the rest of the input file.").append(
							ApplicationConstants.CR);
					sb.append("Click \"Cancel\" to abort.").append(ApplicationConstants.CR);
					
					boolean result = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell(), "Input Error", sb.toString());
					if (result) {
						return null;
					} else {
						abort = true;
						getSite().getPage().hideView(this);
						return null;
					}
			} else {
				String title = null;
				HMS ra = null;
				DMS dec = null;
				// Defaults for fields the header leaves out: zero proper motion, magnitude,
				// tracking rates and rotator angle, epoch 2000.0 and the Target rotator frame.
				Double muRA = 0.0, muDec = 0.0;
				Double epoch = 2000.0;
				Float magnitude = 0.0f;
				Double dRA = 0.0, dDec = 0.0;
				Double rotatorPA = 0.0;
				String rotatorFrame = RotatorFrameValues.Target.toString();
				int fieldNum = 0;
	
				// Each flag is looked up by name, so a key missing from the map throws and ends in
				// the exception handler below. With title, ra, dec and magnitude set, field 3 is
				// read as the magnitude.
				if (optionsMap.get("title").booleanValue()) {
					title = fields.get(fieldNum++);
				}
				if (optionsMap.get("ra").booleanValue()) {
					ra = new HMS(fields.get(fieldNum++));
				}
				if (optionsMap.get("dec").booleanValue()) {
					dec = new DMS(fields.get(fieldNum++));
				}
				if (optionsMap.get("epoch").booleanValue()) {
					epoch = Double.valueOf(fields.get(fieldNum++));
				}
				if (optionsMap.get("muRA").booleanValue()) {
					muRA = Double.valueOf(fields.get(fieldNum++));
				}
				if (optionsMap.get("muDec").booleanValue()) {
					muDec = Double.valueOf(fields.get(fieldNum++));
				}
				if (optionsMap.get("magnitude").booleanValue()) {
					magnitude = Float.valueOf(fields.get(fieldNum++));
				}
				if (optionsMap.get("dRA").booleanValue()) {
					dRA = Double.valueOf(fields.get(fieldNum++));
				}
				if (optionsMap.get("dDec").booleanValue()) {
					dDec = Double.valueOf(fields.get(fieldNum++));
				}
				if (optionsMap.get("rotatorPA").booleanValue()) {
					rotatorPA = Double.valueOf(fields.get(fieldNum++));
				}
				if (optionsMap.get("rotatorFrame").booleanValue()) {
					rotatorFrame = fields.get(fieldNum++);
				}
	
				// Title, right ascension and declination are required even if the header marks
				// them false, so a header without them makes every line fail here.
				if ((title == null) || (ra == null) || (dec == null) || (title.trim().length() == 0)) {
					StringBuilder sb = new StringBuilder();
					sb.append("Input line does not conform to the expected format.");
					sb.append(ApplicationConstants.CR);
					sb.append("Title, Right Ascension, and Declination are required fields and").append(
							ApplicationConstants.CR);
					sb.append("they cannot be null or blank spaces.").append(ApplicationConstants.CR);
					sb.append("please consult the documentation for more information.").append(
							ApplicationConstants.CR);
					sb.append(ApplicationConstants.CR);
					sb.append("Input Line Causing the Problem:").append(ApplicationConstants.CR);
					sb.append(inputLine).append(ApplicationConstants.CR);
					sb.append(ApplicationConstants.CR);
					sb.append("Click \"OK\" to continue with processing the rest of the input file.").append(
							ApplicationConstants.CR);
					sb.append("Click \"Cancel\" to abort.").append(ApplicationConstants.CR);
					boolean result = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell(), "Input Error", sb.toString());
					if (result) {
						return null;
					} else {
						abort = true;
						getSite().getPage().hideView(this);
						return null;
					}
				} else {
					tg.setName(title);
					tg.setRightAscension(ra);
					tg.setDeclination(dec);
					tg.getProperMotion().setEpoch(epoch);
					tg.getProperMotion().setRa(muRA);
					tg.getProperMotion().setDec(muDec);
					tg.setMagnitude(magnitude);
					tg.getDiffTrack().setdRA(dRA);
					tg.getDiffTrack().setdDec(dDec);
					tg.setRotatorPA(rotatorPA);
					tg.setRotatorFrame(rotatorFrame);
				}
			}
		} catch (Exception e) {
			// Any exception, such as an unreadable number or coordinate, ends the whole read: it
			// shows an error dialog, sets abort and hides the view.
			logger.error("handleEvent(Event)", e);
			StringBuilder sb = new StringBuilder();
			sb.append("An Exception has been thrown while procssing the input file:");
			sb.append(ApplicationConstants.CR);
			sb.append(e.toString()).append(ApplicationConstants.CR).append(ApplicationConstants.CR);
			sb.append("Input Line Causing the Problem:").append(ApplicationConstants.CR);
			sb.append(inputLine).append(ApplicationConstants.CR);
			sb.append("Aborting...").append(ApplicationConstants.CR);
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Input Error",
					sb.toString());
			abort = true;
			getSite().getPage().hideView(this);
			return null;
		}
		if (logger.isTraceEnabled()){
			logger.trace("processTargetList(String) - end - return value="+tg);
		}
		return tg;
	}

	/**
	 * Loads the file through the workbench progress service's runInUI, which runs readTargetList
	 * on the UI thread, where its dialogs and table updates must happen; the progress monitor is
	 * not used. Targets are appended to any already in the list, and each load adds another id-0
	 * row.
	 */
	public void setInfile(String filename) {
		if (logger.isTraceEnabled()){
			logger.trace("setInfile(String infile="+filename+") - start");
		}
		
		final String infile = filename;
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		try {
			progressService.runInUI(progressService, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					readTargetList(infile);
				}
			}, null);
		} catch (InvocationTargetException e) {
			// Errors raised while running readTargetList are only logged; the view keeps whatever
			// was loaded before the failure.
			logger.error("setInfile(String)", e);
		} catch (InterruptedException e) {
			logger.error("setInfile(String)", e);
		}
		if (logger.isTraceEnabled()){
			logger.trace("setInfile(String) - end");
		}
	}

}
