/*
 * Perspective factory whose only layout step is to keep the editor area visible.
 */
package edu.welrivex.loui.common.dct;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective: the editor area, where the window advisor opens the command editor.
 */
public class DctPerspective implements IPerspectiveFactory {

	/**
	 * The workbench advisor returns this id as the initial perspective.
	 */
	public static final String ID = "edu.welrivex.loui.common.dct.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
	}
}
