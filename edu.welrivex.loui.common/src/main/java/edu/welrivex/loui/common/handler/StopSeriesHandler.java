/*
 * Sends the asynchronous "nstop -asyn" command to "loisCommand" immediately, with no confirmation
 * dialog, and logs the send at info level in the shared broker-send format.
 */
package edu.welrivex.loui.common.handler;

import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.Messenger;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class StopSeriesHandler extends AbstractHandler implements IHandler {

	private static final Logger logger = Logger
			.getLogger(StopSeriesHandler.class);

	@Override
	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start"); //$NON-NLS-1$
		}

		// The command literal is repeated in the log call below, so both must be changed together.
		Messenger.sendDistributedMessage("loisCommand", "nstop -asyn", true);
		if (logger.isInfoEnabled()) {
			logger.info(LoggerUtilities.generateBrokerSendLogMessage("loisCommand", "nstop -asyn"));
		}

		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end"); //$NON-NLS-1$
		}
		return null;
	}

}
