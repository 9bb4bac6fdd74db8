/*
 * Tests Messenger inside the test JVM, against one embedded broker for the whole class whose
 * address goes in the loui.brokerAddress property. Listener run calls are dispatched on the SWT
 * display loop. Each listener records a line into the shared got list, and await pumps the display
 * until enough lines arrive. Tests clear got between steps and remove their listeners at the end,
 * because registrations go through static methods and are not undone between tests.
 */
package loui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.apache.activemq.broker.BrokerService;
import org.eclipse.swt.widgets.Display;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules Messenger rests on: listeners keyed by topic and owner, the internal bus and the broker
 * kept apart, the correlation id a send returns.
 */
public class MessengerTest {

	/**
	 * One broker serves every test. It keeps nothing on disk and listens on a port of the system's
	 * choosing (0).
	 */
	static BrokerService broker = new BrokerService();
	static Display display;
	final List<String> got = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:0");
		broker.start();
		// The broker's real address, read after start, goes into the same property that Program
		// passes to the program.
		System.setProperty("loui.brokerAddress", broker.getTransportConnectors().get(0).getPublishableConnectString());
		// The display belongs to this thread, which is the one await pumps.
		display = Display.getDefault();
	}

	@AfterClass
	public static void stop() throws Exception {
		broker.stop();
	}

	/** A listener that records "name:text:correlation id" for each message it runs. */
	MessageListenerForRCP listener(String name) {
		return new MessageListenerForRCP() {
			public void run() {
				// Each run takes the first message from the listener's queue.
				javax.jms.Message m = message.removeFirst();
				try {
					got.add(name + ":" + getMessageString(m) + ":" + m.getJMSCorrelationID());
				} catch (javax.jms.JMSException e) {
					got.add(e.toString());
				}
			}
		};
	}

	/** Runs the UI loop until n messages arrived (or 10 s passed), then a little longer. */
	List<String> await(int n) {
		long end = System.currentTimeMillis() + 10000;
		while (got.size() < n && System.currentTimeMillis() < end) {
			// With nothing to dispatch, a 50 ms timer wakes sleep, so the count and the deadline
			// are checked again.
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		// Dispatch goes on for another 500 ms, so extra or duplicate deliveries show up in the
		// count.
		long quiet = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < quiet) {
			display.readAndDispatch();
		}
		return got;
	}

	@Test
	public void internalListenersAreKeyedByTopicAndOwner() {
		Messenger.addInternalMessageListener("t", listener("first"), "owner");
		// A second listener for the same topic and owner replaces the first, so exactly second and
		// other receive hello.
		Messenger.addInternalMessageListener("t", listener("second"), "owner");
		Messenger.addInternalMessageListener("t", listener("other"), "otherOwner");
		Messenger.addInternalMessageListener("u", listener("u"), "owner");
		Messenger.sendInternalMessage("t", "hello");
		List<String> l = await(2);
		assertEquals(2, l.size());
		assertTrue(l.toString(), l.stream().anyMatch(s -> s.startsWith("second:hello"))
				&& l.stream().anyMatch(s -> s.startsWith("other:hello")));

		got.clear();
		// Removal by topic and owner drops that owner's listener. Removing an owner never added
		// changes nothing.
		Messenger.removeInternalMessageListener("t", "owner");
		Messenger.removeInternalMessageListener("t", "never added");
		Messenger.sendInternalMessage("t", "again");
		assertEquals(1, await(1).size());
		assertTrue(got.get(0).startsWith("other:again"));
		Messenger.removeInternalMessageListener("t", "otherOwner");
		Messenger.removeInternalMessageListener("u", "owner");
	}

	@Test
	public void internalAndDistributedAreKeptApartAndSendsReturnTheirCorrelationId() {
		Messenger.addInternalMessageListener("loisCommand", listener("internal"), "owner");
		Messenger.addDistributedMessageListener("loisCommand", listener("old"), "owner", true);
		// As with internal listeners, broker replaces old under the same owner.
		Messenger.addDistributedMessageListener("loisCommand", listener("broker"), "owner", true);
		String id = Messenger.sendDistributedMessage("loisCommand", "tel_status", true);
		// Only the replacing broker listener gets the distributed send, with the id the send
		// returned. The internal listener on the same topic gets nothing.
		assertEquals(List.of("broker:tel_status:" + id), await(1));

		// to a topic no one hears: the next send's id is another
		assertNotEquals(id, Messenger.sendDistributedMessage("unheard", "tel_status", true));

		got.clear();
		// An internal send on the same topic reaches only the internal listener, not the broker
		// one.
		Messenger.sendInternalMessage("loisCommand", "inside");
		assertEquals(1, await(1).size());
		assertTrue(got.get(0).startsWith("internal:inside:"));

		got.clear();
		Messenger.removeDistributedMessageListener("loisCommand", "owner", true);
		// After the owner's removal, a new owner's listener is the only one to receive.
		Messenger.addDistributedMessageListener("loisCommand", listener("probe"), "probe", true);
		String id3 = Messenger.sendDistributedMessage("loisCommand", "after removal", true);
		assertEquals(List.of("probe:after removal:" + id3), await(1));
		Messenger.removeDistributedMessageListener("loisCommand", "probe", true);
		Messenger.removeInternalMessageListener("loisCommand", "owner");
	}
}
