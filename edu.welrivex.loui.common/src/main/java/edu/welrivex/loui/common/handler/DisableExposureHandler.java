/*
 * Asks the user to confirm, then sends the asynchronous disable-exposure command string to the
 * "loisCommand" destination through Messenger. Cancelling the dialog sends nothing.
 */
package edu.welrivex.loui.common.handler;

import edu.welrivex.lig.jms.core.Messenger;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;

public class DisableExposureHandler extends AbstractHandler implements IHandler {

	private static final Logger logger = Logger
			.getLogger(DisableExposureHandler.class);

	@Override
	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start"); //$NON-NLS-1$
		}

		// openConfirm returns true only when the user presses OK. The parent shell is null here.
		final boolean confirm = MessageDialog.openConfirm(null,
				"Confirm Disable Exposure",//$NON-NLS-1$
				"Are you sure you want to disable the exposure?");

		if (confirm) {
			final String command = "disexp -asyn";
			Messenger.sendDistributedMessage("loisCommand",
					command, true);
			if (logger.isInfoEnabled()) {
				// This message is logged only after sendDistributedMessage has returned.
				logger.info("execute(ExecutionEvent) - Disbale Exposure command was issued to LOIS.");
			}
		}

		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end"); //$NON-NLS-1$
		}
		return null;
	}

}
