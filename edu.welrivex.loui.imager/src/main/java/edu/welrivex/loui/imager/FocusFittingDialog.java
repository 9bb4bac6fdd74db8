/*
 * Shows a resizable dialog that takes a map of focus positions to FWHM values, fits a parabola to
 * them, and lets the user confirm or edit the focus position at the fitted minimum. When the
 * dialog area is built, createDataset runs first: it fits the curve, finds its minimum with a
 * Brent search, and computes chi-squared, p-value and the largest residual. It stores these in
 * fields that createMainChart, createResidualChart and the text box then read, so it must run
 * before them. Three tabs show the observations with the fit, the residuals, and a copyable table.
 * The text box updates focusPosition, which getFocusPosition returns after the dialog closes.
 */
package edu.welrivex.loui.imager;

import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.MathUtilities;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.awt.Font;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoint;
import org.apache.commons.math3.fitting.WeightedObservedPoints;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.univariate.BrentOptimizer;
import org.apache.commons.math3.optim.univariate.SearchInterval;
import org.apache.commons.math3.optim.univariate.UnivariateObjectiveFunction;
import org.apache.commons.math3.optim.univariate.UnivariateOptimizer;
import org.apache.commons.math3.optim.univariate.UnivariatePointValuePair;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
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
 * The fit results live in package-visible fields rather than being passed between methods, so the
 * order of calls in createDialogArea is what keeps them consistent.
 */
public class FocusFittingDialog extends Dialog {
	private static final Logger logger = Logger.getLogger(FocusFittingDialog.class);
	
	 // the main data dataset
    Map<Double, Double> data;
    
    private JFreeChart mainChart;
    private JFreeChart residualChart;
    
    XYPlot mainPlot;
    XYPlot residualPlot;
    
    ChartComposite mainFrame;
    ChartComposite residualFrame;
    
    /**
     * Holds five datasets built by createDataset: indices 0 to 2 feed the main chart and indices 3
     * and 4 feed the residual chart.
     */
    XYDataset[] fullDataset;
    
    /**
     * Abscissa of the parabola's minimum; it stays at full precision even though it is shown with
     * two decimals.
     */
    double fittedFocusPosition;
    /**
     * Value handed back to the caller; it starts equal to fittedFocusPosition and changes only
     * when the text box holds a parsable number.
     */
    double focusPosition;
    double minFwhmValue;
    double chisq;
    double pValue;
	/**
	 * Largest absolute residual, never negative because it starts at zero; it sizes the residual
	 * chart's vertical axis.
	 */
	double maxResidual;
	
	Text focusText;
	
	/**
	 * Two decimals with at least one integer digit, e.g. 123.456 becomes "123.46" and 0.5 becomes
	 * "0.50".
	 */
	NumberFormat formatter2 = new DecimalFormat("##0.00");
	/**
	 * One decimal, used for axis tick labels, e.g. 3.14159 becomes "3.1".
	 */
	NumberFormat formatter1 = new DecimalFormat("#0.0");
    
