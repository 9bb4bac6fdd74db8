/*
 * Handles a radio-style command that sets the log level of the console shown in the view with
 * secondary id "2" on the active page. If the chosen radio value is already the current one, it
 * returns without changing anything. Otherwise it parses the value as an integer level, applies it
 * to that LogConsole, refreshes the console's name, and only then records the value as the
 * command's new radio state.
 */
package edu.welrivex.loui.common.handler;

import edu.welrivex.loui.common.LogConsole;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Sets the log level of the console shown in the console view with secondary id "2".
 */
public class LogLevelHandler extends AbstractHandler implements IHandler {
    private static final Logger logger = Logger.getLogger(LogLevelHandler.class);

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (logger.isTraceEnabled()) {
            logger.trace("execute(ExecutionEvent) - start"); //$NON-NLS-1$
        }

        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        IWorkbenchPage page = window.getActivePage();
        // "2" is the secondary id that ConsoleInitHandler gives the third registered console.
        IViewReference viewReference = page.findViewReference("org.eclipse.ui.console.ConsoleView", "2");
        // getView(true) restores the view part if it has not been created yet.
        IConsoleView view = (IConsoleView) viewReference.getView(true);

        // This is true when the selected radio value equals the stored state, so re-choosing the
        // current level is a no-op.
        if (HandlerUtil.matchesRadioState(event)) {
            if (logger.isTraceEnabled()) {
                logger.trace("execute(ExecutionEvent) - end"); //$NON-NLS-1$
            }
            return null;
        }

        // This holds the newly chosen radio value. For example, "3" leads to setLogLevel(3) below.
        String currentState = event.getParameter("org.eclipse.ui.commands.radioStateParameter");
        if (logger.isTraceEnabled()) {
            logger.trace("execute(ExecutionEvent) - currentState: " + currentState); //$NON-NLS-1$
        }

       try {
           if (logger.isTraceEnabled()) {
               logger.trace("execute(ExecutionEvent) - " + view.getConsole().getClass()); //$NON-NLS-1$
           }

           // A console that is not a LogConsole raises ClassCastException, and a non-numeric state
           // raises NumberFormatException. Both are caught and logged below.
           LogConsole console = (LogConsole) view.getConsole();
           console.setLogLevel(Integer.parseInt(currentState));
           console.updateName();
           // The radio state is updated last, so it changes only if the new level was actually
           // applied without an exception.
           HandlerUtil.updateRadioState(event.getCommand(), currentState);

       } catch (Exception e) {
           logger.error("execute(ExecutionEvent)", e);
       }

        if (logger.isTraceEnabled()) {
            logger.trace("execute(ExecutionEvent) - end"); //$NON-NLS-1$
        }
        return null;
    }
}
