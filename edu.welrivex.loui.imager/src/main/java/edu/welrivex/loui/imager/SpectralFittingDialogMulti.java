/*
 * Fits a single peak in a one-dimensional spectrum and shows the result in a resizable dialog.
 * createDataset takes the first array in data and the first start index. It fits a straight-line
 * baseline to the outer tenth of the points at each end, fits a Gaussian to the
 * baseline-subtracted values, and stores the peak position, peak height and FWHM in fields.
 * createChart then plots the raw points as diamonds and the baseline-plus-Gaussian curve as a
 * line, and writes those three fields as text on the plot, so createDataset has to run first.
 */
package edu.welrivex.loui.imager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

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

public class SpectralFittingDialogMulti extends Dialog {
	
	private static final Logger logger = Logger.getLogger(SpectralFittingDialogMulti.class);

	/**
	 * Offsets added to array indices to give x values; only the element at position 0 is read.
	 */
	List<Integer> initialIndex;
	
	/**
	 * Spectra handed to the dialog; only the first array is fitted and plotted.
	 */
	List<double[]> data;
	
	String xTitle;
	
	String title;
	
	private JFreeChart chart;
		
	XYPlot   plot;
	
	ChartComposite frame;
	
	/**
	 * Centre of the fitted Gaussian in x units, set by createDataset and printed by createChart.
	 */
	double peakPosition;
	
	/**
	 * Fitted Gaussian height plus the baseline value at the peak position.
	 */
	double peakValue;
	
