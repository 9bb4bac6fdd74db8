/*
 * An Eclipse view that shows a table of observing targets read from a target-list file, with one
 * row per target and fifteen columns. The four parallel arrays (titles, tooltips, option keys,
 * widths) are indexed by column number, and every switch below uses those same indices. setInfile
 * runs process on the UI thread; process fills the shared targets list, hides the view when
 * nothing was read, and hides deselected columns. The inner providers render, edit and sort rows
 * from that list. Selecting a row by click or arrow key rebuilds a target from the row's cell text
 * and sends it as XML to an internal message queue.
 */
package edu.welrivex.loui.common.dct.views;

import edu.welrivex.lig.common.dct.model.DiffTrack;
import edu.welrivex.lig.common.dct.model.ProperMotion;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.AstronomicalUtilities;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.ColorNames;
import edu.welrivex.loui.common.dct.model.InputFileParseOptions;
import edu.welrivex.loui.common.dct.model.ObserverTarget;
import edu.welrivex.loui.common.dct.model.TargetPatternListInput;
import edu.welrivex.loui.common.dct.utils.HelperUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import jsky.coords.DMS;
import jsky.coords.HMS;
import jsky.util.SkyCalc;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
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

public class ObserverTargetListView extends ViewPart {

    /**
     * One logger is shared by the view and its outer-level methods; the inner classes keep their
     * own loggers.
     */
    private static final Logger logger = Logger
            .getLogger(ObserverTargetListView.class);

    public static final String ID = "edu.welrivex.loui.common.views.ObserverTargetList";

    /**
     * The viewer and content provider are created in createPartControl. The table is assigned in
     * TableLabelProvider.createColumns, so selectTarget relies on createColumns having run first.
     */
    private IStructuredContentProvider contentProvider;
    private TableLabelProvider labelProvider;
    private TableViewer viewer;
    private Table table;

    // TableViewColumn titles
    private String[] titles = { "ID", "Name", "Right Ascension", "Declination",
	    "Epoch", "μα*cos(δ)", "μδ", "Magnitude", "dRA", "dDEC",
	    "rotator PA", "rotator Frame", "Air Mass", "Azimuth", "Elevation" };

    // TableViewColumn Tooltips
    private String[] tooltips = { "", "", "", "", "", "mas/yr", "mas/yr", "",
	    "arcseconds/hour", "arcseconds/hour", "degrees", "Target or Fixed",
	    "", "", "" };

    // Mapping to the option keys of the input file.
    private String[] metaDataKey = { "", "title", "ra", "dec", "epoch",
	    "muRA", "muDec", "magnitude", "dRA", "dDec", "rotatorPA",
	    "rotatorFrame", "", "", "" };

    /**
     * Initial column widths in pixels, one per title. process can later set a width to 0 to hide a
     * column without removing it, which keeps column indices stable.
     */
    private int[] bounds = { 50, 150, 100, 100, 75, 75, 75, 75, 75, 75, 75, 80,
	    75, 75, 75 };

    /**
     * process replaces this list wholesale. The content provider reads the field on every call, so
     * a replaced list is picked up on the next refresh.
     */
    private List<ObserverTarget> targets = new ArrayList<ObserverTarget>();

    /**
     * This sorts the columns by natural order or based on the data shown in
     * the column.
     */
    abstract static class TableColumnSorter extends ViewerComparator {
	/**
	 * The sort state cycles ASC, then DESC, then NONE on repeated clicks of the same header. A
	 * click on a header whose sorter is not the viewer's current comparator always starts at ASC.
	 */
	private static final Logger logger = Logger
		.getLogger(TableColumnSorter.class);

	/**
	 * Set the direction of the sort to Ascending
	 */
	public static final int ASC = 1;

	/**
	 * TableViewColumn hasn't been sorted
	 */
	public static final int NONE = 0;

	/**
	 * Set the direction of the sort to Descending
	 */
	public static final int DESC = -1;

	/**
	 * record which direction the table is currently sorted.
	 */
	private int direction = 0;

