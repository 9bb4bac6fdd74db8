/*
 * Gives every console registered with the console manager its own console view, shown without
 * taking focus. Each view's secondary id is the console's position in the manager's array as a
 * string. A failure to open one view is logged, and the loop moves on to the remaining consoles.
 */
package edu.welrivex.loui.common.handler;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens a separate console view for each registered console.
 */
public class ConsoleInitHandler extends AbstractHandler implements IHandler {

	private static final Logger logger = Logger
			.getLogger(ConsoleInitHandler.class);

	@Override
	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent event=" + event + ") - start"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The checked variant throws ExecutionException when there is no active window, so the
		// code below can assume one exists.
		final IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindowChecked(event);

		final IWorkbenchPage page = window.getActivePage();

		final IConsole[] consoles = ConsolePlugin.getDefault()
				.getConsoleManager().getConsoles();
		int consoleIndex = 0;
		for (final IConsole console : consoles) {
			try {
				System.out.println(Integer.toString(consoleIndex) + ": "//$NON-NLS-1$
						+ console.getName());
				// The index is converted and incremented before showView runs, so consoles 0, 1
				// and 2 land in views "0", "1" and "2" even if an earlier open failed.
				// LogLevelHandler looks up view "2", which is the third console's view.
				final IConsoleView view = (IConsoleView) page.showView(
						"org.eclipse.ui.console.ConsoleView",//$NON-NLS-1$
						Integer.toString(consoleIndex++),
						IWorkbenchPage.VIEW_VISIBLE);
				// This is skipped when showView throws, leaving that console unshown.
				view.display(console);
			} catch (final PartInitException e) {
				logger.error(
						"execute(ExecutionEvent event=" + event + ")", e);//$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (logger.isTraceEnabled()) {
			logger.trace("execute(ExecutionEvent) - end - return value=" + null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

}
