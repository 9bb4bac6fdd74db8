/*
 * Tells the workbench how to build its windows: every window gets a
 * DctApplicationWorkbenchWindowAdvisor, and the first window opens in the DCT perspective.
 */
package edu.welrivex.loui.common.dct;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the workbench window with DctApplicationWorkbenchWindowAdvisor and the DCT perspective.
 */
public class DctApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new DctApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		// This id must match the one under which DctPerspective is registered, or the first window
		// cannot open that perspective.
		return DctPerspective.ID;
	}
}
