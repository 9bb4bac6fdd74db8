package edu.welrivex.loui.common.dct;

import edu.welrivex.loui.common.CommandEditorInput;
import edu.welrivex.loui.common.LouiConsoleFactory;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;

/**
 * Advisor provides for the configuration of the workbench window (frame and menubar),
 * so this is a decent place to add these things.
 * 
 * ApplicationWorkbenchWindowAdvisor is responsible for initializing the
 * workbench windows within the application.
 * 
 * Lifecycle callbacks come in this order:
 * 
 * ----------------------------------------- preWindowOpen postWindowCreate
 * openIntro (optional) postWindowOpen
 * 
 * @see WorkbenchWindowAdvisor
 */
public class DctApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
	private static final Logger logger = Logger.getLogger(DctApplicationWorkbenchWindowAdvisor.class);

	private static final int INITIAL_WIDTH = 1400;
	private static final int INITIAL_HEIGHT = 1000;

	/**
	 * Default constructor.
	 * 
	 * @param configurer
	 */
	public DctApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		if (logger.isTraceEnabled()) {
			logger.trace("DctApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer="+configurer+") - start");
		}

		
		if (logger.isTraceEnabled()) {
			logger.trace("DctApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer) - end");
		}
	}

	/**
	 * @see WorkbenchWindowAdvisor#createActionBarAdvisor(IActionBarConfigurer)
	 */
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new DctApplicationActionBarAdvisor(configurer);
	}

	/**
	 * @see WorkbenchWindowAdvisor#preWindowOpen()
	 */
	public void preWindowOpen() {
		if (logger.isTraceEnabled()) {
			logger.trace("preWindowOpen() - start");
		}

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
		/*
		 * Show the perspective bar in the workbench window.
		 */
		configurer.setShowPerspectiveBar(true);

		// Only the primary monitor is measured, so on a multi-monitor setup the size follows that
		// screen.
		Monitor mon = Display.getDefault().getPrimaryMonitor();
		Rectangle rect = mon.getBounds();
		// Use 90% of the primary monitor, capped at 1400x1000. On a 1920x1080 monitor this gives
		// min(1728, 1400) = 1400 and min(972, 1000) = 972. Multiplying before dividing keeps the
		// integer result from collapsing to 0.
		int initialWidth = Math.min(rect.width * 9 / 10, INITIAL_WIDTH);
		int initialHeight = Math.min(rect.height * 9 / 10, INITIAL_HEIGHT);

		configurer.setInitialSize(new Point(initialWidth, initialHeight));

		if (logger.isTraceEnabled()) {
			logger.trace("preWindowOpen() - end");
		}
	}

	/**
	 * @see WorkbenchWindowAdvisor#postWindowOpen()
	 */
	public void postWindowOpen() {
		if (logger.isTraceEnabled()) {
			logger.trace("postWindowOpen() - start");
		}

		IWorkbenchWindow window = getWindowConfigurer().getWindow();
		IWorkbenchPage page = window.getActivePage();

		// There may be no active page; the command editor is then simply not opened.
		if (page != null) {
			CommandEditorInput editorInput = new CommandEditorInput();

			try {
				page.openEditor(editorInput, "edu.welrivex.loui.common.editors.command");
			} catch (PartInitException e) {
				// A failed editor open is logged, and the console and view setup below still runs.
				logger.error("postWindowOpen()", e);
			}
		}

		/*
		 * Create the consoles and show each one in its own console view
		 */
		LouiConsoleFactory louiConsoles = new LouiConsoleFactory();
		// The consoles must be opened before the manager is queried, or getConsoles() would not
		// include them.
		louiConsoles.openConsole();
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		IConsole[] consoles = page != null ? manager.getConsoles() : new IConsole[0];
		int consoleIndex = 0;
		for (IConsole console : consoles) {
			try {
				// Each console gets its own secondary id ("0", "1", ...), so a separate console
				// view is created per console rather than one view being reused.
				IConsoleView view = (IConsoleView) page.showView("org.eclipse.ui.console.ConsoleView",
						Integer.toString(consoleIndex++), IWorkbenchPage.VIEW_ACTIVATE);
				// A new console view shows the registered consoles in a deferred step of its own,
				// ending on the last one; this console is shown after that step.
				Display.getCurrent().asyncExec(() -> view.display(console));
			} catch (PartInitException e) {
				logger.error("postWindowOpen()", e);
			}
		}

		
		/*
         * Open all the views we'll need for a functional instrument
         */
        String pViewIds[] = {
		        "edu.welrivex.loui.imager.views.Image",
		        "edu.welrivex.loui.common.views.Info",
		        "edu.welrivex.loui.common.views.CameraTelemetry" };

        if (page != null) {
            for (String viewId : pViewIds) {
                // Views already on the page are left alone, so a restored layout gets no
                // duplicates. VIEW_VISIBLE shows a view without giving it focus.
                if (page.findView(viewId) == null) {
                    try {
                        if (logger.isInfoEnabled()) {
                            logger.info("postWindowOpen() - Activating View " + viewId);
                        }
                        page.showView(viewId, null, IWorkbenchPage.VIEW_VISIBLE);
                    } catch (PartInitException e) {
                        logger.error("activateViews(String[])", e);
                    }
                }
            }
        }

		if (logger.isTraceEnabled()) {
			logger.trace("postWindowOpen() - end");
		}
	}
}
