/*
 * Resets the console log level, then sends "lois_status any" to "loisCommand". A background thread
 * then waits one second and sends "Check Status" to "loisInitializationResult". execute returns as
 * soon as the thread is started, without waiting for the second message.
 */
package edu.welrivex.loui.common.handler;

import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class InitializeHandler extends AbstractHandler implements IHandler {

	private static final Logger logger = Logger
			.getLogger(InitializeHandler.class);

	@Override
	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start"); //$NON-NLS-1$
		}

		// The reset happens before any message goes out.
		DisplayUtilities.resetConsoleLogLevel(event);

		final String command = "lois_status any";
		Messenger.sendDistributedMessage("loisCommand", command,
				true);
		if (logger.isInfoEnabled()) {
			logger.info(LoggerUtilities.generateBrokerSendLogMessage(
					"loisCommand", command));
		}

		// Sends the status check request after a short delay.
		new Thread() {
			@Override
			public void run() {
				if (logger.isTraceEnabled()) {
					logger.trace("run() - start"); //$NON-NLS-1$
				}

				try {
					// A 1000 ms delay. Nothing joins this thread.
					final long numMillisecondsToSleep = 1000;
					Thread.sleep(numMillisecondsToSleep);
				} catch (final InterruptedException e) {
					// An interrupt is only logged, so the second message still goes out, just
					// sooner than one second.
					logger.error("run()", e); //$NON-NLS-1$
				}
				// This shadows the outer command variable. It is sent to a different destination.
				final String command = "Check Status";
				Messenger.sendDistributedMessage(
						"loisInitializationResult", command, true);
				if (logger.isInfoEnabled()) {
					logger.info(LoggerUtilities.generateBrokerSendLogMessage(
							"loisInitializationResult", command));
				}
				if (logger.isTraceEnabled()) {
					logger.trace("run() - end"); //$NON-NLS-1$
				}
			}
		}.start();

		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end"); //$NON-NLS-1$
		}
		return null;
	}

}
