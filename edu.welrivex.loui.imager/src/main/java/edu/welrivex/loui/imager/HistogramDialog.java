package edu.welrivex.loui.imager;

import edu.welrivex.loui.imager.model.LoisImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.Layer;

/**
 * Displays a histogram plot of the pixel values. 
 * The HistogramDialog allows for users to input minimum and maxixum values
 * for scaling.  Histogram data created from HistogramDataset.
 *
 */

public class HistogramDialog extends Dialog {
    private static final Logger logger = Logger.getLogger(HistogramDialog.class);
	
	private LoisImage img;
	private JFreeChart chart;
	XYPlot plot;
	ChartComposite frame;
	String minH;
	String maxH;
	Text minText;
	Text maxText;
	
	/**
	 * Constructor for HistogramDialog.
	 * @param parentShell Shell
	 */
	public HistogramDialog(Shell parentShell) {
		super(parentShell);
		// Adding SWT.RESIZE to the inherited style lets the user enlarge the dialog. The chart
		// panel grows with it because its grid data grabs space in both directions.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/**
	 * Constructor for HistogramDialog.
	 * @param parentShell Shell
	 * @param data LoisImage
	 */
	public HistogramDialog(Shell parentShell, LoisImage data) {
		this(parentShell);
		img = data;		
	}
	
	/**
	 * Holds the cyan band from the last Show press so the next press can remove it first. It stays
	 * null until the first press. The yellow band added in createChart is never stored here, so it
	 * stays on the plot.
	 */
	IntervalMarker rangeMarker = null;

	@Override
	protected Control createDialogArea(Composite parent) {		
		if (logger.isTraceEnabled()) {
			logger.trace("createDialogArea(Composite) - start"); //$NON-NLS-1$
		}

        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        // Creates the histogram data and chart
        createChart(createDataset());             
                              
        // Creates a panel for the chart
        Composite cChart = new Composite(container, SWT.NONE);
        cChart.setLayout(new GridLayout(1, false));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // These hints set only the initial preferred size of 400 by 300. FILL with grab lets the
        // chart stretch beyond it.
        gd.widthHint = 400;
        gd.heightHint = 300;
        cChart.setLayoutData(gd);
        // chart and plot are assigned by createChart above, so the composite has to be built after
        // that call.
        frame = new ChartComposite(cChart, SWT.NONE, chart, true);
        frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Logs the position of mouse clicks on the chart
        frame.addChartMouseListener(new ChartMouseListener() {
			
			@Override
			public void chartMouseMoved(ChartMouseEvent arg0) {
			}
			
			@Override
			public void chartMouseClicked(ChartMouseEvent arg0) {
				if (logger.isTraceEnabled()) {
					logger.trace("chartMouseClicked(ChartMouseEvent) - start - " + arg0.getEntity()); //$NON-NLS-1$
				}
				
				// These are pixel positions from the triggering mouse event, not intensity or
				// count values. They are only logged.
				int mouseX = arg0.getTrigger().getX(); 
				int mouseY = arg0.getTrigger().getY();
				if (logger.isInfoEnabled()) {
					logger.info("chartMouseClicked(ChartMouseEvent) - x = " + mouseX + ", y = " + mouseY); //$NON-NLS-1$ //$NON-NLS-2$
				}

				if (logger.isTraceEnabled()) {
					logger.trace("chartMouseClicked(ChartMouseEvent) - end"); //$NON-NLS-1$
				}
			}
		});
        
        Composite cCurrentLimits = new Composite(container, SWT.BORDER);
        cCurrentLimits.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cCurrentLimits.setLayout(new GridLayout(2, false));
        
        // Creates the label to show current minimum
		Label lbl = new Label(cCurrentLimits, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true));
		// The int cast truncates, so a user min of 123.9 shows as 123.
		lbl.setText("Current Min: " + (int) img.getUserMin());
		
		// Creates the label to show current maximum
		lbl = new Label(cCurrentLimits, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true));
		lbl.setText("Current Max: " + (int) img.getUserMax());
		
		// Creates a panel for pixel min and max 
        Composite cLimits = new Composite(container, SWT.BORDER);
        cLimits.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cLimits.setLayout(new GridLayout(5, false));         

