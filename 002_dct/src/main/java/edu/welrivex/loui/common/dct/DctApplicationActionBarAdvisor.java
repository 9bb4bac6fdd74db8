package edu.welrivex.loui.common.dct;

import edu.welrivex.loui.common.model.LoisCommandQueueItem;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Fills the window's status line with the LOUI status items.
 */
public class DctApplicationActionBarAdvisor extends ActionBarAdvisor {

	public DctApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void fillStatusLine(IStatusLineManager statusLine) {
		statusLine.add(new LoisCommandQueueItem("loisCommandQueue"));
	}
}
