/*
 * Shows a dot chart of averaged guide target positions taken from the guider status topic, and can
 * broadcast random guider measured errors once a second. Each status message is parsed from XML,
 * and its target x and y, cut to whole mm, go into a 20-slot buffer. Each full buffer is averaged
 * into one new chart point. Chart points live in two 1000-slot arrays whose index is the domain
 * value, and once the arrays are full the oldest point scrolls off. The start button does nothing
 * until a status message has arrived, since it copies that message's track ID into the outgoing
 * error.
 */
package edu.welrivex.loui.common.dct.views;

import TCSDataDefinitions.TCSGuiderCommand.GuiderMeasuredError;
import TCSDataDefinitions.TCSGuiderStatus.GuideTargetPosition;

import edu.welrivex.lig.common.utils.DateTimeConverter;
import edu.welrivex.lig.common.utils.DateTimeMatcher;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.joda.time.DateTime;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;

/**
 * View that charts the averaged guide target position and can broadcast test guider errors.
 */

public class ChartView extends ViewPart {

	private static final Logger logger = Logger.getLogger(ChartView.class);

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "edu.welrivex.loui.common.views.chart";
	private Composite composite;
	/**
	 * Chart buffers indexed by sample number; slots not yet written hold Integer.MIN_VALUE, which
	 * plots far below the -500 lower range bound and so stays out of view.
	 */
	private double[] xCoords = new double[1000];
	private double[] yCoords = new double[1000];
	private ChartComposite frame;
	private JFreeChart guiderPositionChart;
	private NumberAxis range = new NumberAxis("Probe Position");
	private NumberAxis domain = new NumberAxis(" ");
	/**
	 * Raw positions gathered between chart updates; position is the next slot to write, from 0 to
	 * 19.
	 */
	private int[] xPositions = new int[20];
	private int[] yPositions = new int[20];
	private int position = 0;
	/**
	 * Next free chart slot; it climbs to 1000 and then stays there, so from then on every new
	 * point scrolls the buffers.
	 */
	int insertionIndex = 0;

	/**
	 * Latest parsed status, written by the listener and read by the start button for its track ID;
	 * null until the first message arrives.
	 */
	GuideTargetPosition tcsGuideTargetPosition;
	/**
	 * A single error object reused by every timer tick, which refills it before serializing.
	 */
	GuiderMeasuredError tcsGuiderMeasuredError = new GuiderMeasuredError();
	int delay = 0; // delay for 0 sec.
	int period = 1000; // repeat every sec.
	long commandID = -1;
	Timer timerGuiderError;

	Serializer serializer;
	String msg = "";

	/**
	 * The constructor.
	 */
	public ChartView() {
		logger.debug("ChartView() - start");

		logger.debug("ChartView() - end");
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		logger.debug("createPartControl(Composite) - start");

		// add a listener to the broadcast message from the server
		Messenger.addDistributedMessageListener("TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSGuiderStatusSV",
				new MsgListenerGuiderStatus(), getClass().getName(), false);

		Registry registry = new Registry();
		Strategy strategy = new RegistryStrategy(registry);
		// This serializer is used only for outgoing guider errors; DateTime fields go through
		// DateTimeConverter once the binding below is registered.
		serializer = new Persister(strategy, new Format(2));

		try {
			registry.bind(DateTime.class, DateTimeConverter.class);
		} catch (Exception e) {
			logger.error("createPartControl(Composite)", e);

			e.printStackTrace();
		}

		// Initialize arrays with the minimum integer value
		Arrays.fill(xCoords, Integer.MIN_VALUE);
		Arrays.fill(yCoords, Integer.MIN_VALUE);

		composite = new Composite(parent, SWT.NONE);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd_composite);
		composite.setLayout(new GridLayout(1, true));

		// The chart is built once over the initial arrays, and updateChart later swaps in a fresh
		// dataset.
		guiderPositionChart = createChart(createDataset(xCoords, yCoords), "Guide Target Position");
		frame = new ChartComposite(composite, SWT.NONE, guiderPositionChart, true);
		frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		/*
		 * Composite which holds the buttons
		 */
		Composite cButton = new Composite(composite, SWT.NONE);
		cButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		GridLayout singleTextLayout = new GridLayout(2, false);
		singleTextLayout.verticalSpacing = 0;
		cButton.setLayout(singleTextLayout);