	/**
	 * Full width at half maximum derived from the fitted Gaussian sigma.
	 */
	double fwhm;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public SpectralFittingDialogMulti(Shell parentShell) {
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
	public SpectralFittingDialogMulti(Shell parentShell, List<Integer> initialIndex, List<double[]> data, String xTitle, String title) {
		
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
		
		// Runs before the chart composite is built because createDataset fills peakPosition,
		// peakValue and fwhm, which createChart reads for its annotations.
		createChart(createDataset(data.get(0)));
		
		Composite cChart = new Composite(container, SWT.NONE);
		cChart.setLayout(new GridLayout());
		// Preferred size is 400 by 300 pixels; both grab flags let the chart grow when the shell
		// is resized.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 400;
		gd.heightHint = 300;
		cChart.setLayoutData(gd);
				
		frame = new ChartComposite(cChart, SWT.NONE, chart, true);
		frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Clicks only log the pixel coordinates of the mouse event; they change neither the fit
		// nor the chart.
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
	
	private void createChart(XYDataset[] dataset) {
		
		if (logger.isTraceEnabled()) {
			logger.trace("createChart(IntervalXYDataset) - start");
		}
		
		// Created with a null dataset, and both datasets are attached below by index; the legend
		// is on, while tooltips and URLs are off in the factory call.
		chart = ChartFactory.createXYLineChart(title, xTitle, "Count", null, PlotOrientation.VERTICAL, true, false, false);
		
		chart.setBackgroundPaint(Color.white);

		plot = (XYPlot) chart.getPlot();
		

		// Index 0 holds the observations and index 1 the fit curve, matching the order of the
		// array built by createDataset.
		plot.setDataset(0, dataset[0]);
		
		plot.setDataset(1, dataset[1]);

		XYShapeRenderer renderer0 = new XYShapeRenderer();
		renderer0.setSeriesPaint(0, Color.red);
		// Tooltips show x and y rounded to whole numbers, and both renderers share this generator.
		StandardXYToolTipGenerator generator = new StandardXYToolTipGenerator("({1}, {2})", new DecimalFormat( "0" ), new DecimalFormat( "0" ));
		renderer0.setSeriesToolTipGenerator(0, generator);
		
		Shape diamond = ShapeUtilities.createDiamond(3);
		renderer0.setSeriesShape(0, diamond);

		plot.setRenderer(0, renderer0);
		
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
		renderer1.setSeriesLinesVisible(0, true);
		renderer1.setSeriesShapesVisible(0, false);
		renderer1.setSeriesPaint(0, Color.blue);
		renderer1.setSeriesToolTipGenerator(0, generator);
		
		plot.setRenderer(1, renderer1);
		
		// Puts the fit curve on the same range axis as the observations so the two overlay on one
		// scale.
		plot.mapDatasetToRangeAxis(1, 0);
		
		plot.setBackgroundPaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.white);
        
        NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        xAxis.setLowerMargin(0.01);
        xAxis.setUpperMargin(0.01);
        
        // Replaces the factory axis; auto range without forced zero keeps a peak on a high
        // baseline from being squeezed against the top.
        NumberAxis yAxis = new NumberAxis("Count");
        yAxis.setNumberFormatOverride(new DecimalFormat("#0"));
        yAxis.setLowerMargin(0.1);
        yAxis.setUpperMargin(0.1);
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setAutoRange(true);
        plot.setRangeAxis(yAxis);
        
        NumberFormat formatter = new DecimalFormat("##0.00"); 
        
        // Anchors the text block 5% in from the left of the x range and 75% up the y range, using
        // the axis ranges as they stand when the chart is built.
        double xa = xAxis.getRange().getLowerBound()+xAxis.getRange().getLength()*0.05;
        double ya = yAxis.getRange().getLowerBound()+yAxis.getRange().getLength()*0.75;
        // Each label sits 7.5% of the y range above the previous one; with a range of 0 to 200 the
        // labels sit at 150, 165 and 180.
        double deltaY = yAxis.getRange().getLength()*0.075;
        
        XYTextAnnotation annotationPeakValue = new XYTextAnnotation("Peak Value "+formatter.format(peakValue), xa, ya);
        annotationPeakValue.setTextAnchor(TextAnchor.BOTTOM_LEFT);
        XYTextAnnotation annotationPeakPosition = new XYTextAnnotation("Peak Position "+formatter.format(peakPosition), xa, ya+deltaY);
        annotationPeakPosition.setTextAnchor(TextAnchor.BOTTOM_LEFT);
        XYTextAnnotation annotationFWHM = new XYTextAnnotation("FWHM "+formatter.format(fwhm), xa, ya+2*deltaY);
        annotationFWHM.setTextAnchor(TextAnchor.BOTTOM_LEFT);
        
        annotationPeakValue.setFont(new Font("Dialog", Font.BOLD, 12));
        plot.addAnnotation(annotationPeakValue);
        annotationPeakPosition.setFont(new Font("Dialog", Font.BOLD, 12));
        plot.addAnnotation(annotationPeakPosition);
        annotationFWHM.setFont(new Font("Dialog", Font.BOLD, 12));
        plot.addAnnotation(annotationFWHM);
	
		if (logger.isTraceEnabled()) {
			logger.trace("createChart(IntervalXYDataset) - end");
		}

	}
	
    private XYDataset[] createDataset(double[] data) {
    	
		if (logger.isTraceEnabled()) {
			logger.trace("createDataset() - start");
		}
		
		XYSeries obsSeries = new XYSeries("Observation");
		XYSeries fitSeries = new XYSeries("Fit");
		
		XYSeriesCollection obsDataset = new XYSeriesCollection();
		XYSeriesCollection fitDataset = new XYSeriesCollection();
		
		for (int i=0; i<data.length; i++) {
			// Observations go at x = index plus the first start index, so with a start of 100 the
			// points run 100, 101 and onward.
			obsSeries.add(i+initialIndex.get(0), data[i]);
		}
		
		obsDataset.addSeries(obsSeries);
		
		// Integer division: with 57 points delta is 5, so the wings are points 0 to 4 and 52 to
		// 56; with fewer than 10 points delta is 0 and no wing points are added.
		int delta = data.length/10;
		double[] init = {StatUtils.mean(data), 1};
		// Degree 1 gives a straight baseline; the start point is an intercept equal to the mean
		// and a slope of 1.
		PolynomialCurveFitter pFitter = PolynomialCurveFitter.create(1).withStartPoint(init);
		
		WeightedObservedPoints obsWings = new WeightedObservedPoints();
		for (int i=0; i<delta; i++) {
			obsWings.add(i+initialIndex.get(0), data[i]);
		}
		for (int i=data.length-delta; i<data.length; i++) {
			obsWings.add(i+initialIndex.get(0), data[i]);
		}
		// Only the wings feed the baseline fit, so the peak in the middle does not pull the line
		// upward.
		double[] pFitParams = pFitter.fit(obsWings.toList());
		if (logger.isInfoEnabled()) {
			logger.info("polynomial fit params(double[]) - " + Arrays.toString(pFitParams));
		}
		PolynomialFunction pFunction = new PolynomialFunction(pFitParams);

		WeightedObservedPoints obsPoints = new WeightedObservedPoints();
		for (int i=0; i<data.length; i++) {
			// Subtracts the baseline at each x so the Gaussian fit sees only the peak above it.
			obsPoints.add(i+initialIndex.get(0), data[i]-pFunction.value(i+initialIndex.get(0)));
		}
		GaussianCurveFitter gFitter = GaussianCurveFitter.create();
		
		// The returned array holds normalisation, mean and sigma in that order, as the Gaussian
		// constructor below uses them.
		double[] gFitParams = gFitter.fit(obsPoints.toList());
		
		if (logger.isInfoEnabled()) {
			logger.info("gaussian fit params(double[]) - " + Arrays.toString(gFitParams));
		}
		
		Gaussian gFunction = new Gaussian(gFitParams[0], gFitParams[1], gFitParams[2]);
		

		// Samples the fit nine times between neighbouring x values, at x+0.1 through x+0.9 and
		// skipping the integers, so the line looks smooth; the last sample lies 0.9 past the last
		// observation.
		for (int i=0; i<data.length; i++) {
			for (int j=1; j<10; j++) {
				double pt = i+initialIndex.get(0)+(double)j/10;
				// Adds the baseline back so the curve lies over the raw observations.
				fitSeries.add(pt, gFunction.value(pt)+pFunction.value(pt));
			}
		}
		
		fitDataset.addSeries(fitSeries);
		
		XYDataset[] dataset = new XYDataset[]{obsDataset, fitDataset};
		
		peakPosition = gFitParams[1];
		// Height on the plotted scale is the Gaussian amplitude plus the baseline at the centre;
		// for example, an amplitude of 40 over a baseline of 10 gives 50.
		peakValue = gFitParams[0]+pFunction.value(gFitParams[1]);
		// FWHM is 2·sqrt(2 ln 2), about 2.3548, times sigma, so a sigma of 2 gives about 4.71.
		fwhm = 2*Math.sqrt(2*Math.log(2))*gFitParams[2];
		
		if (logger.isTraceEnabled()) {
			logger.trace("createDataset() - end");
		}
		
		return dataset;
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
