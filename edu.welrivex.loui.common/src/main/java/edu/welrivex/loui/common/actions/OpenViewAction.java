/*
 * Opens a new instance of one workbench view each time the action runs. Each instance gets a
 * distinct secondary id taken from a per-action counter. The constructor looks up the view's
 * registry descriptor to borrow its icon, then sets the given label as the text.
 */
package edu.welrivex.loui.common.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

/**
 * Opens a new instance of the given view each time it is run.
 */
public class OpenViewAction extends Action {
	private final IWorkbenchWindow window;

	/**
	 * Secondary id of the next instance. The first run uses "0" and the next uses "1". It advances
	 * before showView is called, so a failed open still uses up a number.
	 */
	private int instanceNum = 0;

	private final String viewId;

	private IViewDescriptor desc;

	public OpenViewAction(final IWorkbenchWindow window, final String label,
			final String viewId) {
		this.window = window;
		this.viewId = viewId;
		this.desc = PlatformUI.getWorkbench().getViewRegistry().find(viewId);
		if (desc != null) {
			setText(desc.getLabel());
			setImageDescriptor(desc.getImageDescriptor());
		}
		// This replaces any descriptor label set above, so only the descriptor's image survives.
		setText(label);
		setId("edu.welrivex.loui.common.command.openView");
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run() {
		// With no window, running the action does nothing.
		if (window != null) {
			try {
				window.getActivePage().showView(viewId,
						Integer.toString(instanceNum++),
						IWorkbenchPage.VIEW_ACTIVATE);
			} catch (final PartInitException e) {
				// Open failures are shown to the user in a dialog instead of being thrown.
				MessageDialog.openError(window.getShell(), "Error",
						"Error opening view:" + e.getMessage());
			}
		}
	}
}
