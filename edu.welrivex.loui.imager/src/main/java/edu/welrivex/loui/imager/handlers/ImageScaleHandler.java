package edu.welrivex.loui.imager.handlers;

import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.model.ScaleType;
import edu.welrivex.loui.imager.views.Imager;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;

/**
 * ImageScaleHandler - this class is a handler object that is
 * executed from the radio buttons in the menu bar. It changes the
 * scaling of the image.
 * 
 */
public class ImageScaleHandler extends AbstractHandler implements IHandler {
 
	private static final Logger logger = Logger.getLogger(ImageScaleHandler.class);

	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start");
		}

		Imager imager = Imager.getInstance();
		// Reselecting the checked radio item runs the command again. Returning here avoids
		// rescaling with the same type.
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
		// The radio parameter is used as an index into ScaleType.values(), so the menu values must
		// follow the enum's declaration order. For example, "0" selects the first constant, and a
		// value at or past the constant count throws.
		imageCanvas.scale(ScaleType.values()[Integer.parseInt(currentState)]);
		imager.centerImage();
		// finally update the state of the widget
		HandlerUtil.updateRadioState(event.getCommand(), currentState);
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end");
		}
		return null;
	}
}
