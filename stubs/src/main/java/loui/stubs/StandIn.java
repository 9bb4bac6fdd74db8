/*
 * Stand-in for LOUI's servers: LOIS (the camera server), the TCS, JOE, the
 * weather and wavefront systems, which are not rebuilt. A person plays their
 * part by publishing to, and listening on, the broker's topics.
 *
 *   text TOPIC TEXT...                               publish a TextMessage
 *   file TOPIC PATH                                  publish a file's contents as a TextMessage
 *   image TOPIC WIDTH HEIGHT [ramp|star] [BINFACTOR] publish an image BytesMessage
 *   listen TOPIC...                                  print what arrives, until stopped
 *   reply TOPIC PREFIX REPLY_TOPIC TEXT...           answer each text on TOPIC that starts with PREFIX
 *                                                    with TEXT on REPLY_TOPIC (same correlation id), until stopped
 *
 * Broker URL from -Dbroker=... (default tcp://localhost:61616).
 */
package loui.stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;

public class StandIn {

	static final String USAGE = "usage: StandIn text TOPIC TEXT... | file TOPIC PATH"
			+ " | image TOPIC WIDTH HEIGHT [ramp|star] [BINFACTOR] | listen TOPIC..."
			+ " | reply TOPIC PREFIX REPLY_TOPIC TEXT...  (-Dbroker=URL)";

	public static void main(String[] args) throws Exception {
		if (!argsOk(args)) {
			System.err.println(USAGE);
			System.exit(1);
		}
		String url = System.getProperty("broker", "tcp://localhost:61616");
		Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

		if (args[0].equals("listen")) {
			for (int i = 1; i < args.length; i++) {
				String name = args[i];
				MessageConsumer consumer = session.createConsumer(session.createTopic(name));
				consumer.setMessageListener(m -> System.out.println(name + ": " + describe(m)));
			}
			System.out.println("Listening on " + String.join(", ", Arrays.copyOfRange(args, 1, args.length)));
			Thread.currentThread().join(); // until the process is stopped
			return;
		}

		if (args[0].equals("reply")) { // JOE's answers to queries: the reply carries the query's correlation id
			MessageProducer out = session.createProducer(session.createTopic(args[3]));
			String text = String.join(" ", Arrays.copyOfRange(args, 4, args.length));
			session.createConsumer(session.createTopic(args[1])).setMessageListener(m -> {
				try {
					if (describe(m).startsWith(args[2])) {
						TextMessage r = session.createTextMessage(text);
						r.setJMSCorrelationID(m.getJMSCorrelationID());
						out.send(r);
						System.out.println("Replied to " + describe(m) + " on " + args[3] + ": " + text);
					}
				} catch (Exception e) {
					System.out.println("Reply failed: " + e);
				}
			});
			Thread.currentThread().join(); // until the process is stopped
		}

		Topic topic = session.createTopic(args[1]);
		MessageProducer producer = session.createProducer(topic);
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		Message msg;
		String what; // what was sent, for the printout
		switch (args[0]) {
		case "text":
			what = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
			msg = session.createTextMessage(what);
			break;
		case "file":
			what = Files.readString(Path.of(args[2]));
			msg = session.createTextMessage(what);
			break;
		default: // image
			int w = Integer.parseInt(args[2]), h = Integer.parseInt(args[3]);
			String pattern = args.length > 4 ? args[4] : "ramp";
			int bin = args.length > 5 ? Integer.parseInt(args[5]) : 1;
			BytesMessage bm = session.createBytesMessage();
			byte[] body = image(w, h, pattern, bin);
			bm.writeBytes(body);
			msg = bm;
			what = body.length + " bytes (" + new String(body, 0, 1024, StandardCharsets.US_ASCII).trim() + ")";
		}
		producer.send(msg);
		System.out.println("Sent to " + args[1] + ": " + what);
		connection.close();
	}

	static boolean argsOk(String[] a) {
		if (a.length < 2) return false;
		switch (a[0]) {
		case "text": return a.length >= 3;
		case "file": return a.length == 3;
		case "listen": return true;
		case "reply": return a.length >= 5;
		case "image":
			if (a.length < 4 || a.length > 6) return false;
			if (a.length > 4 && !a[4].equals("ramp") && !a[4].equals("star")) return false;
			try {
				return Integer.parseInt(a[2]) > 0 && Integer.parseInt(a[3]) > 0
						&& (a.length < 6 || Integer.parseInt(a[5]) > 0);
			} catch (NumberFormatException e) {
				return false;
			}
		default: return false;
		}
	}

	static String describe(Message m) {
		try {
			if (m instanceof TextMessage) return ((TextMessage) m).getText();
			if (m instanceof BytesMessage) return ((BytesMessage) m).getBodyLength() + " bytes";
			return m.toString();
		} catch (Exception e) {
			return "(unreadable: " + e + ")";
		}
	}

	/** The image as LOUI's image view reads it: 1024-byte ASCII preamble, then 16-bit big-endian pixels, row after row. */
	static byte[] image(int w, int h, String pattern, int bin) {
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		String preamble = String.format("NAXIS1=%d NAXIS2=%d DATE=%s FILENAME=standin.%04d.fits BINFACTOR=%d",
				w, h, now, now.getEpochSecond() % 10000, bin); // made-up file number
		byte[] out = new byte[1024 + 2 * w * h];
		Arrays.fill(out, 0, 1024, (byte) ' ');
		byte[] p = preamble.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(p, 0, out, 0, p.length);
		int k = 1024;
		java.util.Random noise = new java.util.Random(1);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int v;
				if (pattern.equals("star")) {
					// sky of 1000 with noise (sigma 10) plus a gaussian star (peak 30000, sigma 2.5 px) in the middle
					double dx = x - w / 2.0, dy = y - h / 2.0;
					v = (int) (1000 + 10 * noise.nextGaussian() + 30000 * Math.exp(-(dx * dx + dy * dy) / (2 * 2.5 * 2.5)));
				} else {
					// ramp: grows with x+y, spanning 0..65535
					v = (int) (65535L * (x + y) / Math.max(1, w + h - 2));
				}
				out[k++] = (byte) (v >> 8);
				out[k++] = (byte) v;
			}
		}
		return out;
	}
}
