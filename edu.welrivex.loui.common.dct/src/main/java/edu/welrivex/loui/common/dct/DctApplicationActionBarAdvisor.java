/*
 * Puts the LOUI status items into each workbench window's status line when the workbench asks the
 * advisor to fill it. The advisor only creates the items and adds them; what each one shows and
 * how it stays current is up to the item classes.
 */
package edu.welrivex.loui.common.dct;

import edu.welrivex.loui.common.dct.model.FoldMirrorInstrumentCoverStatusItem;
import edu.welrivex.loui.common.dct.model.GuideStatusItem;
import edu.welrivex.loui.common.dct.model.InPositionItem;
import edu.welrivex.loui.common.dct.model.JoeStatusItem;
import edu.welrivex.loui.common.dct.model.OmsCardStatusItem;
import edu.welrivex.loui.common.dct.model.ProbeStateItem;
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

	/**
	 * Items appear in the order they are added here, so moving a line moves that item on the
	 * status line. Each item gets its own id string, and the method adds a fresh set of items each
	 * time it is called.
	 */
	protected void fillStatusLine(IStatusLineManager statusLine) {
		statusLine.add(new LoisCommandQueueItem("loisCommandQueue"));
		statusLine.add(new InPositionItem("inPosition"));
		statusLine.add(new GuideStatusItem("guideStatus"));
		statusLine.add(new JoeStatusItem("joeStatus"));
		statusLine.add(new OmsCardStatusItem("omsCardStatus"));
		statusLine.add(new ProbeStateItem("probeState"));
		statusLine.add(new FoldMirrorInstrumentCoverStatusItem("foldMirrorInstrumentCoverStatus"));
	}
}
