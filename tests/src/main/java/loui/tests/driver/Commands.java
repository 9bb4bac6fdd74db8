/*
 * Plays the LOIS menu commands in order through the Driver, answering each dialog they open with
 * the button a user would press. Commands are only posted to the UI thread, so the answer or
 * counter step after each one is what waits, each polling for up to 60 s; a timeout ends the
 * scenario as failed.
 */
package loui.tests.driver;

/** The LOIS menu's commands, the command counter on the status line and the LOIS log level. */
public class Commands implements Driver.Scenario {

	static final String C = "edu.welrivex.loui.common.command.";
	static final String COUNTER = "# of Items in LOIS Command Queue:";

	/**
	 * Polls the label after COUNTER until its text equals value exactly. A missing label reads as
	 * null and keeps the wait going.
	 */
	void counter(Driver d, String value) throws Exception {
		Driver.waitFor(() -> value.equals(d.statusAfter(COUNTER)) ? "" : null);
		Driver.say("counter " + value);
	}

	public void run(Driver d) throws Exception {
		d.command(C + "getTemp");
		d.command(C + "stopSeries");
		d.command(C + "enableExposure");
		d.command(C + "disableExposure");
		d.answer("Confirm Disable Exposure", "OK");
		d.command(C + "exitLois");
		d.answer("Confirm Exit", "Cancel");
		d.command(C + "exitLois");
		d.answer("Confirm Exit", "OK");
		d.command(C + "testBroker");
		d.answer("The broker seems to be OK.", "OK");

		// The counter restarts at the exit; the test answers the next command, then fails one.
		counter(d, "0,0");
		d.command(C + "getTemp");
		counter(d, "1,0");
		d.answer("LOIS Command Response", "OK");
		counter(d, "1,2");

		// Initialize: the test answers the first status request (running, not initialized), not the second.
		d.command(C + "initialize");
		counter(d, "5,2");
		d.command(C + "initialize");
		d.answer("LOIS is not running.", "OK");
		counter(d, "0,0");

		// The log level: Fatal shows level 0 lines only.
		d.command(C + "logLevel", "org.eclipse.ui.commands.radioStateParameter", "0");
		// console puts the console's name and a line break before the log, so this checks the
		// name, not the log text.
		Driver.waitFor(() -> d.console("LOIS log").startsWith("LOIS log - ") ? "" : null);
		Driver.say("log level set");
		Driver.waitFor(() -> d.console("LOIS log").contains("Level_0:") ? "" : null);
		Driver.say("log console " + d.console("LOIS log").replace("\n", "|"));
		// A failed result that carries no error message is reported too.
		d.answer("LOIS Command Response", "OK");

		d.command(C + "consoleInit");
	}
}
