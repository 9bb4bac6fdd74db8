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
 * ImageScaleParamsHandler - this class is a handler object that is
 * executed from the radio buttons in the menu bar. It changes the
 * scale parameters mode of the image.
 * 
 */
public class ImageScaleParamsHandler extends AbstractHandler implements IHandler {
 
	private static final Logger logger = Logger.getLogger(ImageScaleParamsHandler.class);

	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start");
		}

		Imager imager = Imager.getInstance();
		// Nothing to do if the chosen mode is already the checked one.
		if (HandlerUtil.matchesRadioState(event)) {
			if (logger.isTraceEnabled()) {
				logger.trace("execute(ExecutionEvent) - end");
			}
			return null; // we are already in the updated state - do nothing
		}
		String currentState = event
		.getParameter(RadioState.PARAMETER_ID);
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - currentState: " + currentState); //$NON-NLS-1$
		}

		SWTImageCanvas imageCanvas = imager.getImageCanvas();
		// When scaleParamsMode returns false, the change was not applied. The radio state is then
		// left alone, so the menu keeps showing the previous mode.
		if (imageCanvas.scaleParamsMode(Integer.parseInt(currentState))) {
			imager.centerImage();
			// finally update the state of the widget
			HandlerUtil.updateRadioState(event.getCommand(), currentState);
			if (logger.isTraceEnabled()) {
				logger.trace("execute(ExecutionEvent) - end");
			}
			return null;
		}
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - cancelling...");
		}
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end");
		}
		return null;
	}
}
