package loui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.Test;

/**
 * edu.welrivex.loui.common.dct, JOE's side: the test plays JOE (and the WFS) on the broker; the
 * views and status-line items are used as a person uses them.
 */
public class JoeSideTest {

	static final String CARD = "127.0.0.1:4001 ";

	/** The OMS command texts of the next n stage commands. */
	static List<String> commands(BlockingQueue<String> stage, int n) throws InterruptedException {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			String xml = String.valueOf(Program.next(stage));
			Matcher m = Pattern.compile("<command>(.*)</command>").matcher(xml);
			l.add(m.find() ? m.group(1) : xml);
		}
		return l;
	}

	/** JOE answering queries on joeRequest that start with a prefix: the reply carries the query's correlation id. */
	static void answer(Program p, String prefix, String topic, String reply) throws Exception {
		Session s = p.jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer out = s.createProducer(s.createTopic(topic));
		s.createConsumer(s.createTopic("joeRequest")).setMessageListener(m -> {
			try {
				if (((TextMessage) m).getText().startsWith(prefix)) {
					TextMessage r = s.createTextMessage(reply);
					r.setJMSCorrelationID(m.getJMSCorrelationID());
					out.send(r);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Fold mirrors / cover (moves clamped to the axis range), the JOE socket view (a typed line, the
	 * traffic), axis notifications (other results ignored), and the status line following JOE.
	 */
	@Test
	public void foldMirrorsStageCommandsNotificationsAndStatusLine() throws Exception {
		try (Program p = new Program("scenario=JoeViews")) {
			BlockingQueue<String> stage = p.listen("joeStage");
			BlockingQueue<String> joeCommand = p.listen("joeCommand");
			answer(p, "probeName.Query=DCT", "joeReply", "P2=DCT");
			answer(p, "foldMirrorsState.Query", "joeReplyBroadcast", "foldMirrorsState=HOME,EXTENDED,UNKNOWN,HOME");
			answer(p, "instrumentCoverState.Query", "joeReplyBroadcast", "instrumentCoverState=CLOSED");
			try (Program.Repeater heart = p.new Repeater("joeHeartbeat", "beat")) {
				String first = Program.next(stage);
				assertTrue(first, first.contains("<command>AX; LP0;</command>") && first.contains("<function>FM1</function>")
						&& first.contains("<address>127.0.0.1:4001</address>"));
				assertEquals("clamped 50.0 0.0", p.driver("clamped"));
				List<String> sent = commands(stage, 13);
				assertEquals(List.of("AX; MA50000; GO; ", "AX; MA0; GO; ", "AX; VL2000; AC8000;", "AY; VL2000; AC8000;",
						"AZ; VL2000; AC8000;", "AT; VL2000; AC8000;", "AU; VL2000; AC8000;", "KL;"), sent.subList(0, 8));
				// In/Extend: 95 % of the 50 mm axis, in steps of 1000 per mm.
				assertEquals(List.of("AX; MA47500; GO; VL200; HM; ", "AX; VL2000; AC8000;", "AU; HM; ", "AX; VL2000; AC8000;", "AX; HM;"),
						sent.subList(8, 13));
				assertEquals("HOME=FM1", Program.next(joeCommand));

				p.driver("await results");
				p.publish("joeStageResult", CARD + "12500,0,0,0,0");
				for (String flags : List.of("00000001", "00000200", "00040000", "01000000")) {
					p.publish("joeStageResult", CARD + "%000 " + flags);
				}
				p.publish("stageCommandRejection", "Command rejected: busy");
				assertEquals("notifications (FM1) AX has completed the MOVE.|(FM2) AY at HW Limit|(FM3) AZ has SLIPPED.|Command Error!",
						p.driver("notifications"));
				assertTrue(p.driver("readout").matches("readout 12500 \\(12\\.50\\) - \\d\\d:\\d\\d:\\d\\d"));
				String socket = p.driver("socket");
				assertTrue(socket, socket.startsWith("socket (FM1) AX; LP0;|(FM1) AX; MA50000; GO; |")
						&& socket.contains("|127.0.0.1:4001 %000 00000001") && !socket.contains("12500,")
						&& socket.contains("|Command rejected: busy"));

				p.driver("oms card active");
				p.driver("oms card silent");
				p.driver("joe On");
			}
			p.driver("joe Off");
			p.publish("joeHeartbeatStatus", "stop");
			p.driver("joe Paused");
			assertEquals("probe P2", p.driver("probe"));
			assertEquals("fold mirrors FM1=HOME FM2=EXTENDED FM3=UNKNOWN FM4=HOME IC=CLOSED", p.driver("fold mirrors"));
			p.driver("done");
		}
	}

	/**
	 * PDU login and outlets (disabled until Log In, the view reopened after a close); the Zernike
	 * view's accumulator commands, wavefront data and focus offsets, refusing a wrong count of values
	 * and an invalid offset.
	 */
	@Test
	public void powerOutletsAndWavefront() throws Exception {
		try (Program p = new Program("scenario=PowerAndWavefront")) {
			BlockingQueue<String> pdu = p.listen("joePdu"), acc = p.listen("WFSAccumulatorCommandJOE");
			BlockingQueue<String> wfs = p.listen("WFS.WFSPubDataSV.WavefrontData"), abs = p.listen("AOS.AOSSubDataSV.AbsoluteFocusOffset");
			BlockingQueue<String> rel = p.listen("AOS.AOSSubDataSV.RelativeFocusOffset"), clear = p.listen("AOS.AOSSubDataSV.ClearFocusOffset");
			assertEquals("127.0.0.1:23^^admin^^admin", Program.next(pdu));
			assertEquals("outlet enabled false true", p.driver("outlet enabled"));
			assertEquals("127.0.0.1:23^^DN0", Program.next(pdu));
			p.publish("joePduResult", "127.0.0.1:23 > 3 ON 3) Camera");
			p.driver("outlet 3 Camera on");
			assertEquals("127.0.0.1:23^^F03", Program.next(pdu));

			assertEquals("SAD|2.5E-6, " + "0.0, ".repeat(46) + "2.0E-6", Program.next(acc));
			assertEquals("GAD|", Program.next(acc));
			assertEquals("CJA|", Program.next(acc));
			assertEquals("GAD|", Program.next(acc));
			assertEquals("CAZ|" + "0.0, ".repeat(47) + "0.0", Program.next(acc));
			p.publish("WFSAccumulatedDataJOE", "1.5E-6" + ", 0".repeat(47));
			p.driver("accumulated 1.5");
			p.publish("WFSDataJOE", "1e-7, 2e-7, 3e-7, 4e-7, 5e-7, 6e-7, 7e-7, 8e-7, 9e-7, 1e-8, 2e-8, 5e-9");
			p.publish("WFSDataJOE", "1e-7 2e-7 3e-7");
			p.driver("wavefront data shown");
			assertTrue(p.driver("dialog Wrong").startsWith("dialog Wrong Number of Parameters: Need 12, Got 3"));

			String data = Program.next(wfs);
			assertTrue(data, data.contains("<zernikeCoefficients>1.0E-7, 2.0E-7</zernikeCoefficients>") && data.contains("<rms>3.0E-8</rms>"));
			assertEquals(2.5e-5, Double.parseDouble(Program.next(abs)), 1e-12);
			assertTrue(p.driver("dialog Validation").startsWith("dialog Validation Error: Relevant text field has invalid content."));
			assertEquals(-3e-6, Double.parseDouble(Program.next(rel)), 1e-12);
			assertEquals("true", Program.next(clear));
			// Closed, the view takes no more accumulated values: its widgets are gone.
			p.driver("zernike closed");
			Thread.sleep(1000); // it lets go of the topics on the messenger's thread
			p.publish("WFSAccumulatedDataJOE", "2.5E-6" + ", 0".repeat(47));
			Thread.sleep(2000);
			assertFalse(p.said("Widget is disposed"));
			p.driver("done");
		}
	}
}
