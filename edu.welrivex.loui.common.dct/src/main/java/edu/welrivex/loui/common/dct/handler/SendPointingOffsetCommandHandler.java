/*
 * On each run, arms the image canvas so that the next mouse release turns the clicked pixel
 * directly into a pointing offset, with no centroid fit. The conversion is the affine one in
 * HelperUtilities, driven by the rotator PA and IAA fields. The click is marked with a green
 * cross, and a tangent-plane ScienceTargetOffset is sent as XML to the TCS command topic. It
 * shares with SendOffsetHandler the probe parameter map, the imagePixelInfo that
 * MsgListenerImageCoord fills, and the objectSelected flag that limits each run to one send.
 */
package edu.welrivex.loui.common.dct.handler;

import TCSDataDefinitions.TCSCommand.OffsetCommands.OffsetTypeValues;
import TCSDataDefinitions.TCSCommand.OffsetCommands.ScienceTargetOffset;

import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.utils.DateTimeMatcher;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.imager.SWTImageCanvas;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Sends a pointing offset command to the TCS.
 */
public class SendPointingOffsetCommandHandler extends SendOffsetHandler {

	/** The logger. */
	private static final Logger logger = Logger.getLogger(SendPointingOffsetCommandHandler.class);

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if (logger.isTraceEnabled()) logger.trace("execute(ExecutionEvent event="+event+") - start");

		// mouseUp reads imagePixelInfo, which a coordinate message through this listener must have
		// set before the release.
		Messenger.addInternalMessageListener("loisImageCoordinates", new MsgListenerImageCoord(), this.getClass().getName());

		// Reset so the next release is accepted; set again after the cross is drawn.
		objectSelected = false;
		final SWTImageCanvas imageCanvas = imager.getImageCanvas();
		imageCanvas.redraw();
		final MouseListener ml = new MouseListener() {
			
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent event) {
				if (logger.isTraceEnabled()) logger.trace(
				"mouseUp(MouseEvent event="+event+") - start");

				// The hardware id selects this probe's parameters in offsetParamsMap.
				String probeName = JmsUtilities.getHardwareId();

				if (!objectSelected) {
					// Both fields must parse as floats, or mouseUp throws before anything is drawn
					// or sent.
					float rpa = Float.parseFloat(imager.rotPAText.getText());
					float iaa = Float.parseFloat(imager.iaaText.getText());
					
					if (logger.isInfoEnabled()) logger.info("Rotator PA: "+rpa);
					if (logger.isInfoEnabled()) logger.info("IAA: "+iaa);

					// The raw clicked pixel is used as the target location.
					double[] location = new double[] {Double.parseDouble(imagePixelInfo.getXValue()), Double.parseDouble(imagePixelInfo.getYValue())};
					
					offsetValues = HelperUtilities.getOffsetValuesFromCenterAffine(offsetParamsMap.get(probeName)
								, location, rpa, iaa);

					if (logger.isInfoEnabled()) {
						logger.info(String.format("Event x,y: %5d %5d", event.x, event.y));
						logger.info(String.format("x,y (click values): %5s %5s"
								, imagePixelInfo.getXValue(), imagePixelInfo.getYValue()));
						logger.info(String.format("Offset Values: %10.2f %10.2f", offsetValues[0], offsetValues[1]));
					}

					GC gc = new GC(imageCanvas);
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
					gc.setLineWidth(2);
					// Two 10-pixel strokes, 2 pixels wide, form a cross centred on the release
					// point.
					gc.drawLine(event.x-5, event.y, event.x+5, event.y);
					gc.drawLine(event.x, event.y-5, event.x, event.y+5);
					objectSelected = true;
					gc.dispose();
					
					ScienceTargetOffset sto = new ScienceTargetOffset();
					// The first offset is divided by 15 and the second is passed unchanged; for
					// example, 30.0 and 12.0 give off1 2.0 and off2 12.0.
					sto.getOffsetDef().setOff1(offsetValues[0]/15.0);
					sto.getOffsetDef().setOff2(offsetValues[1]);
					sto.getOffsetDef().setOffsetType(OffsetTypeValues.TPLANE);
					
					StringWriter xmlWriter = new StringWriter();
					// DateTimeMatcher is the Persister's matcher, and the format indents by 2.
					Serializer serializer = new Persister(new DateTimeMatcher(), new Format(2)); 

					// On failure the error is logged, and whatever the writer holds is still sent
					// below.
					try {
						serializer.write(sto, xmlWriter);
					} catch (Exception e1) {
						logger.error("mouseUp(MouseEvent event="+event+")", e1);
					}
					
					String msg = xmlWriter.toString();

					if (logger.isInfoEnabled()) logger.info(LoggerUtilities.
							generateBrokerSendLogMessage("TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg));

					Messenger.sendDistributedMessage( "TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false );

				}
				if (logger.isTraceEnabled()) logger.trace("mouseUp(MouseEvent) - end");

			}
		};

		// Detaches the listener of any earlier offset command before attaching this one.
		listenForClick(imageCanvas, ml);
		
		imageCanvas.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// ESC only detaches the mouse listener, so no later click sends an offset.
				if (e.character == SWT.ESC) {
					if (logger.isInfoEnabled()) logger.info("Pointing Offset Aborted via ESC key.");
					imageCanvas.removeMouseListener(ml);
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});

		if (logger.isTraceEnabled()) logger.trace(
		"execute(ExecutionEvent) - end - return value="+ null);
		// Returns right after arming; the work happens later, on mouse release.
		return null;
	}

}
