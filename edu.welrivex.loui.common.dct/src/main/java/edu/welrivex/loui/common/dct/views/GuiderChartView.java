package edu.welrivex.loui.common.dct.views;

import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;

import java.awt.Color;
import java.util.Arrays;

import javax.jms.Message;

import jsky.science.MathUtilities;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * Three tabs, each a chart with two range axes: position, FWHM with flux, and background with
 * peak. Each chart plots the last DIM guider samples.
 */
public class GuiderChartView extends ViewPart
{
	private final static Logger logger = Logger.getLogger( GuiderChartView.class );
	/**
	 * Separate logger that receives one fixed-width row per guide sample.
	 */
	private final static Logger guiderInfoLogger = Logger.getLogger( "GuiderInfoLogging" );
	public static final String ID = "edu.welrivex.loui.common.views.chart.guider";

	// number of guide samples kept in each plot
	private static final int DIM = 500;

	private Composite cMain;

	/**
	 * XY Plot populated data arrays.
	 */
	private double[] xcVals = new double[DIM];
	private double[] ycVals = new double[DIM];
	private double[] fwhmVals = new double[DIM];
	private double[] fluxVals = new double[DIM];
	private double[] backgroundVals = new double[DIM];
	private double[] peakVals = new double[DIM];
	
	/**
	 * XY series containers for arrays.
	 */
	private XYSeries xSeries = new XYSeries("XC");
	private XYSeries ySeries = new XYSeries("YC");
	private XYSeries fSeries = new XYSeries("FWHM");
	private XYSeries mSeries = new XYSeries("MAG");
	private XYSeries bSeries = new XYSeries("BACKGROUND");
	private XYSeries pSeries = new XYSeries("PEAK");
	private XYSeriesCollection datasetX = new XYSeriesCollection();
	private XYSeriesCollection datasetY = new XYSeriesCollection();
	private XYSeriesCollection datasetF = new XYSeriesCollection();
	private XYSeriesCollection datasetM = new XYSeriesCollection();
	private XYSeriesCollection datasetB = new XYSeriesCollection();
	private XYSeriesCollection datasetP = new XYSeriesCollection();
	/**
	 * In each pair, index 0 plots in red against the left axis and index 1 in blue against the
	 * second axis.
	 */
	private XYDataset[] datasetTab1 = {datasetX, datasetY};
	private XYDataset[] datasetTab2 = {datasetF, datasetM};
	private XYDataset[] datasetTab3 = {datasetB, datasetP};
	private JFreeChart guiderInfoChartXY;
	private JFreeChart guiderInfoChartFM;
	private JFreeChart guiderInfoChartBP;

	/**
	 * Description of the axes.
	 */
	String[] axisLabelXY = {"X Pixel Position",  "Y Pixel Position"};
	/**
	 * These are defaults until the first frame of a series replaces them.
	 */
	double[] axisCenterXY = {100.0, 100.0};
	double[] axisLengthXY = {100.0, 100.0};
	String[] axisLabelFM = {"FWHM (\")",  "Flux (ergs s\u207b\u00b9 cm\u207b\u00b2)"};
	double[] axisCenterFM = {5.0, 10.0};
	double[] axisLengthFM = {4.0, 2.0};
	String[] axisLabelBP = {"Sky Background",  "Peak Count"};
	double[] axisCenterBP = {500.0, 35000.0};
	double[] axisLengthBP = {100.0, 70000.0};

	private NumberAxis domain = new NumberAxis("Frame Number");
	/**
	 * Position in XY data arrays where next guide sample will be stored.
	 */
	private int insertionIndex = 1;
	private int frameNumber = 0;

	/**
	 * GuiderChartView constructor.
	 */
	public GuiderChartView()
	{
		if(logger.isDebugEnabled()){
			logger.debug("GuiderChartView() - start");
		}

		if(logger.isDebugEnabled()){
			logger.debug("GuiderChartView() - end");
		}
	}

