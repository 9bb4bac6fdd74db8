/*
 * Shows a dialog that fits a peak in a one-dimensional array of counts and plots the result.
 * Sample i is placed at x = i + initialIndex. A straight baseline is fitted to the outer samples
 * on both sides, and a Gaussian is fitted to what remains after that baseline is subtracted. The
 * sum of the two is drawn as a finely sampled curve over the observation points. The fit also
 * stores the peak position, peak value and FWHM in fields, which the chart prints as text
 * annotations, so the datasets must be built before the chart.
 */
package edu.welrivex.loui.imager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import org.apache.commons.math3.analysis.function.Gaussian;
import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.fitting.GaussianCurveFitter;
import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;
import org.apache.commons.math3.stat.StatUtils;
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
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.TextAnchor;
import org.jfree.util.ShapeUtilities;

/**
 * Pops up the Gaussian fit of a spectral line.
 *
 */
public class SpectralFittingDialog extends Dialog {
	private static final Logger logger = Logger.getLogger(SpectralFittingDialog.class);
	/**
	 * Offset added to every array index to give its x value; with initialIndex 100, data[0] is
	 * plotted and fitted at x = 100.
	 */
	int initialIndex;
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
	public SpectralFittingDialog(Shell parentShell) {		
		super(parentShell);
		// Adds SWT.RESIZE to the default style so the chart can be enlarged by resizing the
		// dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/**
	 * Keeps references to the inputs, which createDialogArea and configureShell read later when
	 * the dialog is opened.
	 */
	public SpectralFittingDialog(Shell parentShell, int initialIndex, double[] data, String xTitle, String title) {
		this(parentShell);
		this.initialIndex = initialIndex;
		this.data = data;
		this.xTitle = xTitle;
		this.title = title;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		if (logger.isTraceEnabled()) logger.trace("createDialogArea(Composite) - start");

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		// createDataset runs first because it sets peakPosition, peakValue and fwhm, which
		// createChart formats into its annotations; in the other order the text would show the
		// default zeros.
		createChart(createDataset(data));
		Composite cChart = new Composite(container, SWT.NONE);
		cChart.setLayout(new GridLayout());
		// The hints give an initial size of 400 by 300 pixels, while fill and grab let the chart
		// grow with the dialog.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 400;
		gd.heightHint = 300;
		cChart.setLayoutData(gd);
		frame = new ChartComposite(cChart, SWT.NONE, chart, true);
		frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		frame.addChartMouseListener(new ChartMouseListener() {

			public void chartMouseClicked(ChartMouseEvent event) {
				if (logger.isTraceEnabled()) logger.trace("chartMouseClicked(ChartMouseEvent) - start - " + event.getEntity());

				// Only logs the raw click position in widget pixels; it is not converted to chart
				// values and changes nothing.
				int mouseX = event.getTrigger().getX();
				int mouseY = event.getTrigger().getY();
				if (logger.isInfoEnabled()) logger.info("chartMouseClicked(ChartMouseEvent) - x = " + mouseX + ", y = " + mouseY);
				
				if (logger.isTraceEnabled()) logger.trace("chartMouseClicked(ChartMouseEvent) - end");
			}

			// Left empty because the listener interface requires it; mouse moves are ignored.
			public void chartMouseMoved(ChartMouseEvent event) {
			}
		});
		
		if (logger.isTraceEnabled()) logger.trace("createDialogArea(Composite) - end");
		return container;
	}

	/**
	 * Creates the chart
	 * @param dataset
	 */
	private void createChart(XYDataset[] dataset) {
		if (logger.isTraceEnabled()) logger.trace("createChart(IntervalXYDataset) - start");

		// The chart starts with no data; both datasets are attached by index below, so dataset[0]
		// must be the observations and dataset[1] the fit, as createDataset returns them.
		chart = ChartFactory.createXYLineChart(title, xTitle, "Count", 
				null, PlotOrientation.VERTICAL, true, false, false);
		chart.setBackgroundPaint(Color.white);
		plot = (XYPlot) chart.getPlot();
		plot.setDataset(0, dataset[0]);
		plot.setDataset(1, dataset[1]);
		XYShapeRenderer renderer0 = new XYShapeRenderer();
		renderer0.setSeriesPaint(0, Color.red);
		// Tooltips show x and y, each rounded to a whole number.
		StandardXYToolTipGenerator generator = new StandardXYToolTipGenerator
			("({1}, {2})", new DecimalFormat("0"), new DecimalFormat("0"));
		renderer0.setSeriesToolTipGenerator(0, generator);
		Shape diamond = ShapeUtilities.createDiamond(3f);
		renderer0.setSeriesShape(0, diamond);
		plot.setRenderer(0, renderer0);
		
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
		renderer1.setSeriesLinesVisible(0, true);
		renderer1.setSeriesShapesVisible(0, false);
		renderer1.setSeriesPaint(0, Color.blue);
		renderer1.setSeriesToolTipGenerator(0, generator);
		plot.setRenderer(1, renderer1);
		// Puts the fit on the first range axis so both series share one y scale.
		plot.mapDatasetToRangeAxis(1, 0);

		plot.setBackgroundPaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.white);
		NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
		xAxis.setLowerMargin(0.01);
		xAxis.setUpperMargin(0.01);
		
		// Replaces the default range axis; leaving zero out of the auto range keeps a peak on a
		// high baseline from being squashed, with 10% margin above and below.
		NumberAxis yAxis = new NumberAxis("Count");
		yAxis.setNumberFormatOverride(new DecimalFormat("#0"));
		yAxis.setLowerMargin(0.1);
		yAxis.setUpperMargin(0.1);
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAutoRange(true);
		plot.setRangeAxis(yAxis);	
		
		NumberFormat formatter = new DecimalFormat("##0.00");
		double xa = xAxis.getRange().getLowerBound() + xAxis.getRange().getLength() * 0.05;
		double ya = yAxis.getRange().getLowerBound() + yAxis.getRange().getLength() * 0.75;
		double deltaY = yAxis.getRange().getLength() * 0.075;
		XYTextAnnotation annotationPeakValue = new XYTextAnnotation("Peak Value " + formatter.format(peakValue), 
				xa, ya);
		annotationPeakValue.setTextAnchor(TextAnchor.BOTTOM_LEFT);
		XYTextAnnotation annotationPeakPosition = new XYTextAnnotation("Peak Position " + formatter.format(peakPosition), 
				xa, ya + deltaY);
		annotationPeakPosition.setTextAnchor(TextAnchor.BOTTOM_LEFT);
		XYTextAnnotation annotationFWHM = new XYTextAnnotation("FWHM " + formatter.format(fwhm), 
				xa, ya + 2 * deltaY);
		annotationFWHM.setTextAnchor(TextAnchor.BOTTOM_LEFT);
		
		annotationPeakValue.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
		plot.addAnnotation(annotationPeakValue);
		
		annotationPeakPosition.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
		plot.addAnnotation(annotationPeakPosition);
		
		annotationFWHM.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
		plot.addAnnotation(annotationFWHM);
		
		if (logger.isTraceEnabled()) logger.trace("createChart(IntervalXYDataset) - end");
	}
	