	/**
	 * The TableColumn being sorted.
	 */
	private TableColumn column;

	/**
	 * The TableViewer to be sorted.
	 */
	private TableViewer viewer;

	/**
	 * @param viewer
	 * @param column
	 */
	public TableColumnSorter(final TableViewer viewer, final TableColumn column) {
	    if (logger.isTraceEnabled()) {
		logger.trace("TableColumnSorter(TableViewer viewer="
			+ viewer + ", TableColumn column=" + column
			+ ") - start");
	    }

	    // These are stored before the listener is added because the listener and setSorter use
	    // them to reach the viewer and the parent table.
	    this.column = column;
	    this.viewer = viewer;

	    this.column.addSelectionListener(new SelectionAdapter() {

		@Override
		public void widgetSelected(final SelectionEvent e) {
		    if (logger.isTraceEnabled()) {
			logger.trace("widgetSelected(SelectionEvent e=" + e
				+ ") - start");
		    }

		    // There are three cases. With no comparator, or another column's comparator, the click
		    // sorts ascending. With this sorter active, ASC moves to DESC and DESC moves to NONE.
		    // A NONE state never reaches the inner branch, because NONE removes the comparator.
		    if (TableColumnSorter.this.viewer.getComparator() != null) {

			if (TableColumnSorter.this.viewer.getComparator() == TableColumnSorter.this) {
			    final int tdirection = TableColumnSorter.this.direction;
			    if (tdirection == ASC) {
				TableColumnSorter.this.setSorter(
					TableColumnSorter.this, DESC);
			    } else if (tdirection == DESC) {
				TableColumnSorter.this.setSorter(
					TableColumnSorter.this, NONE);
			    }
			} else {
			    TableColumnSorter.this.setSorter(
				    TableColumnSorter.this, ASC);
			}
		    } else {
			TableColumnSorter.this.setSorter(TableColumnSorter.this,
				ASC);
		    }

		    if (logger.isTraceEnabled()) {
			logger.trace("widgetSelected(SelectionEvent) - end");
		    }
		}
	    });

	    if (logger.isTraceEnabled()) {
		logger.trace("TableColumnSorter(TableViewer, TableColumn) - end");
	    }
	}

	/**
	 * Keeps up with what direction the column is sorting and if it hasn't
	 * been done yet then sort and set direction
	 * 
	 * @param sorter
	 * @param direction2
	 */
	public void setSorter(final TableColumnSorter sorter,
		final int direction2) {
	    if (logger.isTraceEnabled()) {
		logger.trace("setSorter(TableColumnSorter sorter=" + sorter
			+ ", int direction=" + direction2 + ") - start");
	    }

	    // NONE clears the header indicator and the comparator, which restores list order.
	    // direction is not reset, but the next click takes the null-comparator branch and sets
	    // ASC.
	    if (direction2 == NONE) {
		this.column.getParent().setSortColumn(null);
		this.column.getParent().setSortDirection(SWT.NONE);
		this.viewer.setComparator(null);
	    } else {
		this.column.getParent().setSortColumn(this.column);

		// direction is written on the sorter passed in, not on this. Every call in this file
		// passes the same object as the receiver, so the two coincide.
		sorter.direction = direction2;
		if (direction2 == ASC) {
		    // Ascending shows SWT.DOWN and descending shows SWT.UP as the header arrow.
		    this.column.getParent().setSortDirection(SWT.DOWN);
		} else {
		    this.column.getParent().setSortDirection(SWT.UP);
		}
		// setComparator refreshes only when the comparator actually changes. When the same sorter
		// only flips direction in place, an explicit refresh is needed to re-sort the rows.
		if (this.viewer.getComparator() == sorter) {
		    this.viewer.refresh();
		} else {
		    this.viewer.setComparator(sorter);
		}
	    }

	    if (logger.isTraceEnabled()) {
		logger.trace("setSorter(TableColumnSorter, int) - end");
	    }
	}