	public FocusFittingDialog(Shell parentShell) {
		super(parentShell);
		// Adds SWT.RESIZE to the default dialog shell style so the user can enlarge the charts.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/**
	 * The data map must be set before the dialog opens; with the one-argument constructor it stays
	 * null and building the dialog area fails at the first use of data.
	 */
	public FocusFittingDialog(Shell parentShell, Map<Double, Double> data) {
		this(parentShell);
		this.data = data;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		if (logger.isTraceEnabled()) {
			logger.trace("createDialogArea(Composite) - start"); //$NON-NLS-1$
		}

		// Must come first: it fills the fit fields that the charts, annotations and text box read
		// below.
		fullDataset = createDataset(data);
		
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		
		// Expanding in both directions makes the tab folder fill the scrolled area instead of
		// keeping its preferred size.
		ScrolledComposite sc = new ScrolledComposite (container, SWT.H_SCROLL|SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		 GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		 		gd.widthHint = 400;
		    gd.heightHint = 300;
		    sc.setLayoutData (gd);

		sc.setLayout(new GridLayout());
		
		CTabFolder ctabFolder = new CTabFolder(sc, SWT.TOP); 
		ctabFolder.setUnselectedCloseVisible(false);
		ctabFolder.setSimple(false);
		// Selected tabs get a vertical gradient from the list-selection colour to white across the
		// full height.
		ctabFolder.setSelectionBackground(new Color[] 
					{Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION), 
						Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)}, new int[] {100}, true);
		ctabFolder.setFont(JFaceResources.getBannerFont());
		ctabFolder.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
				
		sc.setContent(ctabFolder);


		// Add the tab category
		createMainChart(fullDataset);
		// The tab's control is a white composite so the chart panel sits on a plain background.
		CTabItem tabMain = new CTabItem(ctabFolder, SWT.NONE);
		tabMain.setText("Main Plot");
		Composite cChart = new Composite(ctabFolder, SWT.NONE);
		cChart.setLayout(new GridLayout());
		cChart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cChart.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tabMain.setControl(cChart);
		
		// The final argument turns on buffered drawing of the chart.
		mainFrame = new ChartComposite(cChart, SWT.NONE, mainChart, true);
		mainFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Add the tab category for the residual plot
		createResidualChart(fullDataset);
		CTabItem tabResidual = new CTabItem(ctabFolder, SWT.NONE);
		tabResidual.setText("Residual Plot");
		Composite cResidualChart = new Composite(ctabFolder, SWT.NONE);
		cResidualChart.setLayout(new GridLayout());
		cResidualChart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cResidualChart.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tabResidual.setControl(cResidualChart);
		
		residualFrame = new ChartComposite(cResidualChart, SWT.NONE, residualChart, true);
		residualFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Add the tab category for the tabular data
		CTabItem tabTabularData = new CTabItem(ctabFolder, SWT.NONE);
		// Lists the raw map entries so the user can read or copy the exact numbers behind the
		// plot.
		tabTabularData.setText("Tabular Data");
		Composite cTabularData = new Composite(ctabFolder, SWT.NONE);
		cTabularData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cTabularData.setLayout(new GridLayout());
		tabTabularData.setControl(cTabularData);
	
		// MULTI lets several rows be selected at once, which the copy handler below relies on.
		final Table table = new Table (cTabularData, SWT.BORDER | SWT.FULL_SELECTION
			    | SWT.MULTI | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TableColumn column1 = new TableColumn (table, SWT.NONE);
		column1.setText("Focus Position (\u03bcm)");
		TableColumn column2 = new TableColumn (table, SWT.NONE);
		column2.setText("FWHM (pixels)");
		
		// Rows follow the map's iteration order, and values use Double.toString, so they are not
		// rounded like the chart labels.
		for (Map.Entry<Double, Double> entry : data.entrySet()) {
		  TableItem item = new TableItem (table, SWT.NONE);
		  item.setText(new String[] {entry.getKey().toString(), entry.getValue().toString()});
		}

		// Packing after the rows exist sizes each column to its widest content.
		table.getColumn(0).pack();
		table.getColumn(1).pack();
		
		// Ctrl/Command+C copies the selected rows as comma separated text
		final Clipboard cb = new Clipboard(table.getDisplay());
		table.addListener(SWT.KeyUp, new Listener () {
			  public void handleEvent (Event event) {
				  // The state mask must equal CTRL or COMMAND exactly, so holding Shift as well
				  // does not trigger a copy.
				  if(event.stateMask == SWT.CTRL || event.stateMask == SWT.COMMAND) {
					  if (event.keyCode == 'c') {
						  int[] selection = table.getSelectionIndices(); // get all selected indices
						  // Sorting makes rows copy in table order regardless of the order in
						  // which they were selected.
						  Arrays.sort(selection);
						  StringBuilder sb = new StringBuilder();
						  for (int index : selection) {
						      TableItem item = table.getItem (index); // get the TableItem based on it's index-value
						      // Each selected row becomes a line such as "12.5,3.2".
						      sb.append(item.getText(0) + "," + item.getText(1));
						      sb.append(ApplicationConstants.CR);
						  }
						  // Replaces the system clipboard contents with the text as plain text.
						  cb.setContents(new Object[] {sb.toString()}, new Transfer[] {TextTransfer.getInstance()});
						  return;
					  }
				  }			   
		   }
		});
		
		// Two columns: the explanatory label on the left and the editable focus value on the
		// right.
		Composite cInfo = new Composite(container, SWT.NONE);
		cInfo.setLayout(new GridLayout(2, false));
		cInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));		

