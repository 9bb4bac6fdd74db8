/*
 * Sends the asynchronous enable-exposure command to "loisCommand" right away. Unlike the disable
 * handler, it shows no confirmation dialog, and it logs the send at info level using the shared
 * broker-send message format.
 */
package edu.welrivex.loui.common.handler;

import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.Messenger;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class EnableExposureHandler extends AbstractHandler implements IHandler {

	private static final Logger logger = Logger
			.getLogger(EnableExposureHandler.class);

	@Override
	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start"); //$NON-NLS-1$
		}

		final String command = "enexp -asyn";
		Messenger.sendDistributedMessage("loisCommand", command,
				true);
		if (logger.isInfoEnabled()) {
			// The log text is built by LoggerUtilities from the destination name and the command
			// string.
			logger.info(LoggerUtilities.generateBrokerSendLogMessage(
					"loisCommand", command));
		}

		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end"); //$NON-NLS-1$
		}
		return null;
	}

}
