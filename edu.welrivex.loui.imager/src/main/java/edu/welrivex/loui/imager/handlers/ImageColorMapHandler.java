package edu.welrivex.loui.imager.handlers;

import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.views.Imager;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;

/**
 * ImageColorMapHandler - this class is a handler object that is
 * executed from the radio buttons in the menu bar. It changes the
 * colormap of the image.
 * 
 */
public class ImageColorMapHandler extends AbstractHandler implements IHandler {
 
	private static final Logger logger = Logger.getLogger(ImageColorMapHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start");
		}

		Imager imager = Imager.getInstance();
		// Choosing the radio item that is already checked still runs the command. Returning here
		// skips redrawing with the same map.
		if (HandlerUtil.matchesRadioState(event)) {
			if (logger.isTraceEnabled()) {
				logger.trace("execute(ExecutionEvent) - end");
			}
			return null; // we are already in the updated state - do nothing
		}
		// The radio parameter is the colour-map number as text. A non-numeric value makes parseInt
		// throw before the radio state is updated, so the menu keeps the old choice.
		String currentState = event
		.getParameter(RadioState.PARAMETER_ID);
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - currentState: " + currentState); //$NON-NLS-1$
		}

		SWTImageCanvas imageCanvas = imager.getImageCanvas();
		imageCanvas.changeColorMap(Integer.parseInt(currentState));
		// Recentred after the map change, as the other display handlers do after changing the
		// canvas.
		imager.centerImage();
		// finally update the state of the widget
		HandlerUtil.updateRadioState(event.getCommand(), currentState);
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end");
		}
		return null;
	}
}