		Label l = new Label(cInfo, SWT.NONE);
		l.setText(new StringBuilder("Selecting OK will send the value in the text box to")
				.append(ApplicationConstants.CR)
 				.append("the AOS, and Cancel will send the base focus value.")
                .toString());
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false));
		l.setFont(JFaceResources.getDialogFont());
		
		// The text box is sized to about ten average characters of the parent's font.
		int inputTextColumns = 10;
		GC gcTmp = new GC(parent);
		FontMetrics fm = gcTmp.getFontMetrics();	
		int widthHintInput = inputTextColumns* fm.getAverageCharWidth();
		// The temporary GC holds a native resource, so it is disposed once the font metrics are
		// read.
		gcTmp.dispose();
		
		focusText = new Text(cInfo, SWT.NONE);
		focusText.setLayoutData(DisplayUtilities.rightGDH(widthHintInput));
		// The listener is added after this call, so showing the rounded value does not overwrite
		// focusPosition; it keeps full precision until the user edits.
		focusText.setText(formatter2.format(fittedFocusPosition));
		focusText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - start"); //$NON-NLS-1$
				}
				try {
					// Runs on every keystroke; text that does not parse, such as "" or "-", leaves
					// focusPosition at its last parsed value, not necessarily the fitted one.
					focusPosition = Double.parseDouble(focusText.getText());
				} catch(NumberFormatException nfe) {
					// do nothing just keep the default focus
				}
				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
				}
			}
		});
		
		l.setFocus();
		if (logger.isTraceEnabled()) {
			logger.trace("createDialogArea(Composite) - end"); //$NON-NLS-1$
		}
		return container;
	}
	
	/**
	 * Reads fittedFocusPosition, minFwhmValue, chisq and pValue, so it needs createDataset to have
	 * run.
	 */
	private void createMainChart(XYDataset[] dataset) {
		if (logger.isTraceEnabled()) {
			logger.trace("createMainChart(IntervalXYDataset) - start"); //$NON-NLS-1$
		}
        // The chart starts with no dataset and has a legend but no tooltips or URLs; the three
        // datasets are attached to separate indices below.
        mainChart = ChartFactory.createXYLineChart("Focus Run Values", 
        	"Focus Position", "FWHM", null, 
            PlotOrientation.VERTICAL, true, false, false);

        mainChart.setBackgroundPaint(java.awt.Color.white);
        
        mainPlot = (XYPlot)mainChart.getPlot();
        mainPlot.setDataset(0, dataset[0]); // observations
        mainPlot.setDataset(1, dataset[1]); // parabolic fit
        mainPlot.setDataset(2, dataset[2]); // fitted minimum

        // Draws observations as separate magenta diamonds with no connecting line.
        XYShapeRenderer renderer0 = new XYShapeRenderer();
        renderer0.setSeriesPaint(0, java.awt.Color.magenta);
        
        // Tooltip text is the x and y values with two decimals, e.g. "(12.50, 3.20)".
        StandardXYToolTipGenerator generator = new StandardXYToolTipGenerator(
       		 "({1}, {2})",
        		 formatter2,formatter2 
        		 );
        
        renderer0.setSeriesToolTipGenerator(0, generator);
        
        Shape diamond = ShapeUtilities.createDiamond(3.0f);
        renderer0.setSeriesShape(0, diamond);
        mainPlot.setRenderer(0, renderer0);

        // The fit series is drawn as a blue line without markers.
        XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
        renderer1.setSeriesLinesVisible(0, true);
        renderer1.setSeriesShapesVisible(0, false);
        // blue = fit
        renderer1.setSeriesPaint(0, java.awt.Color.blue);
        
        renderer1.setSeriesToolTipGenerator(0, generator);
        mainPlot.setRenderer(1, renderer1);
        mainPlot.mapDatasetToRangeAxis(1, 0);

        mainPlot.setBackgroundPaint(java.awt.Color.lightGray);
        mainPlot.setRangeGridlinePaint(java.awt.Color.white);

        NumberAxis xAxis = (NumberAxis)mainPlot.getDomainAxis();
        xAxis.setLabel("Focus Position (\u03bcm)");
        xAxis.setLowerMargin(0.01);
        xAxis.setUpperMargin(0.01);
       
        // Replaces the default range axis; including zero in the auto range anchors the FWHM scale
        // at the origin.
        NumberAxis yAxis = new NumberAxis("FWHM (pixels)");
        yAxis.setNumberFormatOverride(formatter1);
        yAxis.setLowerMargin(0.10);
        yAxis.setUpperMargin(0.10);
        yAxis.setAutoRangeIncludesZero(true);
       yAxis.setAutoRange(true);

        mainPlot.setRangeAxis(yAxis);
       
		// a poor fit is shown in red
		java.awt.Color annotationColor = java.awt.Color.black;
		// p-values below 0.9 turn all four annotation lines red.
		if (pValue < 0.9) {
			annotationColor = java.awt.Color.red;
		}
		// Positions are fixed data coordinates taken from the axis ranges as they are now. For an
		// x range of 0 to 100 and a y range of 0 to 10, xa is 5, ya starts at 4.5 and deltaY is 1,
		// giving lines at 4.5, 3.5, 2.5 and 1.5.
		double xa = xAxis.getRange().getLowerBound() +
				xAxis.getRange().getLength() * 0.05;
		double ya = yAxis.getRange().getLowerBound() + 
				yAxis.getRange().getLength() * 0.45;
		double deltaY = yAxis.getRange().getLength() * 0.10;
		XYTextAnnotation annotation = new XYTextAnnotation(new StringBuilder("Best Focus Position: ")
				.append(formatter2.format(fittedFocusPosition)).toString(),
								xa, ya);
		// With a bottom-left anchor, each line's text sits above its y value, so stepping ya down
		// stacks the lines top to bottom.
		annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
		annotation.setFont( new Font("Dialog", Font.BOLD,12));
		annotation.setPaint(annotationColor);
		mainPlot.addAnnotation(annotation);
		
		ya -= deltaY;
		annotation = new XYTextAnnotation(new StringBuilder("Minimum FWHM: ")
				.append(formatter2.format(minFwhmValue)).toString(),
								xa, ya);
		annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
		annotation.setFont( new Font("Dialog", Font.BOLD,12));
		annotation.setPaint(annotationColor);
		mainPlot.addAnnotation(annotation);
		
		ya -= deltaY;
		annotation = new XYTextAnnotation(new StringBuilder("chi-squared: ")
				.append(formatter2.format(chisq)).toString(),
						xa, ya);
		annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
		annotation.setFont( new Font("Dialog", Font.BOLD,12));
		annotation.setPaint(annotationColor);
		mainPlot.addAnnotation(annotation);
		
		ya -= deltaY;
		annotation = new XYTextAnnotation(new StringBuilder("p-value: ")
			.append(formatter2.format(pValue)).toString(),
						xa, ya);
		annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
		annotation.setFont( new Font("Dialog", Font.BOLD,12));
		annotation.setPaint(annotationColor);
		mainPlot.addAnnotation(annotation);
		
        // The fitted minimum is drawn as a single cyan diagonal cross.
        XYShapeRenderer rendererFit = new XYShapeRenderer();
        rendererFit.setSeriesPaint(0, java.awt.Color.cyan);
        rendererFit.setSeriesToolTipGenerator(0, generator);
        
        Shape cross = ShapeUtilities.createDiagonalCross(4f, 1f);
        rendererFit.setSeriesShape(0, cross);
        mainPlot.setRenderer(2, rendererFit);
        
        if (logger.isTraceEnabled()) {
			logger.trace("createMainChart(IntervalXYDataset) - end"); //$NON-NLS-1$
		}
	}

	/**
	 * Needs at least two entries because it reads the second position. Keys and values are paired
	 * by their iteration order, and the spacing of the first two keys is taken as the step for the
	 * whole run.
	 */
	private XYDataset[] createDataset(Map<Double, Double> data) {
		if (logger.isTraceEnabled()) {
            logger.trace("createDataset() - start"); //$NON-NLS-1$
        }

        double[] focusPositions = ArrayUtils.toPrimitive(
        		data.keySet().toArray(new Double[0]));
        
        double[] fwhmVals = ArrayUtils.toPrimitive(
        		data.values().toArray(new Double[0]));
        
        // Step between positions, e.g. keys 100, 110, 120 give 10; it sets both the search margin
        // and the fit sampling.
        double delta = focusPositions[1] - focusPositions[0];
        
        XYSeries obsSeries = new XYSeries("Observation");
        XYSeries fitSeries = new XYSeries("Parabolic Fit");
        // mimimum of fit
        XYSeries fittedValueSeries = new XYSeries("Fitted Value");
        XYSeries residualSeries = new XYSeries("Residuals");
        XYSeries residualBestFocusSeries = new XYSeries("Best Focus Position");
        XYSeriesCollection obsDataset = new XYSeriesCollection();
        XYSeriesCollection fitDataset = new XYSeriesCollection();
        XYSeriesCollection fittedValueDataset = new XYSeriesCollection();
        XYSeriesCollection residualDataset = new XYSeriesCollection();
        XYSeriesCollection residualBestFocusDataset = new XYSeriesCollection();
                       
        for (int i = 0; i < focusPositions.length; i ++) {
        	obsSeries.add(focusPositions[i],fwhmVals[i]);
        }
        obsDataset.addSeries(obsSeries);

       /* Instantiate a second-degree polynomial fitter. */
       double[] init = {100, -0.5, 0.001};
       
       // Fits a quadratic starting from the init guess; the coefficients come back constant term
       // first.
       PolynomialCurveFitter fitter = PolynomialCurveFitter.create(2).withStartPoint(init);
       WeightedObservedPoints obs = new WeightedObservedPoints();
       
       for (int i = 0; i < focusPositions.length; i ++) {
       	obs.add(focusPositions[i],fwhmVals[i]);
       }

       // For coefficients [c0, c1, c2], PolynomialFunction below evaluates c0 + c1·x + c2·x².
       double[] best = fitter.fit(obs.toList());

       // Writes the fitted coefficients to standard output.
       System.out.println(Arrays.toString(best));

       UnivariateFunction pf = new PolynomialFunction(best);
       
       // find the minimum of the fitted parabola
       UnivariateOptimizer optimizer = new BrentOptimizer(1e-10, 1e-14);

       // Brent's method searches two steps beyond each end: for 100 to 120 with step 10 the
       // interval is 80 to 140. The result always lies inside that interval. More than 100
       // evaluations makes the optimizer throw.
       UnivariatePointValuePair minPoint = optimizer.optimize
       			(new MaxEval(100),
       					new UnivariateObjectiveFunction(pf),
       					GoalType.MINIMIZE, new SearchInterval(focusPositions[0] - 2*delta, focusPositions[focusPositions.length-1] + 2*delta));
       
       System.out.println(new StringBuilder()
       				.append(minPoint.getPoint())
       				.append(",")
       				.append(minPoint.getValue())
       				.toString());
       
       // sample the fit in tenths of a step, starting one step before the first position
       for (int j=1; j < 10; j++) {
    	   // Adds points one step before the first position at tenths of a step, e.g. 91 to 99 for
    	   // first position 100 and step 10.
    	   double pt = focusPositions[0] - delta + (delta*j/10.0);
    	   fitSeries.add(pt, pf.value(pt));
       }
       
       // Adds nine points after each position, so the curve runs up to last + 0.9 step. The
       // measured positions themselves are never sampled because j starts at 1.
       for (int i = 0; i < focusPositions.length; i ++) {
    	   for (int j=1; j < 10; j++) {
    		   double pt = focusPositions[i] + delta*j/10.0;
    		   fitSeries.add(pt, pf.value(pt));
    	   }
       }
       
       fitDataset.addSeries(fitSeries);
       
       fittedFocusPosition = minPoint.getPoint();
       minFwhmValue = minPoint.getValue();
       // initial value
       focusPosition = fittedFocusPosition;
       
       // chi-squared of the observations against the fitted parabola
       double[] observed = fwhmVals;
       double[] expected = new double[observed.length];
       // The list keeps insertion order, so index j matches fwhmVals[j].
       List<WeightedObservedPoint> obsList = obs.toList();
       for (int j = 0; j < observed.length; j++) {
    	   WeightedObservedPoint p = obsList.get(j);
    	   // observed is the same array as fwhmVals, so these writes land in fwhmVals; each writes
    	   // back the y value added from it.
    	   observed[j] = p.getY();
    	   expected[j] = pf.value(p.getX());
       }
       // The expected values come from the fitted parabola at each observed position; the point
       // count is passed as the second argument for the p-value.
       chisq = MathUtilities.chisq(expected, observed);
       pValue = MathUtilities.pochisq(chisq, expected.length);
       
       fittedValueSeries.add(fittedFocusPosition,minFwhmValue);
       fittedValueDataset.addSeries(fittedValueSeries);

       maxResidual = 0.0;
       for (int i = 0; i < focusPositions.length; i ++ ) {
    	   
    	    // Residual is observed minus fitted, e.g. 3.2 observed against 3.0 fitted gives 0.2.
    	    double res = fwhmVals[i] - pf.value(focusPositions[i]);
    	   
    	    residualSeries.add( focusPositions[i], res);
    	    maxResidual = Math.max(maxResidual, Math.abs(res));
       }
       residualDataset.addSeries(residualSeries);
       
       
       // Marks the best focus on the residual chart's zero line.
       residualBestFocusSeries.add(fittedFocusPosition, 0.0);
       residualBestFocusDataset.addSeries(residualBestFocusSeries);
       
       // Index order is fixed: the chart methods read 0 to 2 and 3 to 4 by position.
       XYDataset[] dataset = new XYDataset[5];
       dataset[0] = obsDataset;
       dataset[1] = fitDataset;
       dataset[2] = fittedValueDataset;
       dataset[3] = residualDataset;
       dataset[4] = residualBestFocusDataset;
       if (logger.isTraceEnabled()) {
            logger.trace("createDataset() - end"); //$NON-NLS-1$
        }
       
       return dataset;
	}
	
	/**
	 * Reads datasets 3 and 4 and maxResidual, so it needs createDataset to have run.
	 */
	private void createResidualChart(XYDataset[] dataset) {
		if (logger.isTraceEnabled()) {
			logger.trace("createResidualChart(IntervalXYDataset) - start"); //$NON-NLS-1$
		}
		residualChart = ChartFactory.createXYLineChart("Residuals (Observed - Fitted)", 
				"Focus Position", "FWHM Residual", null, 
  	            PlotOrientation.VERTICAL, true, false, false);

  	      residualChart.setBackgroundPaint(java.awt.Color.white);
  			
  	      residualPlot = (XYPlot)residualChart.getPlot();

  	      // residuals
  	      residualPlot.setDataset(0, dataset[3]);
  	      
  	      // best focus position
  	      residualPlot.setDataset(1, dataset[4]);
  	            	      
  	      // magenta = residuals
  	      XYShapeRenderer renderer0 = new XYShapeRenderer();
  	      renderer0.setSeriesPaint(0, java.awt.Color.magenta);
  	     
  	      StandardXYToolTipGenerator generator = new StandardXYToolTipGenerator(
  	         		 "({1}, {2})",
  	          		 formatter2,formatter2 
  	          		 );
  	      
  	      renderer0.setSeriesToolTipGenerator(0, generator);
  	      Shape diamond = ShapeUtilities.createDiamond(3.0f);
  	      renderer0.setSeriesShape(0, diamond);
  	      
  	      residualPlot.setRenderer(0, renderer0);

  	      // Horizontal blue line at zero residual.
  	      ValueMarker marker = new ValueMarker(0.0);  // position is the value on the axis
  	      marker.setPaint(java.awt.Color.blue);
  	      residualPlot.addRangeMarker(marker);

  	      // Keeps the best-focus point on the same vertical scale as the residuals.
  	      residualPlot.mapDatasetToRangeAxis(1, 0);

  	      residualPlot.setBackgroundPaint(java.awt.Color.lightGray);
  	      residualPlot.setRangeGridlinePaint(java.awt.Color.white);
  	      
  	      NumberAxis xAxis = (NumberAxis)residualPlot.getDomainAxis();
  	      xAxis.setLabel("Focus Position (\u03bcm)");
  	      
  	      xAxis.setLowerMargin(0.01);
  	     xAxis.setUpperMargin(0.01);
  	      
  	     NumberAxis yAxis = new NumberAxis("FWHM Residuals (pixels)");
  	     yAxis.setNumberFormatOverride(formatter1);
  	     
  	    // symmetric range around zero, wide enough for the largest residual
  	   	yAxis.setRangeAboutValue(0,maxResidual*2.2);
  	  	// The length is 2.2 times the largest residual, centred on zero, so the range is
  	  	// ±1.1·maxResidual; e.g. 0.5 gives −0.55 to 0.55.
  	  	residualPlot.setRangeAxis(yAxis);
  	      // initial zero residual - best focus position
  	      XYShapeRenderer rendererFit = new XYShapeRenderer();
	      
  	      // The best-focus marker uses the same cyan cross as the main chart's minimum.
  	      rendererFit.setSeriesPaint(0, java.awt.Color.cyan);
  	      rendererFit.setSeriesToolTipGenerator(0, generator);
           
           
           Shape cross = ShapeUtilities.createDiagonalCross(4f, 1f);
           rendererFit.setSeriesShape(0, cross);
           residualPlot.setRenderer(1, rendererFit);
           
  	      
  	      if (logger.isTraceEnabled()) {
				logger.trace("createResidualChart(IntervalXYDataset) - end"); //$NON-NLS-1$
			}
	}
	
	// creates the OK and Cancel buttons
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (logger.isTraceEnabled()) {
			logger.trace("createButtonsForButtonBar(Composite) - start"); //$NON-NLS-1$
		}

		// OK is the default button, so Enter selects it.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		 createButton(parent, IDialogConstants.CANCEL_ID,
		 IDialogConstants.CANCEL_LABEL, false);
	
		
		if (logger.isTraceEnabled()) {
			logger.trace("createButtonsForButtonBar(Composite) - end"); //$NON-NLS-1$
		}
	}

	@Override
	protected void okPressed() {
		if (logger.isTraceEnabled()) {
			logger.trace("okPressed() - start"); //$NON-NLS-1$
		}

		// The superclass sets the OK return code and closes the dialog.
		super.okPressed();
		if (logger.isTraceEnabled()) {
			logger.trace("okPressed() - end"); //$NON-NLS-1$
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (logger.isTraceEnabled()) {
			logger.trace("buttonPressed(int) - start"); //$NON-NLS-1$
		}

		// The superclass dispatches OK and Cancel to okPressed and cancelPressed.
		super.buttonPressed(buttonId);
		if (logger.isTraceEnabled()) {
			logger.trace("buttonPressed(int) - end"); //$NON-NLS-1$
		}
	}

	// overriding this methods allows you to set the
	// title of the custom dialog
	@Override
	protected void configureShell(Shell newShell) {
		if (logger.isTraceEnabled()) {
			logger.trace("configureShell(Shell) - start"); //$NON-NLS-1$
		}

		super.configureShell(newShell);
		// Sets the window title, the same text as the main chart's title.
		newShell.setText("Focus Run Values");

		if (logger.isTraceEnabled()) {
			logger.trace("configureShell(Shell) - end"); //$NON-NLS-1$
		}
	}
	
    /**
     * Returns the same field whichever button closed the dialog; callers tell OK from Cancel by
     * the return code of open.
     */
    public double getFocusPosition() {
                    return focusPosition;
    }

}
