/*
 * Shows a 9 by 9 grid of raw pixel values centred on the image cursor, with the x and y coordinate
 * of each column and row alongside. While the grid is switched on by a 'p' or 'P' key or command
 * message, each cursor-coordinate message is converted from screen to image pixels and the labels
 * are rewritten. When the grid is off, the messages are still removed from the buffer but do
 * nothing. Positions outside the image show -1, and the centre cell is coloured blue.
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class PixelDumpView extends ViewPart implements IApplicationKeys {

	public static final String ID = "edu.welrivex.loui.imager.views.PixelDump";

	// Imager reference
	private Imager imager = Imager.getInstance();
	private LoisImage loisImage = imager.getLoisImage();

	// GUI enttities
	private int pixelDump = 9;
	private Label[][] labels = new Label[pixelDump][pixelDump];
	private Label[] xLabels = new Label[pixelDump];
	private Label[] yLabels = new Label[pixelDump];
	private Composite mainComposite, matrixComposite, xComposite, yComposite;
	/**
	 * Toggled by a key or a command message; coordinate messages update the labels only while this
	 * is true.
	 */
	private boolean receiveMatrix = false;

	public PixelDumpView() {
		super();
		setTitleToolTip("Display Pixels Near the Cursor On Imager");
	}

	@Override
	public void createPartControl(Composite parent) {
		
		//register this view with the messenger
		MsgListenerImageCoord msgListenerImageCoord = new MsgListenerImageCoord();
		Messenger.addInternalMessageListener("loisImageCoordinates", msgListenerImageCoord, this.getClass().getName());
		
		MsgListenerKeyCommand msgListenerKeyCommand = new MsgListenerKeyCommand();
		Messenger.addInternalMessageListener("loisCommand", msgListenerKeyCommand, this.getClass().getName());
		
		mainComposite = new Composite(parent, SWT.NONE);
		// Has one column more than the grid: the first column holds the title and the y labels,
		// and the other nine hold the x labels and the matrix.
		mainComposite.setLayout(new GridLayout(pixelDump + 1, true));
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label titleLabel = new Label(mainComposite, SWT.CENTER);
		titleLabel.setAlignment(SWT.CENTER);
		
		titleLabel.setText("  Y \\ X ");
		titleLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
						
		xComposite = new Composite(mainComposite, SWT.NONE);
		xComposite.setLayout(new GridLayout(pixelDump, true));
		xComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, pixelDump, 1));

		yComposite = new Composite(mainComposite, SWT.NONE);
		yComposite.setLayout(new GridLayout(1, true));
		// Spans one column and nine rows beside the matrix, so each y label lines up with a matrix
		// row.
		yComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, pixelDump));

		// Setup child composite to hold the labels
		matrixComposite = new Composite(mainComposite, SWT.NONE);
		matrixComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, pixelDump, pixelDump));
		matrixComposite.setLayout(new GridLayout(pixelDump, true));

		/* Label the x and y values */
		for (int i = 0; i < pixelDump; i++) {
			// X Labels
			Label xLabel = new Label(xComposite, SWT.NONE);
			xLabel.setAlignment(SWT.CENTER);
			xLabel.setText("         ");
			xLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			xLabels[i] = xLabel;

			// Y Labels
			Label yLabel = new Label(yComposite, SWT.NONE);
			yLabel.setAlignment(SWT.CENTER);
			yLabel.setText("         ");
			yLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			yLabels[i] = yLabel;
		}

		// Build the labels
		for (int i = 0; i < labels.length; i++) {
			for (int j = 0; j < labels.length; j++) {
				Label label = new Label(matrixComposite, SWT.NONE);
				label.setAlignment(SWT.CENTER);
				label.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false, 1, 1));
				label.setText("         ");

				// Place the label in the "matrix"
				labels[i][j] = label;
			}
		}

		// Keys reach this listener because setFocus gives the focus to the matrix composite.
		matrixComposite.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (e.character == 'p' || e.character == 'P') {
					receiveMatrix = !receiveMatrix;
				}
			}
			public void keyReleased(KeyEvent e) {
			}
		});
	}

	/**
	 * NOTE: clear the linked list buffer after getting values from message!!!!
	 * ********
	 * 
	 * Message contents must be in following format: "ticks, x, y"
	 */
	public class MsgListenerImageCoord extends MessageListenerForRCP {

		public void run() {

			// get the message
			Message msg = message.removeFirst();
			
			if (receiveMatrix) {

				// The image is read again on each update, so a changed image is picked up without
				// a separate message.
				loisImage = imager.getLoisImage();

				String pattern = "[\\s,]+";
				String[] fields = getMessageString(msg).split(pattern);

				// Adjust x, y for the zoom
				int cursorX = (int) Math.floor(Float.parseFloat(fields[1]) / loisImage.getZoomFactor());
				int cursorY = (int) Math.floor(Float.parseFloat(fields[2]) / loisImage.getZoomFactor());
				int yIndex = 0, xIndex = 0;

				// Update the labels
				for (int x = cursorX - 4; x <= cursorX + 4; x++) {
					for (int y = cursorY - 4; y <= cursorY + 4; y++) {
						if (!(x < 0) && !(y < 0) && x < loisImage.getWidth() && y < loisImage.getHeight()) {
							labels[yIndex][xIndex].setText(Integer.toString(loisImage.getRawImage()[x][y]));
						} else {
							labels[yIndex][xIndex].setText("-1");
						}

						// Set the center to a different color
						if (yIndex == 4 && xIndex == 4) {
							labels[yIndex][xIndex].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
						}
						yIndex++;
					}
					xIndex++;
					yIndex = 0;
				}

				// Fill in the labels
				xIndex = 0;
				yIndex = 0;

				// X labels
				for (int x = cursorX - 4; x <= cursorX + 4; x++) {

					xLabels[xIndex].setText(Integer.toString(x));
					xIndex++;
				}

				// Y labels
				for (int y = cursorY - 4; y <= cursorY + 4; y++) {
					// Y labels count from the other end of the image: on a 512-high image, raw y 0
					// is labelled 511.
					yLabels[yIndex].setText(Integer.toString(loisImage.getHeight() - (y + 1)));
					yIndex++;
				}
			}
		}
	}

	public class MsgListenerKeyCommand extends MessageListenerForRCP {

		public void run() {
			//get the message
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			
			//perform the pixel dump toggle
			if (msgString.equals("p") || msgString.equals("P")) {
				// Toggles the same flag as the key listener, so either source can switch the grid
				// on or off.
				receiveMatrix = !receiveMatrix;

			}
		}
	}

	@Override
	public void setFocus() {
		matrixComposite.setFocus();
	}
	
	//remove this from the list of message listeners
	@Override
	public void dispose(){
		// Removes the two subscriptions that createPartControl registered under this class name.
		Messenger.removeInternalMessageListener("loisImageCoordinates", this.getClass().getName());
		Messenger.removeInternalMessageListener("loisCommand", this.getClass().getName());
		super.dispose();
	}

}
