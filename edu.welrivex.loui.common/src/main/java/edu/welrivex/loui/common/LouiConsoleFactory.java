/*
 * Creates the LOIS topic, log and telemetry consoles on request and adds them to the workbench
 * console manager. A listener registered in the constructor clears whichever of the three fields
 * refers to a console the manager removes, comparing by identity.
 */
package edu.welrivex.loui.common;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;

/**
 * A console factory for the LOUI console views
 * 
 */
public class LouiConsoleFactory implements IConsoleFactory{
	
	private IConsoleManager consoleManager = null;
	private LoisTopicConsole loisTopicConsole = null;
	private LogConsole logConsole = null;
	private TelemetryConsole telemetryConsole = null;

	/**
	 * 
	 * Constructor: attach to the LOUI console views
	 */
	public LouiConsoleFactory(){
		consoleManager = ConsolePlugin.getDefault().getConsoleManager();
		
		// Registered once per factory instance and not removed anywhere in this class.
		consoleManager.addConsoleListener(new IConsoleListener(){

			public void consolesAdded(IConsole[] consoles) {
			}

			public void consolesRemoved(IConsole[] consoles) {
				for(int i=0; i<consoles.length; i++){
					if(consoles[i]==loisTopicConsole){
						loisTopicConsole=null;
					}else if(consoles[i]==logConsole){
						logConsole=null;
					}else if(consoles[i]==telemetryConsole){
						telemetryConsole=null;
					}
				}
				
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.console.IConsoleFactory#openConsole()
	 */
	public void openConsole(){
		// Each call builds three new consoles and overwrites the fields. The array order sets the
		// order in which the manager receives them.
		loisTopicConsole = new LoisTopicConsole();
		logConsole = new LogConsole();
		telemetryConsole = new TelemetryConsole();
		consoleManager.addConsoles(new IConsole[]{telemetryConsole, loisTopicConsole, logConsole});
	}

}
