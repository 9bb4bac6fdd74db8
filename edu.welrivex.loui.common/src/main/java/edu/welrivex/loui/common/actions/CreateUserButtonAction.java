package edu.welrivex.loui.common.actions;

import org.eclipse.jface.action.Action;

/**
 * Action for the "Create User" button.
 *
 * It currently doesn't do anything.
 */
public class CreateUserButtonAction extends Action {
	/**
	 * Empty override: running this action has no effect.
	 */
	@Override
	public void run() {

	}
}
