/*
 * Runs Messenger.testBroker and reports the result in a dialog. A non-null return is treated as
 * warning text and shown in an error dialog. A null return produces an information dialog saying
 * the broker seems fine.
 */
package edu.welrivex.loui.common.handler;

import edu.welrivex.lig.jms.core.Messenger;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class TestBrokerHandler extends AbstractHandler implements IHandler {

	private static final Logger logger = Logger
			.getLogger(TestBrokerHandler.class);

	@Override
	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - start"); //$NON-NLS-1$
		}

		final String warningText = Messenger.testBroker();
		if (warningText != null) {
			// The error dialog's parent is a new shell with dialog trim, created on the active
			// workbench window's display. It is not the window shell itself.
			MessageDialog.openError(new Shell(HandlerUtil
					.getActiveWorkbenchWindow(event).getShell().getDisplay(),
					SWT.DIALOG_TRIM),
					"Connection Problem with the Message Broker",
					warningText);
		} else {
			// The information dialog is parented to the active window's shell and is passed a null
			// title.
			MessageDialog.openInformation(
					HandlerUtil.getActiveWorkbenchWindow(event).getShell(),
					null, "The broker seems to be OK.");
		}

		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end"); //$NON-NLS-1$
		}
		return null;
	}

}
