/*
 * Lets the user pick a collimation offset by clicking on the imager canvas. execute registers an
 * internal image-coordinate listener, clears the selection flag, and attaches a mouse listener.
 * The first mouse-up afterwards turns the clicked pixel into azimuth and elevation offsets, using
 * this probe's offset parameters and the rotator position angle. It then marks the spot with a red
 * cross, serializes a CollOffset to XML and sends it to the telescope control command topic.
 * Pressing ESC on the canvas detaches the mouse listener.
 */
package edu.welrivex.loui.common.dct.handler;

import TCSDataDefinitions.TCSCommand.OffsetCommands.CollOffset;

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
 * Handler for sending the collimation offset
 */
public class SendCollimationOffsetClickedCommandHandler extends SendOffsetHandler {
    private static final Logger logger = Logger.getLogger(SendCollimationOffsetClickedCommandHandler.class);

    /**
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (logger.isTraceEnabled()) {
            logger.trace("execute(ExecutionEvent event=" + event + ") - start");
        }

        // Registered each time the command runs, keyed by this class's name.
        Messenger.addInternalMessageListener("loisImageCoordinates", new MsgListenerImageCoord(), getClass().getName());

        // Reset so the next mouse-up after this command is treated as the selection.
        objectSelected = false;

        final SWTImageCanvas imageCanvas = imager.getImageCanvas();
        // Repainting removes anything drawn straight onto the canvas with a GC, such as an earlier
        // red cross.
        imageCanvas.redraw();

        final MouseListener ml = new MouseListener() {

            public void mouseDown(MouseEvent e) {

            }

            public void mouseUp(MouseEvent event) {
                if (logger.isTraceEnabled()) {
                    logger.trace("mouseUp(MouseEvent event=" + event + ") - start");
                }

                // The hardware id selects this probe's entry in offsetParamsMap below.
                String probeName = JmsUtilities.getHardwareId();

                // Only the first click after the command is used for the offset
                if (!objectSelected) {
              
                    // Blank or non-numeric text in the rotator PA field throws
                    // NumberFormatException here, before any offset is computed or sent.
                    float rotatorPA = Float.parseFloat(imager.rotPAText.getText());
                    if (logger.isInfoEnabled()) {
                        logger.info("Rotator PA: " + rotatorPA);
                    }

                    // The total angle is the probe's rotation angle plus the rotator PA, e.g. 90.0
                    // + 15.5 = 105.5.
                    double angle = offsetParamsMap.get(probeName).getRotationAngle() + rotatorPA;

                    // The pixel position comes from imagePixelInfo, not from the mouse event; the
                    // event's x and y are used only to place the drawn cross.
                    double[] location = new double[] { Double.parseDouble(imagePixelInfo.getXValue()), Double.parseDouble(imagePixelInfo.getYValue()) };
                    // The result holds azimuth at index 0 and elevation at index 1, the order the
                    // log line and the CollOffset setters below rely on.
                    offsetValues = HelperUtilities.getOffsetValuesFromCenter(offsetParamsMap.get(probeName), location,
                            angle, false);

                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("Event x,y: %5d %5d", event.x, event.y));
                        logger.debug(String.format("x,y (click values): %5s %5s", imagePixelInfo.getXValue(), imagePixelInfo.getYValue()));
                    }
                    if (logger.isInfoEnabled()) {
                        logger.info("Collimation AZ, EL: " + offsetValues[0] + ", " + offsetValues[1]);
                    }
                    // Draw cursor lines in red
                    GC gc = new GC(imageCanvas);
                    gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                    gc.setLineWidth(2);
                    // Two strokes, each 10 pixels long and centered on the mouse-up point, form
                    // the cross.
                    gc.drawLine(event.x - 5, event.y, event.x + 5, event.y);
                    gc.drawLine(event.x, event.y - 5, event.x, event.y + 5);
                    // Once set, every later mouse-up skips this whole block until execute runs
                    // again.
                    objectSelected = true;
                    gc.dispose();

                    CollOffset collOffset = new CollOffset();
                    // Elevation goes to ce and azimuth to ca, matching the order logged above.
                    collOffset.setCe(offsetValues[1]);
                    collOffset.setCa(offsetValues[0]);

                    StringWriter xmlWriter = new StringWriter();
                    // Format(2) indents the XML by two spaces per nesting level.
                    Serializer serializer = new Persister(new DateTimeMatcher(), new Format(2));
                    try {
                        serializer.write(collOffset, xmlWriter);
                    } catch (Exception e) {
                        logger.error("mouseUp(MouseEvent event=" + event + ")", e);
                    }

                    String msg = xmlWriter.toString();

                    if (logger.isInfoEnabled()) {
                        logger.info(LoggerUtilities.generateBrokerSendLogMessage("TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg));
                    }
                    // Sent on the same telescope control command topic that the science target
                    // dialog uses.
                    Messenger.sendDistributedMessage("TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false);

                }//end if
                if (logger.isTraceEnabled()) {
                    logger.trace("mouseUp(MouseEvent) - end");
                }
            }

            public void mouseDoubleClick(MouseEvent e) {
            }
        };
        listenForClick(imageCanvas, ml);
        
        imageCanvas.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // ESC only detaches the click listener; this key listener itself stays on the
                // canvas.
                if (e.character == SWT.ESC) {
                    if (logger.isInfoEnabled()) {
                        logger.info("Collimation Offset Aborted via ESC key.");
                    }
                    imageCanvas.removeMouseListener(ml);
                }
            }
            public void keyReleased(KeyEvent e) {
            }
        });

        Object returnObject = null;
        if (logger.isTraceEnabled()) {
            logger.trace("execute(ExecutionEvent) - end - return value=" + returnObject);
        }
        return returnObject;
    }
}
