/*
 * Runs the program from login through a typed command, the log and a telescope report to closing,
 * asserting each reply the driver gives and an exit code of 0.
 */
package loui.tests;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;

import org.junit.Test;

/**
 * The start: login, the window with the command editor and the consoles, a typed command, the LOIS
 * log and the telemetry hand-on, and closing.
 */
public class StartTest {

	@Test
	public void programStartsLogsInAndWorks() throws Exception {
		try (Program p = new Program("scenario=Start", "logLine=Level_2:exposure done")) {
			// Listening starts before the driver is told ready, so the tel_status command sent
			// then is already being queued.
			BlockingQueue<String> commands = p.listen("loisCommand");
			assertEquals("dialog Invalid User ID: User ID field must not be blank.", p.driver("dialog Invalid"));
			assertEquals("window editor=edu.welrivex.loui.common.editors.command consoles=LOIS Telemetry|"
					+ "ActiveMQ Topics (" + p.broker.getTransportConnectors().get(0).getPublishableConnectString()
					+ ")|LOIS log", p.driver("window"));
			p.driver("ready");
			assertEquals("tel_status", Program.next(commands));

			// The published log line matches the logLine argument given at start, and the
			// telescope report must come back word for word as the driver's internal line.
			p.publish("loisLog", "Level_2:exposure done");
			p.publish("loisTelescopeReport", "<tel_struct><ra>12:00:00</ra></tel_struct>");
			assertEquals("internal loisTelescopeReport: <tel_struct><ra>12:00:00</ra></tel_struct>", p.driver("internal"));
			p.driver("log shown");
			p.driver("dialog Are you sure?");
			p.driver("done");
			assertEquals(0, p.exitCode());
		}
	}
}
