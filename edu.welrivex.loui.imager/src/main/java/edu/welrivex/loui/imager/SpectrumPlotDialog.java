/*
 * Plots one spectrum as a blue line in a resizable dialog with OK and Cancel buttons.
 * createDialogArea builds an XY dataset from data, with x values offset by initialIndex. It hands
 * that dataset to createChart and embeds the finished chart in an SWT composite. Clicks on the
 * chart are only logged, and no fitting or annotation is done.
 */
package edu.welrivex.loui.imager;

import java.awt.Color;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

public class SpectrumPlotDialog extends Dialog {
	
	private static final Logger logger = Logger.getLogger(SpectrumPlotDialog.class);

	/**
	 * Added to each array index to give the x value of a point.
	 */
	int initialIndex;
	
	/**
	 * Values to plot, one per x position; read once when the dialog area is built.
	 */
	double[] data;
	
	String xTitle;
	
	String title;
	
	private JFreeChart chart;
		
	XYPlot plot;
	
	ChartComposite frame;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public SpectrumPlotDialog(Shell parentShell) {
		super(parentShell);
		// Adds SWT.RESIZE so the window can be enlarged; the chart composite grabs the extra
		// space.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/**
	 * Create the dialog
	 * @param parentShell
	 * @param initialIndex
	 * @param data
	 * @param xTitle
	 * @param title
	 */
	public SpectrumPlotDialog(Shell parentShell, int initialIndex, double[] data, String xTitle, String title) {
		
		this(parentShell);
		
		this.initialIndex = initialIndex;
		this.data = data;
		this.xTitle = xTitle;
		this.title = title;

	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		if (logger.isTraceEnabled()) {
			logger.trace("createDialogArea(Composite) - start");
		}

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		
		// The dataset and chart are built before the ChartComposite, which is given the finished
		// chart.
		createChart(createDataset(data));
		
		Composite cChart = new Composite(container, SWT.NONE);
		cChart.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Preferred size is 800 by 400 pixels; both grab flags let the chart grow on resize.
		gd.widthHint = 800;
		gd.heightHint = 400;
		cChart.setLayoutData(gd);
				
		frame = new ChartComposite(cChart, SWT.NONE, chart, true);
		frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Clicks only log the pixel coordinates, and mouse moves are ignored.
		frame.addChartMouseListener(new ChartMouseListener() {

			@Override
			public void chartMouseClicked(ChartMouseEvent event) {
				
				if (logger.isTraceEnabled()) {
					logger.trace("chartMouseClicked(ChartMouseEvent) - start - "+event.getEntity());
				}
				
				int mouseX = event.getTrigger().getX();
				int mouseY = event.getTrigger().getY();
				
				if (logger.isInfoEnabled()) {
					logger.info("chartMouseClicked(ChartMouseEvent) - x = " + mouseX + ", y = " + mouseY);
				}
				
				if (logger.isTraceEnabled()) {
					logger.trace("chartMouseClicked(ChartMouseEvent) - end");
				}
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent event) {}
			
		});
		
		
		if (logger.isTraceEnabled()) {
			logger.trace("createDialogArea(Composite) - end");
		}

		return container;
	}
	
	private void createChart(XYDataset dataset) {
		
		if (logger.isTraceEnabled()) {
			logger.trace("createChart(IntervalXYDataset) - start");
		}
		
		// Created without data, and the series is attached as dataset 0 below; the legend is on,
		// while tooltips and URLs are off.
		chart = ChartFactory.createXYLineChart(title, xTitle, "Count", null, PlotOrientation.VERTICAL, true, false, false);
		
		chart.setBackgroundPaint(Color.white);

		plot = (XYPlot) chart.getPlot();
		

		plot.setDataset(0, dataset);

		// Series 0 is drawn as a blue line with no point shapes.
		XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer();
		lineRenderer.setSeriesLinesVisible(0, true);
		lineRenderer.setSeriesShapesVisible(0, false);
		lineRenderer.setSeriesPaint(0, Color.blue);
		
		plot.setRenderer(0, lineRenderer);
		
		plot.setBackgroundPaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.white);
        
        NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        // 1% margins keep the first and last points off the plot edges.
        xAxis.setLowerMargin(0.01);
        xAxis.setUpperMargin(0.01);
        
        // Replaces the factory axis with one that rounds tick labels to whole numbers and adds a
        // 10% margin above and below. It does not force zero into the range, so a spectrum sitting
        // on a high baseline fills the plot height.
        NumberAxis yAxis = new NumberAxis("Count");
        yAxis.setNumberFormatOverride(new DecimalFormat("#0"));
        yAxis.setLowerMargin(0.1);
        yAxis.setUpperMargin(0.1);
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setAutoRange(true);
        plot.setRangeAxis(yAxis);
              
		if (logger.isTraceEnabled()) {
			logger.trace("createChart(IntervalXYDataset) - end");
		}

	}
	
    private XYDataset createDataset(double[] data) {
    	
		if (logger.isTraceEnabled()) {
			logger.trace("createDataset() - start");
		}
		
		XYSeries obsSeries = new XYSeries("Observation");
		
		XYSeriesCollection obsDataset = new XYSeriesCollection();
		
		for (int i=0; i<data.length; i++) {
			// x = index + initialIndex, so with initialIndex 250 and three values the points sit
			// at 250, 251 and 252; an empty array gives an empty series.
			obsSeries.add(i+initialIndex, data[i]);
		}
		
		obsDataset.addSeries(obsSeries);
		
		if (logger.isTraceEnabled()) {
			logger.trace("createDataset() - end");
		}
		
		return obsDataset;
	}
	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		if (logger.isTraceEnabled()) {
			logger.trace("createButtonsForButtonBar(Composite) - start");
		}

		// OK is the default button, and both buttons close the dialog through the inherited
		// handlers.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		
		if (logger.isTraceEnabled()) {
			logger.trace("createButtonsForButtonBar(Composite) - end");
		}
		
	}

	/**
	 * This method is called when the user presses the "OK" button. The dialog
	 * will be closed after this method executes.
	 */
	
	
	@Override
	protected void okPressed() {
		if (logger.isTraceEnabled()) {
			logger.trace("okPressed() - start");
		}

		super.okPressed();

		if (logger.isTraceEnabled()) {
			logger.trace("okPressed() - end");
		}
	}

	/**
	 * This method is called for every button hooked up using the createButton
	 * method. The inherited method calls okPressed for the OK button and
	 * cancelPressed for the Cancel button.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (logger.isTraceEnabled()) {
			logger.trace("buttonPressed(int) - start");
		}

		super.buttonPressed(buttonId);
		
		if (logger.isTraceEnabled()) {
			logger.trace("buttonPressed(int) - end");
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		if (logger.isTraceEnabled()) {
			logger.trace("configureShell(Shell) - start");
		}

		super.configureShell(newShell);
		// The caption comes from title, which only the five-argument constructor sets.
		newShell.setText(title);
		
		if (logger.isTraceEnabled()) {
			logger.trace("configureShell(Shell) - end");
		}
	}
}
