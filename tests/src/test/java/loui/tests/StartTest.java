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
		try (Program p = new Program("command=tel_status", "logLine=Level_2:exposure done",
				"internalTopic=loisTelescopeReport")) {
			BlockingQueue<String> commands = p.listen("loisCommand");
			assertEquals("login refused: Invalid User ID", p.driver("login refused"));
			assertEquals("window editor=edu.welrivex.loui.common.editors.command consoles=LOIS Telemetry|"
					+ "ActiveMQ Topics (" + p.broker.getTransportConnectors().get(0).getPublishableConnectString()
					+ ")|LOIS log", p.driver("window"));
			p.driver("ready");
			assertEquals("tel_status", Program.next(commands));

			p.publish("loisLog", "Level_2:exposure done");
			p.publish("loisTelescopeReport", "<tel_struct><ra>12:00:00</ra></tel_struct>");
			p.driver("log shown");
			assertEquals("internal loisTelescopeReport: <tel_struct><ra>12:00:00</ra></tel_struct>", p.driver("internal"));
			assertEquals("closing asks: Are you sure?", p.driver("closing asks"));
			assertEquals(0, p.exitCode());
		}
	}
}
