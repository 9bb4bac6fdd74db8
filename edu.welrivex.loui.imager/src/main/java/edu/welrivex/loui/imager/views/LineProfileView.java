/*
 * Shows two line-profile charts of the current image through the cursor: the pixel values along
 * the cursor's row and down its column. Cursor coordinates arrive as internal messages. While one
 * of two profile modes is on, the row and column are copied from the raw image into int arrays,
 * which are rebuilt into chart datasets. The two modes are toggled by the 'l' and 'L' keys or by
 * matching command messages, only one can be on at a time, and they set the charts' domain axes
 * either to the imager's current bounds or to the whole image. A single range axis shared by both
 * charts is rescaled from the image's user min and max, from a typed maximum, or when an
 * image-change message arrives.
 */
package edu.welrivex.loui.imager.views;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.imager.IApplicationKeys;
import edu.welrivex.loui.imager.model.LoisImage;

import javax.jms.Message;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

public class LineProfileView extends ViewPart implements IApplicationKeys {

	public static final String ID = "edu.welrivex.loui.imager.views.LineProfile";

	// Imager reference
	private Imager imager = Imager.getInstance();
	/**
	 * The image is read from the singleton when the view is built, so the Imager must already hold
	 * one; the profile arrays below are sized from it.
	 */
	private LoisImage loisImage = imager.getLoisImage();

	// GUI enttities
	private Composite composite;
	/**
	 * One entry per image column for the row profile and one per image row for the column profile;
	 * both arrays are reallocated when the image changes.
	 */
	private int[] rowProfile = new int[loisImage.getWidth()];
	private int[] columnProfile = new int[loisImage.getHeight()];
	/**
	 * Filled by setBounds from the imager: indices 0 and 1 are the x lower and upper bounds, and 2
	 * and 3 the y ones.
	 */
	private int[] bounds = new int[4];
	private ChartComposite xFrame, yFrame;
	private JFreeChart xChart, yChart;
	/**
	 * The same axis object is installed as the range axis of both charts, so every bound change
	 * made here rescales both plots at once.
	 */
	private NumberAxis range = new NumberAxis("Pixel Value");
	private NumberAxis xDomain = new NumberAxis("");
	private NumberAxis yDomain = new NumberAxis("");
	private boolean clientProfile = false;
	private boolean imageProfile = false;
	/**
	 * True exactly while clientProfile or imageProfile is on; coordinate messages are ignored
	 * otherwise.
	 */
	private boolean acceptNewProfiles = false;
	private Text maxTextField;
	private Button apply, reset;

	public LineProfileView() {
		super();
		setTitleToolTip("Row or Column Plots Through the Cursor Position on Imager");
	}

