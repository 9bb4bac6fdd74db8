/*
 * Handler whose execute returns null and changes nothing, so a command bound to it does nothing
 * when run.
 */
package edu.welrivex.loui.imager.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

/**
 * VoidHandler - a handler that does nothing when executed.
 * 
 */
public class VoidHandler extends AbstractHandler implements IHandler  {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}

}