	/**
	 * Set by createDataset: peakPosition is the fitted mean, peakValue the fitted height plus the
	 * baseline at that position, and fwhm the full width at half maximum from the fitted sigma.
	 */
	double peakPosition;
	
	double peakValue;
	
	double fwhm;

	/**
	 * Creates the observation and fit datasets.
	 *
	 * @return the datasets.
	 */
	private XYDataset[] createDataset(double[] data) {
		if (logger.isTraceEnabled()) logger.trace("createDataset() - start");

		XYSeries obsSeries = new XYSeries("Observation");
		XYSeries fitSeries = new XYSeries("Fit");
		XYSeriesCollection obsDataset = new XYSeriesCollection();
		XYSeriesCollection fitDataset = new XYSeriesCollection();
		
		// Observations use the shifted x so the plot and both fits share one axis.
		for (int i = 0; i < data.length; i++) {
			obsSeries.add(i + initialIndex, data[i]);
		}
		obsDataset.addSeries(obsSeries);
		
		// The baseline is fitted to the outer tenth of samples on each side. For 50 samples, delta
		// is 5, so indices 0–4 and 45–49 are used. With fewer than 10 samples, delta is 1, so the
		// first and last samples are used.
		int delta = Math.max(1, data.length / 10);
		// Start values for the line fit, in order intercept then slope: the mean count and 1.
		double[] init = { StatUtils.mean(data), 1 };
		PolynomialCurveFitter pFitter = PolynomialCurveFitter.create(1)
				.withStartPoint(init);
		WeightedObservedPoints obsWings = new WeightedObservedPoints();
		// An empty array fails here, since delta is at least 1 and data[0] is read; with a single
		// sample that sample is added twice.
		for (int i = 0; i < delta; i++) {
			obsWings.add(i + initialIndex, data[i]);
		}
		for (int i = data.length - delta; i < data.length; i++) {
			obsWings.add(i + initialIndex, data[i]);
		}
		// pFitParams holds the intercept, then the slope.
		double[] pFitParams = pFitter.fit(obsWings.toList());
		if (logger.isInfoEnabled()) logger.info("polynomial fit params(double[]) - " + Arrays.toString(pFitParams));

		PolynomialFunction pFunction = new PolynomialFunction(pFitParams);
		WeightedObservedPoints obsPoints = new WeightedObservedPoints();
		// Subtracting the baseline leaves the peak near zero, the shape the Gaussian fitter
		// models, since its result is only norm, mean and sigma with no offset.
		for (int i = 0; i < data.length; i++) {
			obsPoints.add( i + initialIndex, data[i] - pFunction.value(i + initialIndex));
		}
		GaussianCurveFitter gFitter = GaussianCurveFitter.create();
		double[] gFitParams = gFitter.fit(obsPoints.toList());
		if (logger.isInfoEnabled()) logger.info("gaussian fit params(double[]) - " + Arrays.toString(gFitParams));
		
		Gaussian gFunction = new Gaussian(gFitParams[0], gFitParams[1], gFitParams[2]);
		// The curve is sampled nine times per step, at x + 0.1 to x + 0.9, with the baseline added
		// back so it overlays the raw counts; 50 samples give 450 points, none at the sample x
		// values themselves.
		for (int i = 0; i < data.length; i++) {
			for (int j = 1; j < 10; j++) {
				double pt = i + initialIndex + j / 10.0;
				fitSeries.add(pt, gFunction.value(pt) + pFunction.value(pt));
			}
		}
		fitDataset.addSeries(fitSeries);
		XYDataset[] dataset = { obsDataset, fitDataset };
		peakPosition = gFitParams[1];
		// The Gaussian's norm is its value at the mean, so adding the baseline there gives the
		// height in raw counts.
		peakValue = gFitParams[0] + pFunction.value(gFitParams[1]);
		// FWHM is 2·sqrt(2·ln 2)·sigma, about 2.3548·sigma; sigma 4 gives about 9.42.
		fwhm = 2 * Math.sqrt(2 * Math.log(2)) * gFitParams[2];
		
		if (logger.isTraceEnabled()) logger.trace("createDataset() - end");
		return dataset;
	}

	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (logger.isTraceEnabled()) logger.trace("createButtonsForButtonBar(Composite) - start");

		// OK is the default button, so Enter activates it.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		
		if (logger.isTraceEnabled()) logger.trace("createButtonsForButtonBar(Composite) - end");
	}

	/**
	 * Only wraps the default OK handling in trace logging; the dialog still closes with OK status.
	 */
	@Override
	protected void okPressed() {
		if (logger.isTraceEnabled()) logger.trace("okPressed() - start");

		super.okPressed();

		if (logger.isTraceEnabled()) logger.trace("okPressed() - end");
	}

	/**
	 * Adds trace logging around the default button handling, which still runs for every button.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (logger.isTraceEnabled()) logger.trace("buttonPressed(int) - start");

		super.buttonPressed(buttonId);
		
		if (logger.isTraceEnabled()) logger.trace("buttonPressed(int) - end");
	}
	
    @Override
    protected void configureShell(Shell newShell) {
		if (logger.isTraceEnabled()) logger.trace("configureShell(Shell) - start");

        super.configureShell(newShell);
        // The window uses the same title as the chart.
        newShell.setText(title);
        
		if (logger.isTraceEnabled()) logger.trace("configureShell(Shell) - end");
    }
}