	/**
	 * Create the plugin contents.
	 */
	public void createPartControl( Composite parent )
	{
		if(logger.isDebugEnabled()){
			logger.debug("createPartControl(Composite) - start");
		}

		// add a topic listener
		Messenger.addDistributedMessageListener("guiderChartInfo", new MsgListenerGuiderChartInfo(), this.getClass().getName(), false);

		// initialize the dataset
		initializeDatasets();

		// create the initial Series
		createDatasets();

		cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cMain.setLayout(new GridLayout());
		TabFolder  tabFolder = new TabFolder(cMain, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TabItem tab1 = new TabItem(tabFolder, SWT.BORDER);
		tab1.setText("X && Y Position");
		Composite c1 =	new Composite(tabFolder, SWT.NONE);
		c1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		c1.setLayout(new GridLayout());
		tab1.setControl(c1);
		TabItem tab2 = new TabItem(tabFolder, SWT.BORDER);
		tab2.setText("FWHM && Flux");
		Composite c2 =	new Composite(tabFolder, SWT.NONE);
		c2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		c2.setLayout(new GridLayout());
		tab2.setControl(c2);
		TabItem tab3 = new TabItem(tabFolder, SWT.BORDER);
		tab3.setText("Background && Peak");
		Composite c3 =	new Composite(tabFolder, SWT.NONE);
		c3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		c3.setLayout(new GridLayout());
		tab3.setControl(c3);
			
		// create the X & Y jfree chart
		guiderInfoChartXY = createChart(datasetTab1, axisLabelXY, axisCenterXY,axisLengthXY);

		// create the JFree chart container
		ChartComposite frame = new ChartComposite(c1, SWT.NONE, guiderInfoChartXY, true);
		frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// create the FWHM & Flux jfree chart
		guiderInfoChartFM = createChart(datasetTab2, axisLabelFM, axisCenterFM,axisLengthFM);

		// create the JFree chart container
		frame = new ChartComposite(c2, SWT.NONE, guiderInfoChartFM, true);
		frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// create the Background & Peak jfree chart
		guiderInfoChartBP = createChart(datasetTab3, axisLabelBP, axisCenterBP,axisLengthBP);

		// create the JFree chart container
		frame = new ChartComposite(c3, SWT.NONE, guiderInfoChartBP, true);
		frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}


	public void setFocus( )
	{
	}	

	public void dispose() {
		if(logger.isDebugEnabled()){
			logger.debug("dispose() - start");
		}

		// The listener id must match the one used at registration. There it was
		// this.getClass().getName(), which is the same name unless the view is subclassed.
		Messenger.removeDistributedMessageListener("guiderChartInfo", GuiderChartView.class.getName(), false);
		super.dispose();

		if(logger.isDebugEnabled()){
			logger.debug("dispose() - end");
		}
	}


	/**
	 * Respond to a topic sample.
	 */
	public class MsgListenerGuiderChartInfo extends MessageListenerForRCP
	{
		/**
		 * A 0.1 shift puts axis 0's center at 90% of the first value and axis 1's at 110%. This
		 * pushes the two traces to opposite halves of the plot.
		 */
		final double centerShift = 0.1;	// shift the center away from center of plot a little
		final double rangeRatio = 0.5;	// magnify plot range about 0.5

		public void run()
		{
			Message msg = message.removeFirst();

			String msgString = getMessageString(msg);
			if(logger.isInfoEnabled()) {
				logger.info(LoggerUtilities.generateBrokerReceiveLogMessage(getTopic(msg), msgString));
			}

			// parse the message
			String pattern = "\\s+";
			// Expected fields, separated by whitespace: frame number, xc, yc, fwhm, magnitude,
			// background, peak.
			String fields[] = msgString.trim().split(pattern);
			// Frame numbers arrive 1-based. Frame 7 becomes index 6, and frame 1 or anything lower
			// becomes 0 and starts a new series.
			frameNumber = Math.max( Integer.parseInt(fields[0]) - 1, 0 ); // zero array using frame number
			// Capping at DIM routes later frames to the shifting branch. Frame 501 gives index
			// 500, so the oldest sample is dropped.
			insertionIndex = Math.min( frameNumber, DIM );					// does not exceed DIM data points
			double xc = Double.parseDouble(fields[1]);
			double yc = Double.parseDouble(fields[2]);
			double fwhm = Double.parseDouble(fields[3]);
			double mag = Double.parseDouble(fields[4]);
			// The magnitude is converted to flux, and the flux is what fluxVals and the MAG series
			// hold.
			double flux = MathUtilities.convertMagnitudeToFlux(mag);
			double background = Double.parseDouble(fields[5]);
			double peak = -999.0;
			// A peak that is not a number is kept as -999.0 in both the plot and the log.
			try
				{ peak = Double.parseDouble(fields[6]); }
			catch (NumberFormatException e)
			{ 	}

			// if new series, update axes based on first guider frame information
			if (frameNumber == 0) {
				guiderInfoLogger.info("New Guide Series (frame #,xc,yc,fwhm(\"),flux,background,peak)");
				// X & Y
				axisCenterXY[0] = xc*(1.0-centerShift);
				axisCenterXY[1] = yc*(1.0+centerShift);
				axisLengthXY[0] = xc*rangeRatio;
				axisLengthXY[1] = yc*rangeRatio;
				// FWHM & Flux
				axisCenterFM[0] = fwhm*(1.0-centerShift);
				axisCenterFM[1] = flux*(1.0+centerShift);
				axisLengthFM[0] = fwhm*rangeRatio;
				axisLengthFM[1] = flux*rangeRatio;
				// Background & Peak
				axisCenterBP[0] = background*(1.0-centerShift);
				// The peak axis is always 0 to 70000, whatever the first sample is.
				axisCenterBP[1] = 35000;
				axisLengthBP[0] = background*rangeRatio;
				axisLengthBP[1] = 70000;
				// push the changes to the plots
				updateAxes(guiderInfoChartXY,axisCenterXY,axisLengthXY);
				updateAxes(guiderInfoChartFM,axisCenterFM,axisLengthFM);
				updateAxes(guiderInfoChartBP,axisCenterBP,axisLengthBP);
				// start the time series from scratch
				initializeDatasets();
				// update the data arrays with first point
				xcVals[0] = xc;
				ycVals[0] = yc;
				fwhmVals[0] = fwhm;
				fluxVals[0] = flux;
				backgroundVals[0] = background;
				peakVals[0] = peak;
			}
			// not a new series so update the chart
			else {
				updateChart( xc, yc, fwhm, flux, background, peak );
			}
			
			guiderInfoLogger.info(String.format("%10d %10.2f %10.2f %10.2f %10.3E %10.2f %10.2f", frameNumber, xc, yc, fwhm, flux, background, peak));

		}
	}

	/**
	 * Initialize the data arrays that are used to plot information.
	 */
	private void initializeDatasets()
	{
		// Integer.MIN_VALUE marks empty slots. They are still added to the series but fall far
		// below every axis range, so they are not drawn.
		Arrays.fill( xcVals, Integer.MIN_VALUE );
		Arrays.fill( ycVals, Integer.MIN_VALUE );
		Arrays.fill( fwhmVals, Integer.MIN_VALUE );
		Arrays.fill( fluxVals, Integer.MIN_VALUE );
		Arrays.fill( backgroundVals, Integer.MIN_VALUE );
		Arrays.fill( peakVals, Integer.MIN_VALUE );
	}

	/**
	 * Create the initial data sets.
	 */
	private void createDatasets()
	{
		// use the data arrays to update the series
		updateSeries();
			
		// create dataset per series
		datasetX.addSeries(xSeries);
		datasetY.addSeries(ySeries);
		
		datasetF.addSeries(fSeries);
		datasetM.addSeries(mSeries);
		
		datasetB.addSeries(bSeries);
		datasetP.addSeries(pSeries);
	}

	/**
	 * Convert XY data arrays into XY series.
	 */
	private void updateSeries()
	{
		// clear the series before updating them
		xSeries.clear();
		ySeries.clear();
		fSeries.clear();
		mSeries.clear();
		bSeries.clear();
		pSeries.clear();
	
		// go through the array and add figures to the series
		for ( int i = 0; i < DIM; i++ ) {
			xSeries.add(i, xcVals[i]);
			ySeries.add(i, ycVals[i]);
			fSeries.add(i, fwhmVals[i]);
			mSeries.add(i, fluxVals[i]);
			bSeries.add(i, backgroundVals[i]);
			pSeries.add(i, peakVals[i]);
		}
	}

	/**
	 * Build a chart.
	 */
	private JFreeChart createChart(XYDataset[] dataset, String[] axisLabel, double[] axisCenter, double[] axisLength)
	{
		// create a chart without title, axis labels, dataset or legend
		JFreeChart chart = ChartFactory.createXYLineChart(
				null,
				null,
				null,
				null,
				PlotOrientation.VERTICAL,
				false,
				false,
				false);

		// create two Y axis and populate the plot
		NumberAxis range0 = new NumberAxis(axisLabel[0]);
		NumberAxis range1 = new NumberAxis(axisLabel[1]);
		XYPlot plot = chart.getXYPlot();
		// Dataset 1 is tied to range axis 1 further down. Without that mapping, both datasets
		// would scale against axis 0.
		plot.setDataset(0, dataset[0]);
		plot.setDataset(1, dataset[1]);

		// establish axis[0] parameters
		range0.setRangeAboutValue(axisCenter[0], axisLength[0]);
		range0.setLabelPaint(Color.red);
		range0.setTickLabelPaint(Color.red);
		plot.setRangeAxis(0, range0);

		// establish axis[1] parameters
		range1.setRangeAboutValue(axisCenter[1], axisLength[1]);
		range1.setLabelPaint(Color.blue);
		range1.setTickLabelPaint(Color.blue);
		plot.setRangeAxis(1, range1);

		// establish the domain axis
		domain.setUpperBound(DIM);
		domain.setLowerBound(0);
		domain.setVisible(false);
		plot.setDomainAxis(domain);

		// draw the first data set range 0 axis on the plot
		XYDotRenderer dotRenderer0 = new XYDotRenderer();
		dotRenderer0.setDotHeight(2);
		dotRenderer0.setDotWidth(2);
		dotRenderer0.setSeriesPaint(0,Color.red);
		plot.setRenderer(0,dotRenderer0);
		
		// draw the second data set range 1 axis on the plot
		XYDotRenderer dotRenderer1 = new XYDotRenderer();
		dotRenderer1.setDotHeight(2);
		dotRenderer1.setDotWidth(2);
		dotRenderer1.setSeriesPaint(0,Color.blue);
		plot.setRenderer(1,dotRenderer1);

		// associate the second data set with range axis 1
		plot.mapDatasetToRangeAxis(1, 1);

		// return the chart
		return chart;
	}


	/**
	 * Changes the two range axes in place. Used when a new series starts so the scale follows its
	 * first frame.
	 */
	private void updateAxes(JFreeChart chart, double[] axisCenter, double[] axisLength)
	{

		XYPlot plot = chart.getXYPlot();
		
		// update axis[0]
		NumberAxis range0 = (NumberAxis)plot.getRangeAxis(0);
		range0.setRangeAboutValue(axisCenter[0], axisLength[0]);
		plot.setRangeAxis(0, range0);

		// update axis[1]
		NumberAxis range1 = (NumberAxis)plot.getRangeAxis(1);
		range1.setRangeAboutValue(axisCenter[1], axisLength[1]);
		plot.setRangeAxis(1, range1);
	}


	private void updateChart(double x, double y, double f, double m, double b, double p)
	{
		// if the array has filled then shift values
		if ( insertionIndex >= DIM ) {
			// shift values
			for (int i = 0; i < DIM - 1; i++) {
				xcVals[i] = xcVals[i + 1];
				ycVals[i] = ycVals[i + 1];
				fwhmVals[i] = fwhmVals[i + 1];
				fluxVals[i] = fluxVals[i + 1];
				backgroundVals[i] = backgroundVals[i + 1];
				peakVals[i] = peakVals[i + 1];
			}
			// insert the data values
			xcVals[insertionIndex - 1] = x;
			ycVals[insertionIndex - 1] = y;
			fwhmVals[insertionIndex - 1] = f;
			fluxVals[insertionIndex - 1] = m;
			backgroundVals[insertionIndex - 1] = b;
			peakVals[insertionIndex - 1] = p;
			// write out the new domain axis for each chart
			guiderInfoChartXY.getXYPlot().setDomainAxis(domain);
			guiderInfoChartFM.getXYPlot().setDomainAxis(domain);
			guiderInfoChartBP.getXYPlot().setDomainAxis(domain);			
		}

		// if the array has not yet filled then just put values in array
		else {
			// put in the new data values
			xcVals[insertionIndex] = x;
			ycVals[insertionIndex] = y;
			fwhmVals[insertionIndex] = f;
			fluxVals[insertionIndex] = m;
			backgroundVals[insertionIndex] = b;
			peakVals[insertionIndex] = p;
		}

		// update the data series from the arrays
		updateSeries();

		// update the chart data sets
		guiderInfoChartXY.getXYPlot().setDataset(0, datasetTab1[0]);
		guiderInfoChartXY.getXYPlot().setDataset(1, datasetTab1[1]);
		guiderInfoChartFM.getXYPlot().setDataset(0, datasetTab2[0]);
		guiderInfoChartFM.getXYPlot().setDataset(1, datasetTab2[1]);
		guiderInfoChartBP.getXYPlot().setDataset(0, datasetTab3[0]);
		guiderInfoChartBP.getXYPlot().setDataset(1, datasetTab3[1]);

	}
}
