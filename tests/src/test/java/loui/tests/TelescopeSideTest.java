package loui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import TCSDataDefinitions.TCSPublicStatus.NewScienceTarget;
import TCSDataDefinitions.TCSPublicStatus.TCSTcsStatus;
import WFSDataDefinitions.WFSPubData.AOSDataPacket;
import WRSDataDefinitions.WRSPubData.WRSDataPacket;

import edu.welrivex.lig.common.utils.DateTimeMatcher;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.MessageProducer;
import javax.jms.Session;

import jsky.util.SkyCalc;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * The telescope side of the program (002_dct) used as a person uses it, with the observatory's
 * systems played by the test: packets written with the data-definition classes and the Persister set
 * up as the receiving view reads them.
 */
public class TelescopeSideTest {

	static final String TCS_COMMAND = "TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV";
	static final String SCIENCE = "TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV";
	static final String HEADER = "#title=true ra=true dec=true epoch=false muRA=false muDec=false magnitude=true"
			+ " dRA=false dDec=false rotatorPA=false rotatorFrame=false\n";

	/** The packet with the named fields set, as XML written by the Persister. */
	static String xml(Persister persister, Object packet, Object... nameValues) throws Exception {
		for (int i = 0; i < nameValues.length; i += 2) {
			Field f = packet.getClass().getDeclaredField((String) nameValues[i]);
			f.setAccessible(true);
			f.set(packet, nameValues[i + 1]);
		}
		StringWriter w = new StringWriter();
		persister.write(packet, w);
		return w.toString();
	}

	static String science(double trackId) throws Exception {
		return xml(new Persister(new Format(2)), new NewScienceTarget(), "name", "M 31", "trackID", trackId,
				"rightAscension", 10.5, "declination", -5.25);
	}

	/** Publishes (topic, text) pairs every half second, as the observatory's systems repeat theirs, until closed. */
	static class Repeater extends Thread implements AutoCloseable {
		final Session session;
		final String[] topicTexts;
		volatile boolean stop;

		Repeater(Program p, String... topicTexts) throws Exception {
			session = p.jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
			this.topicTexts = topicTexts;
			start();
		}

		public void run() {
			try {
				MessageProducer producer = session.createProducer(null);
				while (!stop) {
					for (int i = 0; i < topicTexts.length; i += 2) {
						producer.send(session.createTopic(topicTexts[i]), session.createTextMessage(topicTexts[i + 1]));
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
			session.close();
		}
	}

	static double number(String xml, String element) {
		Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
		assertTrue(xml, m.find());
		return Double.parseDouble(m.group(1));
	}

	@Test
	public void telemetryTargetsStatusLineAndTargetLists() throws Exception {
		Path dir = Files.createTempDirectory("tls");
		Files.writeString(dir.resolve("good.tls"), HEADER + "\"M 31\" 00:42:44.3 +41:16:09 3.4\n\"Polaris\" 02:31:49.1 +89:15:51 2.0\n");
		Files.writeString(dir.resolve("bad.tls"), HEADER + "\"M 31\" 00:42:44.3 +41:16:09\n");
		try (Program p = new Program("scenario=TelescopeTargets", "tls=" + dir)) {
			BlockingQueue<String> commands = p.listen(TCS_COMMAND);
			p.driver("views open");
			try (Repeater r = new Repeater(p,
					"AOS.AOSPubDataSV.AOSDataPacket", xml(new Persister(), new AOSDataPacket(), "totalFocusOffset", 1.25e-5, "M1FSettled", true),
					"WRS.WRSPubDataSV.WRSDataPacket", xml(new Persister(), new WRSDataPacket(), "airTemp", 12.5),
					"TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSTcsStatusSV", xml(new Persister(new DateTimeMatcher(), new Format(2)),
							new TCSTcsStatus(), "targetName", "M 31", "currentRA", 10.5, "currentDec", -5.25, "mountGuideMode", "ClosedLoop",
							"timeToAzlim", -1.0),
					"DCS.DCSPubDataSV.MountDomeAzimuthDifference", "0.2",
					"TCS.TCSSharedVariables.TCSLowLevelStatusSV.InPositionIsTrueSV", "true",
					"AOS.AOSPubDataSV.AOSSettled", "true",
					"loisCameraReport", "<cam_struct><expTime>20000</expTime><expNumber>0</expNumber><numExp>2</numExp></cam_struct>",
					SCIENCE, science(42))) {
				// The focus offset (AOS, metres) and the dome's difference (DCS) join the TCS status.
				assertEquals("facility M 31|10:30:00.000|-05:15:00.00|12.5|ClosedLoop|Never Reaches Limit|0.20", p.driver("facility"));
				assertEquals("aos 1.25E-5|true", p.driver("aos"));
				assertEquals("weather 12.5|---", p.driver("weather"));
				assertEquals("camera 20000", p.driver("camera"));
				assertEquals("science M 31|42.0|10:30:00.000|-05:15:00.00", p.driver("science"));
				assertEquals("status In Position|Mirror Settled|Dome In Positon (0.20)|Guide Mode: ClosedLoop", p.driver("status"));
			}
			// Send: the guide target, 14' to 18' from the science target.
			String guide = Program.next(commands);
			assertTrue(guide, guide.startsWith("<GuideTargetConfig>") && guide.contains("<name>Test Guide Target</name>"));
			double arcmin = 60 * Math.hypot(15 * (number(guide, "rightAscension") - 10.5), number(guide, "declination") + 5.25);
			assertTrue(guide, arcmin > 13.99 && arcmin < 18.01);

			// Air mass follows elevation; Polaris stands at the site's latitude (34.74), due north.
			String[] rows = p.driver("target list ").substring(12).split("\\|");
			assertEquals(3, rows.length);
			for (String row : rows) {
				String[] f = row.split(" ");
				double elevation = Double.parseDouble(f[f.length - 1]);
				assertEquals(row, SkyCalc.getAirmass(elevation), Double.parseDouble(f[f.length - 3]), 0.01);
			}
			String[] polaris = rows[2].split(" ");
			assertEquals(rows[2], "Polaris", polaris[0]);
			assertEquals(34.74, Double.parseDouble(polaris[3]), 0.75);
			double azimuth = Double.parseDouble(polaris[2]);
			assertTrue(rows[2], azimuth < 1.5 || azimuth > 358.5);

			assertTrue(p.driver("dialog Input Error").contains("Input line does not conform to the expected format."));
			p.driver("bad list closed");
		}
	}
}