	@Override
	public void createPartControl(Composite parent) {

		//register this view with the messenger
		MsgListenerImageCoord msgListenerImageCoord = new MsgListenerImageCoord();
		// Each listener is registered under this class name so that dispose can remove the same
		// three subscriptions.
		Messenger.addInternalMessageListener("loisImageCoordinates", msgListenerImageCoord, this.getClass().getName());
		
		MsgListenerImageChange msgListenerImageChange = new MsgListenerImageChange();
		Messenger.addInternalMessageListener("loisImageChanged", msgListenerImageChange, this.getClass().getName());
		
		MsgListenerKeyCommand msgListenerKeyCommand = new MsgListenerKeyCommand();
		Messenger.addInternalMessageListener("loisCommand", msgListenerKeyCommand, this.getClass().getName());
		
		// Create a composite (sub-composite) for the charts to live in.
		composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite.setLayout(new GridLayout(1, true));

		// Create the charts
		xChart = createChart(createDataset(rowProfile), "Horizontal Line Profile");
		// Both charts start from all-zero arrays; real data appears only after the first
		// coordinate message arrives while a mode is on.
		yChart = createChart(createDataset(columnProfile), "Vertical Line Profile");

		// Tie a frame to serve as the container for the values
		xFrame = new ChartComposite(composite, SWT.NONE, xChart, true);
		xFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		yFrame = new ChartComposite(composite, SWT.NONE, yChart, true);
		yFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Only the vertical chart's frame listens for keys, and setFocus gives it the focus, so a
		// typed 'l' or 'L' reaches this listener when the view is active.
		yFrame.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == 'l') {
					toggleClientProfile();
				} else if (e.character == 'L') {
					toggleImageProfile();
				}
			}
			public void keyReleased(KeyEvent e) {
			}
		});
		// Create a second composite that will hold range values
		Composite userComposite = new Composite(composite, SWT.NONE);
		userComposite.setLayout(new GridLayout(4, true));
		userComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));

		// Place in the label, text, apply, reset
		Label label = new Label(userComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		label.setText("Adjust Max Value");

		maxTextField = new Text(userComposite, SWT.NONE);
		maxTextField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

		// Apply button
		apply = new Button(userComposite, SWT.PUSH);
		apply.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		apply.setText("Apply");
		apply.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				// Text that is not an integer makes parseInt throw NumberFormatException, and the
				// axis is left unchanged. A 5% margin of the typed max pads both ends: a max of
				// 1000 gives an upper bound of 1050 and a lower bound of userMin minus 50.
				int max = Integer.parseInt(maxTextField.getText());
				range.setUpperBound(max + (max * .05));
				range.setLowerBound(loisImage.getUserMin() - (max * .05));
			}
		});

		// Reset button
		reset = new Button(userComposite, SWT.PUSH);
		reset.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		reset.setText("Reset");
		reset.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				// Uses the same 5% padding as Apply but takes it from the image's user max; for
				// example, userMax 200 and userMin 10 give bounds of 210 and 0.
				range.setUpperBound(loisImage.getUserMax() + (loisImage.getUserMax() * .05));
				range.setLowerBound(loisImage.getUserMin() - (loisImage.getUserMax() * .05));
			}
		});
	}

	@Override
	public void setFocus() {
		yFrame.forceFocus();
	}
	
	//remove this from the list of message listeners
	@Override
	public void dispose(){
		Messenger.removeInternalMessageListener("loisImageCoordinates", this.getClass().getName());
		Messenger.removeInternalMessageListener("loisImageChanged", this.getClass().getName());
		Messenger.removeInternalMessageListener("loisCommand", this.getClass().getName());
		super.dispose();
	}

	/**
	 * Each array index becomes the x value and each pixel value the y value, so the x axis runs
	 * from 0 to length minus 1.
	 */
	private XYDataset createDataset(int[] profile) {
		XYSeries series = new XYSeries("Coordinates");

		for (int i = 0; i < profile.length; i++) {
			series.add(i, profile[i]);
		}

		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(series);

		return dataset;
	}

	private JFreeChart createChart(XYDataset dataset, String title) {

		// create the chart...
		JFreeChart chart = ChartFactory.createXYLineChart(title, // chart title
				"", // x axis label
				"", // y axis label
				dataset, // data
				PlotOrientation.VERTICAL, false, // include legend
				false, // tooltips
				false // urls
		);

		// Map adjusting y-axis range
		range.setUpperBound(loisImage.getUserMax() + 5.0F);
		range.setLowerBound(loisImage.getUserMin() - 5.0F);
		// Called once per chart, so both calls set the shared axis to the user min and max, padded
		// by a fixed 5 units, before it is attached.
		chart.getXYPlot().setRangeAxis(range);

		return chart;
	}

	private void setBounds() {
		// Replaces the array with whatever the imager returns, so the bounds are read again on
		// every call.
		bounds = imager.getBounds();

		// Change the domains
		xDomain.setLowerBound(bounds[0]);
		xDomain.setUpperBound(bounds[1]);
		yDomain.setLowerBound(bounds[2]);
		yDomain.setUpperBound(bounds[3]);

		// When the x bounds start at 0 and reach or pass the image width, the upper bound is
		// clamped to the width: bounds of 0 and 600 on a 512-wide image give 0 to 512.
		if (bounds[0] == 0 && bounds[1] >= imager.getLoisImage().getWidth()) {
			xDomain.setUpperBound(imager.getLoisImage().getWidth());
		}

		// The y check also accepts a negative lower bound and, in that case, clamps both ends to 0
		// and the height.
		if ((bounds[2] <= 0 && bounds[3] >= imager.getLoisImage().getHeight())) {
			yDomain.setLowerBound(0);
			yDomain.setUpperBound(imager.getLoisImage().getHeight());
		}
	}

	// Toggle profile screen only showing the bounds
	private void toggleClientProfile() {
		// Turning this mode on also turns the image mode off, so at most one mode is active;
		// turning it off stops profile updates.
		clientProfile = !clientProfile;

		if (!clientProfile) {
			acceptNewProfiles = false;
		} else {
			acceptNewProfiles = true;

			// Turn off image profile if on
			if (imageProfile)
				imageProfile = false;

			// The domain axes are refreshed from the imager's bounds now, and again on each
			// coordinate message while this mode stays on.
			setBounds();

			// Set the domains
			xChart.getXYPlot().setDomainAxis(xDomain);
			yChart.getXYPlot().setDomainAxis(yDomain);
		}
	}

	// Toggle full image profile
	private void toggleImageProfile() {
		// Fixes both domain axes to the full image size, 0 to width and 0 to height, instead of
		// using the imager's bounds.
		imageProfile = !imageProfile;

		if (!imageProfile) {
			acceptNewProfiles = false;
		} else {
			acceptNewProfiles = true;

			// Turn off client profile if on
			if (clientProfile)
				clientProfile = false;

			xDomain.setLowerBound(0);
			xDomain.setUpperBound(imager.getLoisImage().getWidth());
			yDomain.setLowerBound(0);
			yDomain.setUpperBound(imager.getLoisImage().getHeight());

			// Set the domains
			xChart.getXYPlot().setDomainAxis(xDomain);
			yChart.getXYPlot().setDomainAxis(yDomain);
		}

	}

	/**
	 * NOTE: clear the linked list buffer after getting values from message!!!!
	 * ********
	 * 
	 * Message contents must be in following format: "ticks, x, y"
	 */
	public class MsgListenerImageCoord extends MessageListenerForRCP {

		/**
		 * The message is removed before the mode check, so the buffer is drained even while
		 * updates are off.
		 */
		public void run() {

			// get the message
			Message msg = message.removeFirst();
			
			if (acceptNewProfiles) {

				// Splits on runs of commas and whitespace: "120, 37.5, 20" gives three fields, and
				// the first one, the ticks, is not used.
				String pattern = "[\\s,]+";
				String[] fields = getMessageString(msg).split(pattern);
				
				if (clientProfile)
					setBounds();

				// Adjust x, y for the zoom
				int cursorX = (int) Math.floor(Float.parseFloat(fields[1]) / loisImage.getZoomFactor());
				// Screen coordinates are divided by the zoom factor and floored to image pixels;
				// for example, 37.5 at zoom 2 gives pixel 18.
				int cursorY = (int) Math.floor(Float.parseFloat(fields[2]) / loisImage.getZoomFactor());

				// Only a cursor strictly inside the image, with x and y above 0 and below the
				// width and height, updates the profiles; any other position leaves the charts as
				// they were.
				if (cursorX > 0 && cursorY > 0 && cursorX < loisImage.getWidth() && cursorY < loisImage.getHeight()) {
					// update the rowProfile and columnProfile, then notify
					for (int i = 0; i < loisImage.getWidth(); i++) {
						rowProfile[i] = loisImage.getRawImage()[i][cursorY];
					}

					for (int i = 0; i < loisImage.getHeight(); i++) {
						// The column is stored reversed: on a 512-high image, raw row 0 lands in
						// entry 511, so the vertical chart runs opposite to raw y order.
						columnProfile[loisImage.getHeight() - (i + 1)] = loisImage.getRawImage()[cursorX][i];
					}

					// New datasets are built from the arrays on every update and replace the
					// plots' previous ones.
					xChart.getXYPlot().setDataset(createDataset(rowProfile));
					yChart.getXYPlot().setDataset(createDataset(columnProfile));
				}
			}


		}
	}
	
	public class MsgListenerImageChange extends MessageListenerForRCP {

		public void run() {
			// Only the arrays and the range axis are refreshed here; the charts keep their old
			// datasets until the next coordinate message.
			loisImage = imager.getLoisImage();
			rowProfile = new int[loisImage.getWidth()];
			columnProfile = new int[loisImage.getHeight()];
			range.setUpperBound(loisImage.getUserMax() + (loisImage.getUserMax() * .05));
			range.setLowerBound(loisImage.getUserMin() - (loisImage.getUserMax() * .05));
			
		}
	}

	public class MsgListenerKeyCommand extends MessageListenerForRCP {
	 
		public void run() {
			//get the message
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			
			//perform the lines plot toggle
			if (msgString.equals("l")) {
				// Command messages 'l' and 'L' act the same as those keys typed into the vertical
				// chart.
				toggleClientProfile();
			} else if (msgString.equals("L")) {
				toggleImageProfile();
			}
		}
	}

}
