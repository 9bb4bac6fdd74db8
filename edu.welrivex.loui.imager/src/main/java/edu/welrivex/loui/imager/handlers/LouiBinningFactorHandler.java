package edu.welrivex.loui.imager.handlers;

import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.Messenger;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;

/**
 * LouiBinningFactorHandler - this class is a handler object that is
 * executed from the radio buttons in the menu bar. It sends the
 * LOUI display binning command.
 * 
 */
public class LouiBinningFactorHandler extends AbstractHandler implements IHandler {
 
	/**
	 * Sends the LOUI display binning command chosen from the radio menu, then moves the radio
	 * check to match.
	 */
	private static final Logger logger = Logger.getLogger(LouiBinningFactorHandler.class);

	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start");
		}

		if (HandlerUtil.matchesRadioState(event)) {
			if (logger.isTraceEnabled()) {
				logger.trace("execute(ExecutionEvent) - end");
			}
			// we are already in the updated state - do nothing
			return null; 
		}
		String currentState = event
		.getParameter(RadioState.PARAMETER_ID);
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - currentState: " + currentState);
		}

		String command = null;
		// "0" turns the LOUI display off. Any other value is sent as the binning factor, for
		// example "2" sends "disp_ctl disploui=on louibin=2". The value is not checked here, so
		// the menu parameters must be values the receiver accepts.
		if (currentState.equals("0")) {
			command = "disp_ctl disploui=off";
		} else {
			command = "disp_ctl disploui=on louibin=" + currentState;
		}
		
		// Sent before the radio state is updated, so if sending throws, the menu keeps the old
		// choice.
		Messenger.sendDistributedMessage("loisCommand",command,true);
		if (logger.isInfoEnabled()) {
			logger.info(LoggerUtilities.generateBrokerSendLogMessage("loisCommand", command));
		}

		// finally update the state of the widget
		HandlerUtil.updateRadioState(event.getCommand(), currentState);
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end");
		}
		return null;
	}
}
