/*
 * On each run, arms the image canvas so that the next mouse release fits a two-dimensional IQE to
 * the image box around the clicked pixel. The fitted centroid becomes collimation azimuth and
 * elevation offsets, the fit is drawn on the canvas, and the offset is sent as XML to the TCS
 * command topic. The clicked pixel comes from imagePixelInfo, which the MsgListenerImageCoord
 * registered here fills from loisImageCoordinates messages. The shared objectSelected flag, reset
 * per run, lets one release send one offset. listenForClick drops any earlier offset command's
 * listener, and ESC detaches this one.
 */
package edu.welrivex.loui.common.dct.handler;

import TCSDataDefinitions.TCSCommand.OffsetCommands.CollOffset;

import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.utils.ImageUtilities;

import java.io.StringWriter;

import jsky.science.IQE;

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
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;

/**
 * The Class SendCollimationOffsetFittedCommandHandler.
 */
public class SendCollimationOffsetFittedCommandHandler extends SendOffsetHandler {

	/** The logger. */
	private static final Logger logger = Logger.getLogger(SendCollimationOffsetFittedCommandHandler.class);

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if (logger.isTraceEnabled()) logger.trace(
			"execute(ExecutionEvent event="+event+") - start");

			// mouseUp reads imagePixelInfo, so a coordinate message must have arrived through this
			// listener before the release is handled.
			Messenger.addInternalMessageListener("loisImageCoordinates", new MsgListenerImageCoord(), this.getClass().getName());

		// Cleared here so the next release is accepted; mouseUp sets it after drawing, so later
		// releases in the same run send nothing.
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

				// The hardware id is the key for every offsetParamsMap lookup below, so it must be
				// present in that map.
				String probeName = JmsUtilities.getHardwareId();

				if (!objectSelected) {
					float rotatorPA = Float.parseFloat(imager.rotPAText.getText());
					
					if (logger.isInfoEnabled()) logger.info("Rotator PA: "+rotatorPA);

					// Adds the probe's rotation angle to the rotator PA; for example, 90 plus 30
					// gives 120.
					double angle = offsetParamsMap.get(probeName).getRotationAngle() + rotatorPA;
					
					IQE iqe = IQE.twoDimIQE(ImageUtilities.getImageData(imager, imagePixelInfo.getImagePoint(), offsetParamsMap.get(probeName).getBoxSize()));
	
					// The fit mean is relative to the box, whose left edge is the click minus half
					// the box; for example, click 512, box 20 and meanX 8.3 give 512 - 10 + 8.3 =
					// 510.3.
					double xNow = Double.parseDouble(imagePixelInfo.getXValue()) 
								- ((double) offsetParamsMap.get(probeName).getBoxSize()/2.0)
									+ iqe.getMeanX();
					double yNow = Double.parseDouble(imagePixelInfo.getYValue()) 
								- ((double) offsetParamsMap.get(probeName).getBoxSize()/2.0)
								+ iqe.getMeanY();
					
					offsetValues = HelperUtilities.getOffsetValuesFromCenter(offsetParamsMap.get(probeName), new double[] {xNow, yNow}, angle, false);

					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Event x,y: %5d %5d", event.x, event.y));
						logger.debug(String.format("x,y (click values) & x,y (fitted values): %5s %5s %7.2f %7.2f"
							, imagePixelInfo.getXValue(), imagePixelInfo.getYValue(), xNow, yNow));
						logger.debug(String.format("xc,yc,wx,wy: %7.2f %7.2f %7.2f %7.2f"
								, iqe.getMeanX(), iqe.getMeanY(), iqe.getFwhmX(), iqe.getFwhmY()));
					}
					
					if (logger.isInfoEnabled()) logger.info("Collimation AZ, EL: " + offsetValues[0] + ", " + offsetValues[1]);
					
					GC gc = new GC(imageCanvas);
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
					// Averages the two FWHMs and rounds; for example, 4.2 and 5.0 give 4.6, which
					// rounds to 5.
					int diameter = (int) Math.round((iqe.getFwhmX()+iqe.getFwhmY())/2.0);

					// x runs right from the box's left edge and y runs up from its bottom edge
					// (event.y plus half the box), hence the opposite signs; diameter/2 is integer
					// division. For example, event 300,200, box 20, mean 8.3,11.6 and diameter 5
					// give x 290 + round(6.3) = 296 and y 210 - round(13.6) = 196.
					gc.drawOval((event.x - offsetParamsMap.get(probeName).getBoxSize()/2 + (int) Math.round((iqe.getMeanX()-diameter/2))),
					            (event.y + offsetParamsMap.get(probeName).getBoxSize()/2 - (int) Math.round((iqe.getMeanY()+diameter/2))),
								diameter, diameter);

					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
					// The green square is the fitted box itself, centred on the click.
					gc.drawRectangle((event.x - offsetParamsMap.get(probeName).getBoxSize()/2), 
							         (event.y - offsetParamsMap.get(probeName).getBoxSize()/2), 
							          offsetParamsMap.get(probeName).getBoxSize(), 
							          offsetParamsMap.get(probeName).getBoxSize());

					objectSelected = true;
					gc.dispose();
					
					CollOffset collOffset = new CollOffset();
					// Per the log line above, offsetValues[0] is azimuth and goes to ca, while
					// offsetValues[1] is elevation and goes to ce.
					collOffset.setCe(offsetValues[1]);
					collOffset.setCa(offsetValues[0]);
					
					StringWriter xmlWriter = new StringWriter();
					Registry registry = new Registry();
					Strategy strategy = new RegistryStrategy(registry);
					Serializer serializer = new Persister(strategy, new Format(2)); 

					// If serialization throws, the error is logged and msg holds whatever the
					// writer received before the failure; it is still sent.
					try {
						serializer.write(collOffset, xmlWriter);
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
		
		// Replaces the listener left by the previous offset command of either kind, so one click
		// is handled by one handler only.
		listenForClick(imageCanvas, ml);
		
		imageCanvas.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// ESC only detaches the mouse listener, so no later click sends an offset.
				if (e.character == SWT.ESC) {
					if (logger.isInfoEnabled()) logger.info("Collimation Offset Aborted via ESC key.");
					imageCanvas.removeMouseListener(ml);
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});

		if (logger.isTraceEnabled()) logger.trace(
		"execute(ExecutionEvent) - end - return value="+ null);
		// Returns at once; the offset is sent later, from the mouse release.
		return null;
	}

}