		final Button bStartGuiderError = new Button(cButton, SWT.PUSH);
		bStartGuiderError.setText("Start Guider Error Broadcast");
		bStartGuiderError.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		bStartGuiderError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {

				logger.debug("handleEvent(Event) - start");

				if (tcsGuideTargetPosition == null) {
					logger.debug("handleEvent(Event) - no guider status received yet");
					return;
				}
				// The track ID is copied only when the button is pressed, so later status messages
				// do not change it until the next press.
				tcsGuiderMeasuredError.setTrackID(tcsGuideTargetPosition.getTarget().getTrackID());
				// Cancel any earlier timer so repeated presses do not stack several broadcasts.
				if (timerGuiderError != null) {
					timerGuiderError.cancel();
				}
				timerGuiderError = new Timer();
				timerGuiderError.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							// Math.random gives values in [0, 1), so each error is under 1 mm on
							// each axis.
							tcsGuiderMeasuredError.setxError_mm(Math.random());
							tcsGuiderMeasuredError.setyError_mm(Math.random());
							tcsGuiderMeasuredError.setTcsGuideCorrectionTime(new DateTime());

							// serialize the message and sent it out
							StringWriter xmlWriter = new StringWriter();
							serializer.write(tcsGuiderMeasuredError, xmlWriter);
							msg = xmlWriter.toString();
							// The XML text goes out on the guider command topic once per period.
							Messenger.sendDistributedMessage("TCS.TCSSharedVariables.TCSSubData.TCSGuiderCommandSV",
									msg, false);
						} catch (Exception e) {
							logger.error("run()", e);

							e.printStackTrace();
						}
					}
				}, delay, period);

				logger.debug("handleEvent(Event) - end");
			}
		});

		final Button bStopGuiderError = new Button(cButton, SWT.PUSH);
		bStopGuiderError.setText("Stop Guider Error Broadcast");
		bStopGuiderError.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		bStopGuiderError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {

				logger.debug("handleEvent(Event) - start");

				// Timer.cancel may be called more than once, so pressing stop twice is harmless,
				// and start always makes a new Timer.
				if (timerGuiderError != null) {
					timerGuiderError.cancel();
				}

				logger.debug("handleEvent(Event) - end");
			}
		});

		logger.debug("createPartControl(Composite) - end");
	}

	public void setFocus() {
	}

	@Override
	public void dispose() {
		logger.debug("dispose() - start");

		// Unregister the status listener and stop the broadcast timer so that nothing keeps
		// running after the view closes.
		Messenger.removeDistributedMessageListener("TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSGuiderStatusSV",
				ChartView.class.getName(), false);
		if (timerGuiderError != null) {
			timerGuiderError.cancel();
		}
		super.dispose();

		logger.debug("dispose() - end");
	}

	/**
	 * Guider Status msg listener.
	 */
	public class MsgListenerGuiderStatus extends MessageListenerForRCP {
		public void run() {

			// Takes the first entry from the inherited message queue.
			Message msg = message.removeFirst();

			try {

				// This matcher is used to match a date time tag to a specific class type
				Serializer serializer = new Persister(new DateTimeMatcher(), new Format(2));

				tcsGuideTargetPosition = serializer.read(GuideTargetPosition.class, getMessageString(msg));

				// The cast drops the fraction, so 12.7 becomes 12 and -3.9 becomes -3.
				int x = (int) tcsGuideTargetPosition.getTarget().getxPosition_mm();
				int y = (int) tcsGuideTargetPosition.getTarget().getyPosition_mm();

				// Only every 20th call adds a chart point.
				averagePoints(x, y);

			} catch (Exception e) {
				logger.error("run()", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a dataset from the given coordinates.
	 * 
	 * @return The dataset.
	 */
	private XYDataset createDataset(double[] _xCoords, double[] _yCoords) {

		XYSeries xSeries = new XYSeries("X-Coordinates");
		XYSeries ySeries = new XYSeries("Y-Coordinates");

		// since the size of x,y coordinate arrays might be different, choose the max of both lengths
		int length = Math.max(_xCoords.length, _yCoords.length);
		for (int i = 0; i < length; i++) {

			if (i < _xCoords.length) {
				// The array index is the x value, which fits the fixed 0 to 1000 domain.
				xSeries.add(i, _xCoords[i]);
			}

			if (i < _yCoords.length) {
				ySeries.add(i, _yCoords[i]);
			}
		}

		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(xSeries);
		dataset.addSeries(ySeries);
		return dataset;
	}

	/**
	 * Creates a chart.
	 * <p>
	 * 
	 * @param dataset
	 * @param title
	 * @return A chart.
	 */
	private JFreeChart createChart(XYDataset dataset, String title) {
		JFreeChart chart = ChartFactory.createXYLineChart(title, "", "", dataset, PlotOrientation.VERTICAL, true,
				false, false);

		// Fixed bounds keep the view steady: averages are plotted against -500 to 500 and sample
		// numbers against 0 to 1000.
		range.setUpperBound(500);
		range.setLowerBound(-500);
		chart.getXYPlot().setRangeAxis(range);

		domain.setUpperBound(1000);
		domain.setLowerBound(0);
		chart.getXYPlot().setDomainAxis(domain);

		// Points are drawn as 2 by 2 dots.
		XYDotRenderer dotRenderer = new XYDotRenderer();
		dotRenderer.setDotHeight(2);
		dotRenderer.setDotWidth(2);
		chart.getXYPlot().setRenderer(dotRenderer);

		return chart;
	}

	private void updateChart(double deltaX, double deltaY) {

		// if we exceed the array size, shift all the array elements by one-position
		if (insertionIndex >= 1000) {

			for (int i = 0; i < 999; i++) {
				xCoords[i] = xCoords[i + 1];
				yCoords[i] = yCoords[i + 1];
			}
			xCoords[insertionIndex - 1] = deltaX;
			yCoords[insertionIndex - 1] = deltaY;

		} else {
			xCoords[insertionIndex] = deltaX;
			yCoords[insertionIndex] = deltaY;
			insertionIndex++;
		}

		// The whole dataset of 2000 values is rebuilt and set on the plot for each new point.
		guiderPositionChart.getXYPlot().setDataset(createDataset(xCoords, yCoords));
	}

	private void averagePoints(int x, int y) {

		/*
		 * Averages the position over 20 values
		 */
		xPositions[position] = x;
		yPositions[position] = y;

		// Once slot 19 is filled, the batch is averaged; position is set to -1 so the increment
		// below wraps it to 0.
		if (position == xPositions.length - 1) {
			position = -1;
			int sumX = 0;
			int sumY = 0;
			for (int i = 0; i < xPositions.length; i++) {
				sumX += xPositions[i];
				sumY += yPositions[i];
			}
			// For example, x values summing to 200 over 20 slots give an average of 10.0.
			double avgX = sumX / xPositions.length;
			double avgY = sumY / yPositions.length;
			updateChart(avgX, avgY);
		}
		position++;
	}

}
