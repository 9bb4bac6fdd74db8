/*
 * Creates the SWT display, shows the login dialog and, only when the login ends with OK, runs the
 * workbench with the DCT advisor. The display is disposed in every case. stop closes a running
 * workbench by handing the close to the display's UI thread.
 */
package edu.welrivex.loui.common.dct;

import edu.welrivex.loui.common.LoginDialog;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The application: asks for the broker login, then runs the workbench.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			// Cancel ends the program; Login has handed the credentials to JmsSession.
			if (new LoginDialog(null).open() != Window.OK) {
				return IApplication.EXIT_OK;
			}
			PlatformUI.createAndRunWorkbench(display, new DctApplicationWorkbenchAdvisor());
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			// The close runs through syncExec because workbench calls belong on the UI thread,
			// while stop may be called from another thread.
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
