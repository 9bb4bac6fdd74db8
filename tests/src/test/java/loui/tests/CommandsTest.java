/*
 * Runs the Commands scenario of the program and checks it from the broker side. The test listens
 * on loisCommand, publishes replies on the result, initialization and log topics, and reads the
 * driver's lines to see what the program showed. Each step waits on the one before it, because
 * queued commands and driver lines are both consumed in order.
 */
package loui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

/**
 * The LOIS menu's commands send what their code says on loisCommand, confirmations ask first, Test
 * Broker reports, Initialize acts on the reply, the counter counts, a failed result is reported, and
 * the log level filters the LOIS log.
 */
public class CommandsTest {

	@Test
	public void commandsCounterAndLogLevel() throws Exception {
		try (Program p = new Program("scenario=Commands")) {
			BlockingQueue<String> commands = p.listen("loisCommand");
			// These five commands arrive first and in this order. A missing one makes next return
			// null after its timeout, and the comparison fails.
			for (String c : List.of("repeat {gettemp} {} {}", "nstop -asyn", "enexp -asyn", "disexp -asyn", "exit")) {
				assertEquals(c, Program.next(commands));
			}
			assertEquals("dialog The broker seems to be OK.: The broker seems to be OK.", p.driver("dialog The broker"));

			p.driver("counter 1,0");
			assertEquals("repeat {gettemp} {} {}", Program.next(commands));
			// Result fields are joined by "^^". The second result, with status 1 and a message, is
			// the one the response dialog reports.
			p.publish("loisCommandResult", "repeat {gettemp} {} {}^^0^^^^");
			p.publish("loisCommandResult", "filter^^1^^Bad position^^wheel 2");
			String failed = p.driver("dialog LOIS Command Response");
			assertTrue(failed, failed.contains("There was a problem with the command: filter Error message returned: Bad position"));
			p.driver("counter 1,2");

			// The lois_status reply with status 1 makes the program send both wheels' filter names
			// and the script, then ask for status again.
			assertEquals("lois_status any", Program.next(commands));
			p.publish("loisInitializationResult", "lois_status any^^1^^");
			assertEquals("filter wheel=1 -names {OPEN} {U} {B} {V} {R}", Program.next(commands));
			assertEquals("filter wheel=2 -names {OPEN} {SDSS-G} {SDSS-R} {SDSS-I}", Program.next(commands));
			assertEquals("source go.tcl", Program.next(commands));
			assertEquals("lois_status any", Program.next(commands));
			// This second status query is never answered here, so the program reports LOIS as not
			// running and the counter falls back to 0,0.
			p.driver("dialog LOIS is not running.");
			p.driver("counter 0,0");

			// Once the level is set, the console keeps the Level_0 line and drops the Level_2
			// line.
			p.driver("log level set");
			p.publish("loisLog", "Level_2:a script line");
			p.publish("loisLog", "Level_0:a fatal line");
			String console = p.driver("log console");
			assertTrue(console, console.startsWith("log console LOIS log - Fatal") && console.contains("Level_0:a fatal line")
					&& !console.contains("Level_2"));
			// A failed result with no message field still raises the dialog, with the program's
			// own text in place of the message.
			p.publish("loisCommandResult", "filter^^1");
			String bare = p.driver("dialog LOIS Command Response");
			assertTrue(bare, bare.contains("Error message returned: No message was provided from LOIS."));
			p.driver("done");
			// The whole output is searched here, not just the lines after the last driver line.
			p.output("0: LOIS Telemetry");
		}
	}
}