        lbl = new Label(cLimits, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
		lbl.setText("Low: ");
		
		// Text input for minimum value
		minText = new Text(cLimits, SWT.NONE);
        minText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		// Low and High start at the histogram min and max, not the user limits shown above. The
		// first Show therefore marks the whole binned range.
		minText.setText(Integer.toString((int) img.getHist().getMin()));
				
		lbl = new Label(cLimits, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		lbl.setText("High: ");
		
		// Text input for maximum value
		maxText = new Text(cLimits, SWT.NONE);
		maxText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		maxText.setText(Integer.toString((int) img.getHist().getMax()));
				
		// Creates button to mark indicated area on chart
		Button btn = new Button(cLimits, SWT.PUSH);
		btn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		btn.setText("Show");
		// Listener that draws marker on indicated spot
		btn.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - start"); //$NON-NLS-1$
				}
				
				// Removing the previous band first keeps at most one cyan band on the plot.
				if (rangeMarker != null)
					plot.removeDomainMarker(rangeMarker, Layer.BACKGROUND);
								
				// Both fields must hold plain integers such as 120. Anything else makes parseInt
				// throw before a new band is added.
				int minVal = Integer.parseInt(minText.getText());
				int maxVal = Integer.parseInt(maxText.getText());
				
				if (logger.isInfoEnabled()) {
					logger.info("handleEvent(Event) - min: " + minVal + ", max: " + maxVal); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// Creates and sets the color
				Color c = Color.CYAN;
				// The 0.3 alpha set below replaces the 1.0 passed here. The band sits in the
				// background layer, behind the bars.
				rangeMarker = new IntervalMarker(minVal, maxVal, c, new BasicStroke(2.0f), 
						null, null, 1.0f);
				rangeMarker.setAlpha(0.3f);
	            rangeMarker.setOutlineStroke(new BasicStroke(2.0f));
	            
	            // Markes indicated area on chart
	            plot.addDomainMarker(rangeMarker, Layer.BACKGROUND);

				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
				}
			}
		});
		
		if (logger.isTraceEnabled()) {
			logger.trace("createDialogArea(Composite) - end"); //$NON-NLS-1$
		}
		return container;
	}
	
	/**
	 * Creates a bar chart from the passed in dataset.
	 */
	private void createChart(IntervalXYDataset dataset) {
		if (logger.isTraceEnabled()) {
			logger.trace("createChart(IntervalXYDataset) - start"); //$NON-NLS-1$
		}
		
		// Creates chart from dataset
		chart = ChartFactory.createXYBarChart("Pixel Distribution", "Intensity", false, "Count", dataset,
                PlotOrientation.VERTICAL, true, false, false);
		chart.addSubtitle(new TextTitle("Some subtitle", new Font("Dialog", 
				Font.ITALIC, 10)));
		chart.setBackgroundPaint(Color.white);
		plot = (XYPlot) chart.getPlot();
	
        XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
                		
        // Add tool tip to show x and y values
        final StandardXYToolTipGenerator g =
            new StandardXYToolTipGenerator("({1}, {2})", new DecimalFormat("0"), new DecimalFormat("0"));
        renderer.setBaseToolTipGenerator(g);
        // With zero margin, adjacent bins touch, as a histogram should.
        renderer.setMargin(0.0);
 
        // The factory created a legend, but the single series is hidden from it.
        renderer.setBaseSeriesVisibleInLegend(false);
        // Draws flat bars in place of the default gradient painter.
        renderer.setBarPainter(new StandardXYBarPainter());
        
        // Add bar outlines
        renderer.setDrawBarOutline(true);
        
        // Set the background color
        plot.setBackgroundPaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.white);

        final NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        xAxis.setLowerMargin(0.01);
        xAxis.setUpperMargin(0.01);
        
        // Sets up log scale for chart
        final LogAxis yAxis = new LogAxis("Count");
        // The "#0" format prints ticks as 10, 100, 1000 rather than in scientific notation.
        yAxis.setNumberFormatOverride(new DecimalFormat("#0"));
        yAxis.setSmallestValue(1); // 1 to be able to display 0 on the log scale
        yAxis.setAutoRange(true);
        yAxis.setLowerMargin(0.01);
        yAxis.setUpperMargin(0.01);

        // This replaces the factory's linear count axis.
        plot.setRangeAxis(yAxis);
        
        // Sets up marker to indidcate where in the bins the current minimum
        // and maximum values that will be used by scale fall.
        int minVal = (int) img.getUserMin();
		int maxVal = (int) img.getUserMax();
		// Creates and sets the color
		Color c = Color.YELLOW;
		// The yellow band marks the user min and max as they were when the dialog opened. Nothing
		// removes it, so it stays while Show replaces the cyan band.
		IntervalMarker rm =	new IntervalMarker(minVal, maxVal, c, new BasicStroke(2.0f), 
				null, null, 1.0f);
		rm.setAlpha(0.3f);
		rm.setOutlineStroke(new BasicStroke(2.0f));
		        
		plot.addDomainMarker(rm, Layer.BACKGROUND);
		if (logger.isTraceEnabled()) {
			logger.trace("createChart(IntervalXYDataset) - end"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Creates a dataset used to create a histogram.	
	 */	
	private IntervalXYDataset createDataset() {
		if (logger.isTraceEnabled()) {
			logger.trace("createDataset() - start"); //$NON-NLS-1$
		}
		
		// Series using all pixel values
		HistogramDataset dataset = new HistogramDataset();

		// The raw image must hold exactly width × height samples. Extra samples overrun this
		// array, and missing ones leave 0.0 entries that get counted.
		double[] values = new double[img.getWidth() * img.getHeight()]; 
		
		// Fills values[] with all values from the raw image
		int count = 0;
		for (int i = 0; i < img.getRawImage().length; i++) {
			for (int j = 0; j < img.getRawImage()[i].length; j++) {
				values[count] = img.getRawImage()[i][j];
				count++;
		    }	
		}			
		
		// Number of bins for the histogram
		int nbins = 100;
		// Logging both numbers makes a mismatch between pixels copied and array size visible.
		if (logger.isInfoEnabled()) {
			logger.info("createDataset() - number of points written to values: " + count); //$NON-NLS-1$
			logger.info("createDataset() - values length: " + values.length); //$NON-NLS-1$
		}
		
		// This gives 100 equal-width bins from the histogram min to max. For example, 0 to 1000
		// gives bins 10 wide.
		dataset.addSeries("Series 1", values, nbins, img.getHist().getMin(), img.getHist().getMax());
		if (logger.isTraceEnabled()) {
			logger.trace("createDataset() - end"); //$NON-NLS-1$
		}
		return dataset;
	}
	
	/**
	 * Creates OK and Cancle button bar.
	 * @param parent Composite
	 */
    protected void createButtonsForButtonBar(Composite parent) {
    	if (logger.isTraceEnabled()) {
			logger.trace("createButtonsForButtonBar(Composite) - start"); //$NON-NLS-1$
		}
    	
        //Requires Button
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);

        if (logger.isTraceEnabled()) {
			logger.trace("createButtonsForButtonBar(Composite) - end"); //$NON-NLS-1$
		}
    }
	
    /**
     *  Opens error dialog when trying to press OK and min/max values are not valid.
     */
    @Override
	protected void okPressed() {
    	if (logger.isTraceEnabled()) {
			logger.trace("okPressed() - start"); //$NON-NLS-1$
		}

        //Checks values
    	try {
			// minH holds the text captured in buttonPressed at the OK press. parseFloat accepts
			// values like 12.5 or 1e3, which the Show button's integer parse rejects.
			Float.parseFloat(minH);
		} catch (NumberFormatException e) {
			logger.error("okPressed()", e); //$NON-NLS-1$

			MessageDialog.openError(this.getShell(), "Invalid Field",
                    "Minimum must be a valid number.");
			if (logger.isTraceEnabled()) {
				logger.trace("okPressed() - end"); //$NON-NLS-1$
			}
			// Returning without calling super.okPressed keeps the dialog open for correction.
			return;
		}
    	try {
			Float.parseFloat(maxH);
		} catch (NumberFormatException e) {
			logger.error("okPressed()", e); //$NON-NLS-1$

			MessageDialog.openError(this.getShell(), "Invalid Field",
                    "Maximum must be a valid number.");
			if (logger.isTraceEnabled()) {
				logger.trace("okPressed() - end"); //$NON-NLS-1$
			}
			return;
		}
        
        //Prints notice
    	if (logger.isTraceEnabled()) {
			logger.trace("okPressed() - OK Pressed"); //$NON-NLS-1$
		}
        
        //Does whatever OK originally did
        super.okPressed();
        if (logger.isTraceEnabled()) {
			logger.trace("okPressed() - end"); //$NON-NLS-1$
		}
    }
    
    /**
     * Saves min and max value in case of OK button pressed.
     */
    @Override
    protected void buttonPressed(int buttonId) {
    	if (logger.isTraceEnabled()) {
			logger.trace("buttonPressed(int) - start"); //$NON-NLS-1$
		}

        if (buttonId == IDialogConstants.OK_ID) {
        	// The text is copied before super.buttonPressed closes the dialog and its Text widgets
        	// are disposed. getMinH and getMaxH return these copies afterwards.
        	minH = minText.getText();
            maxH = maxText.getText();        
        }
        super.buttonPressed(buttonId);
        if (logger.isTraceEnabled()) {
			logger.trace("buttonPressed(int) - end"); //$NON-NLS-1$
		}
    }
    
    /**
     * Sets the title of the dialog panel.
     */
    @Override
    protected void configureShell(Shell newShell) {
    	if (logger.isTraceEnabled()) {
			logger.trace("configureShell(Shell) - start"); //$NON-NLS-1$
		}

    	super.configureShell(newShell);
        newShell.setText("Scale Parameters");
        if (logger.isTraceEnabled()) {
			logger.trace("configureShell(Shell) - end"); //$NON-NLS-1$
		}
    }
    
    /**
     * Null until OK has been pressed. After that it is the raw field text as typed.
     */
    public String getMinH() {
    	if (logger.isTraceEnabled()) {
			logger.trace("getMinH() - start"); //$NON-NLS-1$
		}

    	if (logger.isTraceEnabled()) {
			logger.trace("getMinH() - end"); //$NON-NLS-1$
		}
        return minH;
    }
    
    public String getMaxH() {
    	if (logger.isTraceEnabled()) {
			logger.trace("getMaxH() - start"); //$NON-NLS-1$
		}

    	if (logger.isTraceEnabled()) {
			logger.trace("getMaxH() - end"); //$NON-NLS-1$
		}
        return maxH;
    }
}
