/*
 * After the user confirms, sends the "exit" command to "loisCommand" and then resets the console
 * log level through DisplayUtilities. Cancelling skips both steps.
 */
package edu.welrivex.loui.common.handler;

import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;

public class ExitHandler extends AbstractHandler implements IHandler {

	private static final Logger logger = Logger.getLogger(ExitHandler.class);

	@Override
	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start"); //$NON-NLS-1$
		}

		final boolean confirmExit = MessageDialog.openConfirm(null,
				"Confirm Exit",//$NON-NLS-1$
				"Are you sure you want to shut down LOIS?");

		if (confirmExit) {
			final String command = "exit";
			Messenger.sendDistributedMessage("loisCommand",
					command, true);
			if (logger.isInfoEnabled()) {
				logger.info("execute(ExecutionEvent) - Exit command was issued to LOIS.");
			}

			// The reset runs only on a confirmed exit, and only after the command has been handed
			// to Messenger.
			DisplayUtilities.resetConsoleLogLevel(event);
		}

		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end"); //$NON-NLS-1$
		}
		return null;
	}
}