	@Override
	public int compare(final Viewer viewer, final Object e1, final Object e2) {
	    if (logger.isTraceEnabled()) {
		logger.trace("compare(Viewer viewer=" + viewer + ", Object e1="
			+ e1 + ", Object e2=" + e2 + ") - start");
	    }

	    // direction scales the column comparison. For example, if doCompare returns -1 for IDs 2
	    // and 5, ASC keeps -1 (2 first), while DESC gives 1 (5 first).
	    final int returnint = this.direction * this.doCompare(viewer, e1, e2);
	    if (logger.isTraceEnabled()) {
		logger.trace("compare(Viewer, Object, Object) - end - return value="
			+ returnint);
	    }
	    return returnint;
	}

	/**
	 * individual columns should implement this method to compare the order
	 * of the 2 elements
	 * 
	 * @param viewer
	 * @param e1
	 * @param e2
	 * @return comparison value
	 */
	protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
    }

    /**
     * The input element is ignored. Rows always come from a fresh array copy of the view's current
     * targets list.
     */
    class TableContentProvider implements IStructuredContentProvider {

	private final Logger logger = Logger
		.getLogger(TableContentProvider.class);

	@Override
	public Object[] getElements(final Object inputElement) {
	    if (logger.isTraceEnabled()) {
		logger.trace("getElements(Object inputElement=" + inputElement
			+ ") - start");
	    }

	    final Object[] returnObjectArray = ObserverTargetListView.this.targets
		    .toArray();
	    if (logger.isTraceEnabled()) {
		logger.trace("getElements(Object) - end - return value="
			+ returnObjectArray);
	    }
	    return returnObjectArray;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput,
		final Object newInput) {
	}
    }

    protected abstract class AbstractEditingSupport extends EditingSupport {
	private TextCellEditor editor;

	/**
	 * @param viewer
	 */
	public AbstractEditingSupport(final TableViewer viewer) {
	    super(viewer);
	    // One text editor is made per column and reused for every row in it. The editor holds raw
	    // text, so each subclass converts between text and the model type.
	    this.editor = new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(final Object element) {
	    // Every row is editable, including the inserted test row. Columns without an editing
	    // support (0 and 12 to 14) stay read-only.
	    return true;
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
	    return this.editor;
	}

	@Override
	protected void setValue(final Object element, final Object value) {
	    // The model is changed first, and then the row is repainted from it. Text that fails to
	    // parse (for example "abc" in a numeric column) throws out of doSetValue before the update
	    // runs.
	    this.doSetValue(element, value);
	    this.getViewer().update(element, null);
	}

	protected abstract void doSetValue(Object element, Object value);
    }

