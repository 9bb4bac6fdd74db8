package loui.tests;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.IntBinaryOperator;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * The program as a user runs it (runtime/target/loui), started with the test driver bundle beside it,
 * against a real broker of its own; and a JMS client for the test's side of the broker.
 */
public class Program implements AutoCloseable {

	static final File LOUI = new File("../runtime/target/loui").getAbsoluteFile();
	final BrokerService broker = new BrokerService();
	final Connection jms;
	final Session session;
	final Process process;
	/** The folder of the program's settings (copies of runtime/config), which it may rewrite. */
	final Path settings;
	final List<String> output = new ArrayList<String>();
	int read;

	/** Starts a broker and the program; each argument is a loui.test.* setting "name=value". */
	public Program(String... values) throws Exception {
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:0");
		broker.start();
		String address = broker.getTransportConnectors().get(0).getPublishableConnectString();
		jms = new ActiveMQConnectionFactory(address).createConnection();
		jms.start();
		session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);

		settings = Files.createTempDirectory("loui");
		for (String f : List.of("loui.properties", "config.xml", "cameraConfiguration.xml", "log4j.properties")) {
			Files.copy(LOUI.toPath().resolve(f), settings.resolve(f));
		}
		Path conf = Files.createDirectories(settings.resolve("configuration"));
		String ini = Files.readString(LOUI.toPath().resolve("configuration/config.ini"));
		ini = ini.replaceFirst("(osgi.bundles=.*)", "$1,reference:file:" + new File("target/classes").getAbsolutePath() + "@start");
		// Not cascaded: the program's own configuration folder may hold the state of an older build.
		Files.writeString(conf.resolve("config.ini"), ini + "\nosgi.configuration.cascaded=false\n");
		List<String> cmd = new ArrayList<String>(List.of("java", "-Dloui.brokerAddress=" + address,
				"-Dloui.config=" + settings.resolve("loui.properties")));
		for (String s : values) {
			cmd.add("-Dloui.test." + s);
		}
		cmd.addAll(List.of("-jar", "plugins/org.eclipse.equinox.launcher.jar", "-framework", "org.eclipse.osgi.jar",
				"-configuration", conf.toString(), "-data", settings.resolve("workspace").toString(), "-consoleLog", "-nosplash", "-clean"));
		process = new ProcessBuilder(cmd).directory(LOUI).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String l; (l = r.readLine()) != null;) {
					System.out.println(l);
					synchronized (output) {
						output.add(l);
						output.notifyAll();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits for the driver's next line that starts with the text (after the last one read) and returns it; fails on a failure line. */
	public String driver(String start) throws InterruptedException {
		long end = System.currentTimeMillis() + 90000;
		synchronized (output) {
			while (System.currentTimeMillis() < end) {
				for (int i = read; i < output.size(); i++) {
					String l = output.get(i);
					if (l.startsWith("DRIVER " + start)) {
						read = i + 1;
						return l.substring(7);
					}
					if (l.startsWith("DRIVER ") && l.contains(" failed")) {
						throw new AssertionError(l);
					}
				}
				output.wait(500);
			}
		}
		throw new AssertionError("no driver line '" + start + "'");
	}

	/** Waits for a line of the program's output that holds the text. */
	public String output(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		synchronized (output) {
			while (System.currentTimeMillis() < end) {
				for (String l : output) {
					if (l.contains(text)) {
						return l;
					}
				}
				output.wait(500);
			}
		}
		throw new AssertionError("no output line '" + text + "'");
	}

	/** Whether a line of the program's output so far holds the text. */
	public boolean said(String text) {
		synchronized (output) {
			return output.stream().anyMatch(l -> l.contains(text));
		}
	}

	public void publish(String topic, String text) throws Exception {
		MessageProducer p = session.createProducer(session.createTopic(topic));
		p.send(session.createTextMessage(text));
		p.close();
	}

	/** An image as LOIS sends it: a 1024-byte preamble, then big-endian 16-bit pixels pixel(x, row from the bottom), bottom row first. */
	public void publishImage(int w, int h, String file, IntBinaryOperator pixel) throws Exception {
		byte[] b = new byte[1024 + 2 * w * h];
		Arrays.fill(b, 0, 1024, (byte) ' ');
		byte[] pre = ("NAXIS1=" + w + " NAXIS2=" + h + " DATE=2024-05-01T03:14:07 FILENAME=" + file + " BINFACTOR=1")
				.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(pre, 0, b, 0, pre.length);
		for (int r = 0, k = 1024; r < h; r++) {
			for (int x = 0; x < w; x++, k += 2) {
				int v = pixel.applyAsInt(x, r);
				b[k] = (byte) (v >> 8);
				b[k + 1] = (byte) v;
			}
		}
		BytesMessage m = session.createBytesMessage();
		m.writeBytes(b);
		MessageProducer producer = session.createProducer(session.createTopic("loisImage"));
		producer.send(m);
		producer.close();
	}

	/** Publishes (topic, text) pairs every half second, as the observatory's systems repeat theirs, until closed. */
	public class Repeater extends Thread implements AutoCloseable {
		final Session own = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		final String[] topicTexts;
		volatile boolean stop;

		public Repeater(String... topicTexts) throws Exception {
			this.topicTexts = topicTexts;
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				MessageProducer producer = own.createProducer(null);
				while (!stop) {
					for (int i = 0; i < topicTexts.length; i += 2) {
						producer.send(own.createTopic(topicTexts[i]), own.createTextMessage(topicTexts[i + 1]));
					}
					Thread.sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void close() throws Exception {
			stop = true;
			join();
			own.close();
		}
	}

	/** The texts that arrive on the topic from now on (each listener has a session of its own: sessions are single-threaded). */
	public BlockingQueue<String> listen(String topic) throws Exception {
		BlockingQueue<String> q = new LinkedBlockingQueue<String>();
		Session own = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		own.createConsumer(own.createTopic(topic)).setMessageListener((Message m) -> {
			try {
				q.add(((TextMessage) m).getText());
			} catch (Exception e) {
				q.add(e.toString());
			}
		});
		return q;
	}

	public static String next(BlockingQueue<String> q) throws InterruptedException {
		return q.poll(60, TimeUnit.SECONDS);
	}

	/** Waits for the program to end by itself and returns its exit code. */
	public int exitCode() throws InterruptedException {
		return process.waitFor(60, TimeUnit.SECONDS) ? process.exitValue() : -1;
	}

	public void close() throws Exception {
		process.destroyForcibly().waitFor();
		jms.close();
		broker.stop();
		try (var files = Files.walk(settings)) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}
}
