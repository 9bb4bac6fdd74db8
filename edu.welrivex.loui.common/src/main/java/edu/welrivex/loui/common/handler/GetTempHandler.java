/*
 * Sends a fixed gettemp command string to "loisCommand" with no confirmation. The send is logged
 * at info level in the shared broker-send format from LoggerUtilities.
 */
package edu.welrivex.loui.common.handler;

import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.Messenger;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class GetTempHandler extends AbstractHandler implements IHandler {

	private static final Logger logger = Logger
			.getLogger(GetTempHandler.class);

	@Override
	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start"); //$NON-NLS-1$
		}

		final String command = "repeat {gettemp} {} {}";
		Messenger.sendDistributedMessage("loisCommand", command, true);
		if (logger.isInfoEnabled()) {
			logger.info(LoggerUtilities.generateBrokerSendLogMessage("loisCommand", command));
		}

		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end"); //$NON-NLS-1$
		}
		return null;
	}

}