    class TableLabelProvider extends LabelProvider implements
	    ITableLabelProvider, ITableFontProvider, ITableColorProvider {

	private final Logger logger = Logger
		.getLogger(TableLabelProvider.class);

	/**
	 * Created lazily the first time a test row is painted, and released in dispose.
	 */
	private Color testRowColor;

	/**
	 * Builds all columns, their editors and sorters, and the mouse and key listeners. It must run
	 * before the viewer's label provider is used, because sorting and cell text depend on these
	 * column indices.
	 */
	public void createColumns(final TableViewer viewer, boolean info) {
	    if (logger.isTraceEnabled()) {
		logger.trace("createColumns(TableViewer viewer=" + viewer
			+ ", boolean info=" + info + ") - start");
	    }

	    // This shared table field is what selectTarget reads the selected row from.
	    ObserverTargetListView.this.table = viewer.getTable();

	    /*
	     * Remove any existing columns
	     */
	    while (ObserverTargetListView.this.table.getColumnCount() > 0) {
	         ObserverTargetListView.this.table.getColumn(0).dispose();
	    }
	
	    // Columns are rebuilt from scratch: the loop above keeps disposing index 0 until none
	    // remain, so the new columns get indices 0 to 14, matching the array order.
	    for (int i = 0; i < ObserverTargetListView.this.titles.length; i++) {
		final TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(ObserverTargetListView.this.titles[i]);
		column.getColumn().setToolTipText(
			ObserverTargetListView.this.tooltips[i]);
		column.getColumn().setWidth(ObserverTargetListView.this.bounds[i]);
		// The input-file option key is kept on the column. process reads it to decide whether to
		// hide the column.
		column.getColumn().setData("name",
			ObserverTargetListView.this.metaDataKey[i]);
		column.getColumn().setResizable(true);
		// Moving a column changes only its on-screen order. Indices used by getText, getColumnText
		// and the sorters stay the creation indices.
		column.getColumn().setMoveable(true);

		switch (i) {

		case 1:
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return ((ObserverTarget) element).getName();
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element).setName(value.toString());
			}
		    });
		    break;
		case 2:
		    // Right ascension is edited as text and parsed back through HMS, so the accepted input
		    // is whatever the HMS string constructor accepts.
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return ((ObserverTarget) element).getRightAscension()
				    .toString();
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .setRightAscension(new HMS(value.toString()));
			}
		    });
		    break;
		case 3:
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return ((ObserverTarget) element).getDeclination()
				    .toString();
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .setDeclination(new DMS(value.toString()));
			}
		    });
		    break;
		case 4:
		    // Columns 4 to 6 edit fields of the ProperMotion object in place. That object must
		    // already exist on the target, or the getter chain fails.
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return Double.toString(((ObserverTarget) element)
				    .getProperMotion().getEpoch());
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .getProperMotion().setEpoch(
					    Double.parseDouble(value.toString()));
			}
		    });
		    break;
		case 5:
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return Double.toString(((ObserverTarget) element)
				    .getProperMotion().getRa());
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .getProperMotion().setRa(
					    Double.parseDouble(value.toString()));
			}
		    });
		    break;
		case 6:
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return Double.toString(((ObserverTarget) element)
				    .getProperMotion().getDec());
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .getProperMotion().setDec(
					    Double.parseDouble(value.toString()));
			}
		    });
		    break;
		case 7:
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return Float.toString(((ObserverTarget) element)
				    .getMagnitude());
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .setMagnitude(Float.parseFloat(value
					    .toString()));
			}
		    });
		    break;
		case 8:
		    // Columns 8 and 9 edit the DiffTrack held by the target in place, in the same way as
		    // the proper-motion columns.
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return Double.toString(((ObserverTarget) element)
				    .getDiffTrack().getdRA());
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .getDiffTrack().setdRA(
					    Double.parseDouble(value.toString()));
			}
		    });
		    break;
		case 9:
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return Double.toString(((ObserverTarget) element)
				    .getDiffTrack().getdDec());
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .getDiffTrack().setdDec(
					    Double.parseDouble(value.toString()));
			}
		    });
		    break;
		case 10:
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return Double.toString(((ObserverTarget) element)
				    .getRotatorPA());
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .setRotatorPA(Double.parseDouble(value
					    .toString()));
			}
		    });
		    break;
		case 11:
		    column.setEditingSupport(new AbstractEditingSupport(viewer) {
			@Override
			protected Object getValue(final Object element) {
			    return ((ObserverTarget) element)
				    .getRotatorFrame();
			}

			@Override
			protected void doSetValue(final Object element,
				final Object value) {
			    ((ObserverTarget) element)
				    .setRotatorFrame(value.toString());
			}
		    });
		    break;
		}
	    }

	    // Sorters are attached from the last column to the first, so the
	    // first column ends up as the active sort.
	    for (int i1 = ObserverTargetListView.this.titles.length; i1 > 0; i1--) {
		// A final copy of the index is needed so each anonymous sorter captures its own column
		// number.
		final int colIdx = i1 - 1;
		final TableColumn colSortable = viewer.getTable().getColumn(colIdx);
		final TableColumnSorter cSorter = new TableColumnSorter(viewer,
			colSortable) {
		    @Override
		    protected int doCompare(final Viewer v, final Object e1,
			    final Object e2) {

			if (TableLabelProvider.this.logger.isTraceEnabled()) {
			    TableLabelProvider.this.logger
				    .trace("doCompare(Viewer v=" + v
					    + ", Object e1=" + e1
					    + ", Object e2=" + e2
					    + ") - start");
			}

			int comparisonIndex = 0;

			// The comparison works on the displayed text from the label provider, not on model
			// fields, so each case parses the text back into a number before comparing.
			final ITableLabelProvider lp = (ITableLabelProvider) viewer
				.getLabelProvider();

			final String t1 = lp.getColumnText(e1, colIdx);
			final String t2 = lp.getColumnText(e2, colIdx);

			switch (colIdx) {

			case 0:
			    // IDs are compared numerically: "10" sorts after "9", which a string comparison
			    // would reverse.
			    comparisonIndex = Integer.valueOf(t1).compareTo(Integer.valueOf(t2));
			    break;
			case 1:
			    comparisonIndex = t1.compareTo(t2);

			    break;
			case 2:
			    // Angles are parsed back into their numeric values, so "2:05:00" and "10:00:00"
			    // order by value rather than by characters.
			    comparisonIndex = Double.valueOf(new HMS(t1).getVal()).
					    compareTo(Double.valueOf(new HMS(t2).getVal()));
			    break;
			case 3:
			       comparisonIndex = Double.valueOf(new DMS(t1).getVal()).
				    compareTo(Double.valueOf(new DMS(t2).getVal()));
			    break;
			case 7:
			    comparisonIndex = Float.valueOf(t1).compareTo(Float.valueOf(t2));
			    break;
			case 4:
			case 5:
			case 6:			
			case 12:
			    comparisonIndex = Double.valueOf(t1).compareTo( Double.valueOf(t2));
			    break;
			// Columns 8 to 11, 13 and 14 have no case here and return 0, so clicking those headers
			// makes all rows compare equal.
			default:
			    break;
			}

			if (TableLabelProvider.this.logger.isTraceEnabled()) {
			    TableLabelProvider.this.logger
				    .trace("doCompare(Viewer, Object, Object) - end - return value="
					    + comparisonIndex);
			}
			return comparisonIndex;
		    }
		};
		// Each call installs this sorter as the viewer's only comparator, replacing the previous
		// one. Because the loop runs downward, the column 0 sorter installed last is the one that
		// stays active.
		cSorter.setSorter(cSorter, ObserverTargetListView.TableColumnSorter.ASC);
	    }

	    ObserverTargetListView.this.table.setHeaderVisible(true);
	    ObserverTargetListView.this.table.setLinesVisible(true);

	    // Selection is published on mouse release, after SWT has updated the selection index.
	    ObserverTargetListView.this.table.addMouseListener(new MouseListener() {

		@Override
		public void mouseDoubleClick(final MouseEvent e) {
		}

		@Override
		public void mouseDown(final MouseEvent e) {
		}

		@Override
		public void mouseUp(final MouseEvent e) {
		    if (TableLabelProvider.this.logger.isTraceEnabled()) {
			TableLabelProvider.this.logger
				.trace("mouseUp(MouseEvent e=" + e + ") - start");
		    }

		    ObserverTargetListView.this.selectTarget();

		    if (TableLabelProvider.this.logger.isTraceEnabled()) {
			TableLabelProvider.this.logger.trace("mouseUp(MouseEvent) - end");
		    }
		}

	    });

	    ObserverTargetListView.this.table.addKeyListener(new KeyListener() {

		@Override
		public void keyReleased(final KeyEvent e) {
		    // Only up and down arrow releases republish the selection. Other keys, such as Page
		    // Down, move the selection without sending a target.
		    if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
			ObserverTargetListView.this.selectTarget();
		    }
		}

		@Override
		public void keyPressed(final KeyEvent e) {
		}

	    });

	    if (this.logger.isTraceEnabled()) {
		this.logger.trace("createColumns(TableViewer, boolean) - end");
	    }
	}

	@Override
	public Image getColumnImage(final Object element, final int columnIndex) {
	    if (this.logger.isTraceEnabled()) {
		this.logger.trace("getColumnImage(Object element=" + element
			+ ", int columnIndex=" + columnIndex + ") - start");
	    }

	    Image returnimage = null;
	    if (this.logger.isTraceEnabled()) {
		this.logger.trace("getColumnImage(Object, int) - end - return value="
			+ returnimage);
	    }
	    return returnimage;
	}

	@Override
	public String getColumnText(final Object element, final int columnIndex) {
	    if (this.logger.isTraceEnabled()) {
		this.logger.trace("getColumnText(Object element=" + element
			+ ", int columnIndex=" + columnIndex + ") - start");
	    }

	    // The time is taken on every cell call. Columns 12 to 14 therefore show positions for the
	    // moment the cell was last painted, and they change only when the viewer refreshes.
	    final DateTime dt = new DateTime();
	    final ObserverTarget target = (ObserverTarget) element;
	    final TableColumn column = ObserverTargetListView.this.viewer.getTable()
		    .getColumn(columnIndex);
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
		return Double.toString(target.getDiffTrack()
			.getdRA());
	    case 9:
		return Double.toString(target.getDiffTrack()
			.getdDec());
	    case 10:
		return Double.toString(target.getRotatorPA());
	    case 11:
		return target.getRotatorFrame();
	    case 12:
		// The column tooltip is overwritten with the time used in the calculation, so hovering the
		// header shows when the values were computed.
		column.setToolTipText(ApplicationConstants.TARGET_LIST_TIME_FORMATTER
			.print(dt));
		// RA is stored in hours and converted to degrees by multiplying by 15 (2h gives 30
		// degrees). Air mass is derived from element 1 of the returned pair, the same element the
		// Elevation column displays.
		return ApplicationConstants.angleFormatter
			.format(SkyCalc.getAirmass(AstronomicalUtilities
				.convertRaDecToAzElForDCT(target
					.getRightAscension().getVal() * 15,
					target.getDeclination().getVal(), dt)[1]));
	    case 13:
		column.setToolTipText(ApplicationConstants.TARGET_LIST_TIME_FORMATTER
			.print(dt));
		// Element 0 of the converted pair is shown as azimuth, and element 1 as elevation below.
		return ApplicationConstants.angleFormatter
			.format(AstronomicalUtilities
				.convertRaDecToAzElForDCT(target
					.getRightAscension().getVal() * 15,
					target.getDeclination().getVal(), dt)[0]);
	    case 14:
		column.setToolTipText(ApplicationConstants.TARGET_LIST_TIME_FORMATTER
			.print(dt));
		return ApplicationConstants.angleFormatter
			.format(AstronomicalUtilities
				.convertRaDecToAzElForDCT(target
					.getRightAscension().getVal() * 15,
					target.getDeclination().getVal(), dt)[1]);
	    default:
		// This is reached only for column indices outside 0 to 14. All fifteen created columns
		// have a case above.
		return "Error! This should not happen.";
	    }
	}

	@Override
	public Font getFont(final Object element, final int columnIndex) {
	    if (this.logger.isTraceEnabled()) {
		this.logger.trace("getFont(Object element=" + element
			+ ", int columnIndex=" + columnIndex + ") - start");
	    }

	    // The font is taken from the JFace registry, which owns it, so this provider must not
	    // dispose it.
	    final Font returnFont = JFaceResources.getFontRegistry().get(
		    JFaceResources.TEXT_FONT);
	    if (this.logger.isTraceEnabled()) {
		this.logger.trace("getFont(Object, int) - end - return value="
			+ returnFont);
	    }
	    return returnFont;
	}

	@Override
	public Color getForeground(final Object element, final int columnIndex) {
	    return null;
	}

	@Override
	public Color getBackground(final Object element, final int columnIndex) {

	    final ObserverTarget target = (ObserverTarget) element;
	    // A target with id 0 is the test row inserted by process, and it is painted gray. All
	    // other rows use the default background.
	    if (target.getId() == 0) {
		if (this.testRowColor == null) {
		    this.testRowColor = new Color(Display.getDefault(), ColorNames.GRAY80);
		}
		return this.testRowColor;
	    }
	    return null;
	}

	@Override
	public void dispose() {
	    // SWT colors hold system resources and are not freed automatically. The one lazily created
	    // color is released here and the field is cleared.
	    if (this.testRowColor != null) {
		this.testRowColor.dispose();
		this.testRowColor = null;
	    }
	    super.dispose();
	}
    }


    @Override
    public void createPartControl(final Composite parent) {
	if (logger.isTraceEnabled()) {
	    logger.trace("createPartControl(Composite parent=" + parent
		    + ") - start");
	}

	// SWT.MULTI allows several rows to be selected, but selectTarget sends only the row returned
	// by getSelectionIndex.
	this.viewer = new TableViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.FULL_SELECTION);

	this.contentProvider = new TableContentProvider();
	this.contentProvider.getElements(this.viewer);

	this.viewer.setContentProvider(this.contentProvider);

	// Decide which events open a cell editor
	final ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(
		this.viewer) {
	    @Override
	    protected boolean isEditorActivationEvent(
		    final ColumnViewerEditorActivationEvent event) {
		// A single click only selects a row, so the mouseUp handler can publish a target without
		// opening an editor. A double-click, tab traversal or programmatic call opens the cell
		// editor.
		return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
			|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
			|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
	    }
	};
	// Tab moves between editable cells and wraps to the neighbouring row. Arrow keys move
	// vertically, and the keyboard can start editing.
	final int feature = ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
		| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION;
	TableViewerEditor.create(this.viewer, actSupport, feature);

	this.labelProvider = new TableLabelProvider();
	// Columns, and the sorters that read cell text through the label provider, are created before
	// the provider is attached and before the input is set. Setting the input at the end triggers
	// the first fetch from the content provider.
	this.labelProvider.createColumns(this.viewer, false);
	this.viewer.setLabelProvider(this.labelProvider);

	// Provide the input to the ViewPart
	this.viewer.setInput(getViewSite());

	if (logger.isTraceEnabled()) {
	    logger.trace("createPartControl(Composite) - end");
	}
    }

    @Override
    public void setFocus() {
	if (logger.isTraceEnabled()) {
	    logger.trace("setFocus() - start");
	}

	this.viewer.getControl().setFocus();

	if (logger.isTraceEnabled()) {
	    logger.trace("setFocus() - end");
	}
    }

    /**
     * This overrides the protected inherited method as public, so other classes can rename the
     * view. It only delegates to the parent.
     */
    @Override
    public void setPartName(final String name) {
	if (logger.isTraceEnabled()) {
	    logger.trace("setPartName(String name=" + name + ") - start");
	}

	super.setPartName(name);

	if (logger.isTraceEnabled()) {
	    logger.trace("setPartName(String) - end");
	}
    }

    /**
     * -- Listener for row selection.
     */
    private void selectTarget() {
	if (logger.isTraceEnabled()) {
	    logger.trace("selectTarget() - start");
	}

	// The target is rebuilt from the row's displayed text rather than taken from the list. Values
	// therefore pass through their string forms, and every cell must parse back (for example
	// "Test" in column 0 would throw NumberFormatException).
	final ObserverTarget target = new ObserverTarget();
	// getSelectionIndex returns -1 when nothing is selected, and then nothing is sent.
	final int index = ObserverTargetListView.this.table.getSelectionIndex();
	if (index != -1) {
	    final TableItem item = ObserverTargetListView.this.table.getItem(index);

	    // item.getText uses the creation index of each column, so these reads stay correct after
	    // the user reorders columns.
	    target.setId(Integer.parseInt(item.getText(0)));
	    target.setName(item.getText(1));
	    target.setRightAscension(new HMS(item.getText(2)));
	    target.setDeclination(new DMS(item.getText(3)));
	    // The constructor order here is epoch, then RA proper motion, then Dec proper motion,
	    // matching columns 4, 5 and 6.
	    target.setProperMotion(new ProperMotion(Double.parseDouble(item.getText(4)),Double.parseDouble(item.getText(5)),
	    		Double.parseDouble(item.getText(6))));
	    target.setMagnitude(Float.parseFloat(item.getText(7)));
	    target.setDiffTrack(new DiffTrack(Double.parseDouble(item.getText(8)),
		    Double.parseDouble(item.getText(9))));
	    target.setRotatorPA(Double.parseDouble(item.getText(10)));
	    target.setRotatorFrame(item.getText(11));

	    // A failure to send is logged, and the selection is still logged at info level below.
	    try {
		 Messenger.sendInternalMessage(
	    			"internalObserverTargetQueue", target.toXml());
	    } catch (final Exception e) {
		logger.error("selectTarget()", e);
	    }

	    if (logger.isInfoEnabled()) {
		logger.info("Target Selected (index=" + index + "): "
			+ target.getNameAndCoordinates());
	    }
	}

	if (logger.isTraceEnabled()) {
	    logger.trace("selectTarget() - end");
	}
    }

    /**
     * Reads the file and replaces the targets list. When nothing can be read or no targets result,
     * the view is hidden and the existing rows are left as they were.
     */
    private void process(final String infile) {
	// Read each line of the input file and fill the targets list in
	// no particular order.
	final TargetPatternListInput inputList = HelperUtilities
		.readTargetList(infile, InputFileParseOptions.Target);

	if (inputList == null) {
	    this.getSite().getPage().hideView(this);
	    return;
	}

	// Get a target list for the tableviewer
	this.targets = HelperUtilities.processTargetList(inputList);

	// A null or empty list hides the view before any column or test-row change, so an empty file
	// never shows a lone test row.
	if (this.targets == null || this.targets.size() == 0) {
	    this.getSite().getPage().hideView(this);
	    return;
	}

	// Now run down the column headers and hide those that haven't been
	// selected.
	for (int i = 0; i < this.viewer.getTable().getColumnCount(); i++) {
	    // Columns whose key maps to false in the options map are hidden by zero width. A key with
	    // no entry, including the empty keys of the ID and computed columns, leaves the column
	    // visible.
	    final String key = (String) this.viewer.getTable().getColumn(i)
		    .getData("name");
	    if (inputList.getOptionsMap().get(key) != null) {
		if (!inputList.getOptionsMap().get(key)) {
		    this.viewer.getTable().getColumn(i).setWidth(0);
		}
	    }
	}

	/* Insert fictitious test target. */
	final ObserverTarget tg = new ObserverTarget();
	tg.setName("Test");
	tg.setId(0);
	// The test row is put first in the list with id 0, which is how getBackground recognises it.
	// Its display position still follows the active sorter.
	this.targets.add(0,tg);

	// refresh re-reads the new list through the content provider and re-sorts with whichever
	// comparator is active.
	this.viewer.refresh();

    }

    public void setInfile(final String filename) {
	if (logger.isTraceEnabled()) {
	    logger.trace("setInfile(String infile=" + filename + ") - start");
	}
	// runInUI runs process on the UI thread, which process needs because it touches widgets and
	// hides the view. The null argument passes no scheduling rule.
	final IProgressService progressService = PlatformUI.getWorkbench()
		.getProgressService();
	try {
	    progressService.runInUI(progressService,
		    new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor monitor) {
			    ObserverTargetListView.this.process(filename);
			}
		    }, null);
	} catch (final InvocationTargetException e) {
	    // Both exceptions are only logged, so a failed load leaves the view as it was before the
	    // call.
	    logger.error("setInfile(String)", e);
	} catch (final InterruptedException e) {
	    logger.error("setInfile(String)", e);
	}

	if (logger.isTraceEnabled()) {
	    logger.trace("setInfile(String) - end");
	}
    }

}
