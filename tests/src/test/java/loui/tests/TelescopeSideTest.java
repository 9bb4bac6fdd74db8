package loui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import TCSDataDefinitions.TCSPublicStatus.NewScienceTarget;
import TCSDataDefinitions.TCSPublicStatus.TCSTcsStatus;
import WFSDataDefinitions.WFSPubData.AOSDataPacket;
import WRSDataDefinitions.WRSPubData.WRSDataPacket;

import edu.welrivex.lig.common.utils.DateTimeMatcher;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * The telescope side of the program (edu.welrivex.loui.common.dct) used as a person uses it, with
 * the observatory's systems played by the test: packets written with the data-definition classes and
 * the Persister set up as the receiving view reads them.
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

	static String science() throws Exception {
		return xml(new Persister(new Format(2)), new NewScienceTarget(), "name", "M 31", "trackID", 42.0,
				"rightAscension", 10.5, "declination", -5.25);
	}

	/** The text of the packet's element. */
	static String text(String xml, String element) {
		Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
		assertTrue(xml, m.find());
		return m.group(1);
	}

	static double number(String xml, String element) {
		return Double.parseDouble(text(xml, element));
	}

	/**
	 * The elevation (degrees) of a star at the DCT (34.7443 N, 111.4223 W) at an instant, worked out here: the hour
	 * angle is the Greenwich mean sidereal time (280.46061837 deg at J2000.0, 2000-01-01 12:00 UT, gaining
	 * 360.98564736629 deg a day) less the longitude west and the right ascension; sin el = sin lat sin dec + cos lat
	 * cos dec cos ha.
	 */
	static double elevation(double rightAscensionHours, double declinationDegrees, long millis) {
		double days = (millis - 946728000000L) / 86400000.0;
		double hourAngle = Math.toRadians(280.46061837 + 360.98564736629 * days - 111.4223 - 15 * rightAscensionHours);
		double latitude = Math.toRadians(34.7443), declination = Math.toRadians(declinationDegrees);
		return Math.toDegrees(Math.asin(Math.sin(latitude) * Math.sin(declination)
				+ Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle)));
	}

	/** The air mass at an elevation (degrees): sec z less Hardie's (1962) correction for the curved atmosphere. */
	static double airMass(double elevation) {
		double x = 1 / Math.sin(Math.toRadians(elevation)) - 1;
		return 1 + x - 0.0018167 * x - 0.002875 * x * x - 0.0008083 * x * x * x;
	}

	static void between(String row, double low, double shown, double high) {
		assertTrue(row + ": not within " + low + " and " + high, low <= shown && shown <= high);
	}

	@Test
	public void telemetryTargetsStatusLineAndTargetLists() throws Exception {
		try (Program p = new Program("scenario=TelescopeTargets")) {
			// target lists beside the program's settings, where the driver opens them
			Files.writeString(p.settings.resolve("good.tls"), HEADER + "\"M 31\" 00:42:44.3 +41:16:09 3.4\n\"Polaris\" 02:31:49.1 +89:15:51 2.0\n");
			Files.writeString(p.settings.resolve("bad.tls"), HEADER + "\"M 31\" 00:42:44.3 +41:16:09\n");
			BlockingQueue<String> commands = p.listen(TCS_COMMAND);
			p.driver("views open");
			long listNotYetShown = System.currentTimeMillis(); // the driver shows it after the packets below
			try (Program.Repeater r = p.new Repeater(
					"AOS.AOSPubDataSV.AOSDataPacket", xml(new Persister(), new AOSDataPacket(), "totalFocusOffset", 1.25e-5, "M1FSettled", true),
					"WRS.WRSPubDataSV.WRSDataPacket", xml(new Persister(), new WRSDataPacket(), "airTemp", 12.5),
					"TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSTcsStatusSV", xml(new Persister(new DateTimeMatcher(), new Format(2)),
							new TCSTcsStatus(), "targetName", "M 31", "currentRA", 10.5, "currentDec", -5.25, "mountGuideMode", "ClosedLoop",
							"timeToAzlim", -1.0),
					"DCS.DCSPubDataSV.MountDomeAzimuthDifference", "0.2",
					"TCS.TCSSharedVariables.TCSLowLevelStatusSV.InPositionIsTrueSV", "true",
					"AOS.AOSPubDataSV.AOSSettled", "true",
					"loisCameraReport", "<cam_struct><expTime>20000</expTime><expNumber>0</expNumber><numExp>2</numExp></cam_struct>",
					SCIENCE, science())) {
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
			// Closed, the target views take no more science targets: their widgets are gone.
			p.driver("target views closed");
			Thread.sleep(1000); // they let go of the topic on the messenger's thread
			p.publish(SCIENCE, science());

			// Elevation and air mass as worked out here for the moments between which the list was shown (two
			// decimals shown; the air mass of stars 10 deg up or higher); Polaris stands due north.
			String list = p.driver("target list ");
			long listShown = System.currentTimeMillis();
			assertTrue(list, list.startsWith("target list good.tls: "));
			String[] rows = list.substring(22).split("\\|");
			// the list's test row (0 h, 0 deg), then M 31 and Polaris as in good.tls
			double[][] rightAscensionDeclination = { { 0, 0 }, { 42 / 60.0 + 44.3 / 3600, 41 + 16 / 60.0 + 9 / 3600.0 },
					{ 2 + 31 / 60.0 + 49.1 / 3600, 89 + 15 / 60.0 + 51 / 3600.0 } };
			assertEquals(list, 3, rows.length);
			for (int i = 0; i < rows.length; i++) {
				String[] fields = rows[i].split(" ");
				double before = elevation(rightAscensionDeclination[i][0], rightAscensionDeclination[i][1], listNotYetShown);
				double after = elevation(rightAscensionDeclination[i][0], rightAscensionDeclination[i][1], listShown);
				double lowest = Math.min(before, after), highest = Math.max(before, after);
				between(rows[i], lowest - 0.01, Double.parseDouble(fields[fields.length - 1]), highest + 0.01);
				if (lowest > 10) {
					between(rows[i], airMass(highest) - 0.01, Double.parseDouble(fields[fields.length - 3]), airMass(lowest) + 0.01);
				}
			}
			String[] polaris = rows[2].split(" ");
			assertTrue(rows[2], polaris[0].equals("Polaris") && Math.abs(Double.parseDouble(polaris[2]) - 180) > 178.5);

			assertTrue(p.driver("dialog Input Error").contains("Input line does not conform to the expected format."));
			p.driver("bad list closed");
			assertFalse(p.said("Widget is disposed"));
		}
	}

	/** The guider chart line as ImageView writes it. */
	static String chartLine(int frame, String x, String y, double fwhm, String mag, String background, String peak) {
		return String.format("%10d %10s %10s %10.2f %10s %10s %10s", frame, x, y, fwhm, mag, background, peak);
	}

	/** A guide and a collimation line of LOIS machine "test". */
	static final String[] RELAYED = { "LOUI.test.loisAnalysis", "a b GUIDEOFFS 03:14:07.250 x x 0.1 0.2",
			"LOUI.test.loisAnalysis", "a b COLLOFFS x x 1.5 -2.5" };

	@Test
	public void offsetsFromTheImageRelaysAndGuiderCharts() throws Exception {
		try (Program p = new Program("scenario=TelescopeOffsets")) {
			BlockingQueue<String> commands = p.listen(TCS_COMMAND);
			BlockingQueue<String> guider = p.listen("TCS.TCSSharedVariables.TCSSubData.TCSGuiderCommandSV");
			p.driver("ready");
			// a star at (150.3, 60.6) from the bottom, sigma 2.5, on a background of 1000
			p.publishImage(240, 180, "star.fits",
					(x, y) -> (int) (1000 + 30000 * Math.exp(-(Math.pow(x - 150.3, 2) + Math.pow(y - 60.6, 2)) / 12.5)));

			// Pointing: the clicked pixel from the reference pixel (1536, 1536; 0.12"/pixel, config.xml),
			// turned by rotPA 90 - iaa 0 into east and north; east is sent in seconds of time.
			String[] xy = p.driver("pointing click ").split(" ");
			double u = (Integer.parseInt(xy[2]) - 1536) * 0.12, v = (Integer.parseInt(xy[3]) - 1536) * 0.12;
			String pointing = Program.next(commands);
			assertTrue(pointing, pointing.startsWith("<ScienceTargetOffset>") && text(pointing, "offsetType").equals("TPLANE"));
			assertEquals(-v / 15, number(pointing, "off1"), 1e-6);
			assertEquals(u, number(pointing, "off2"), 1e-6);

			// Fitted collimation alone (the clicked command before it got no click): the star's centre (151.3, 61.6
			// counted from 1), turned by rotation-angle 0 + rotPA 90.
			p.driver("fitted click");
			String fitted = Program.next(commands);
			assertTrue(fitted, fitted.startsWith("<CollOffset>"));
			assertEquals(-(61.6 - 1536) * 0.12, number(fitted, "ca"), 0.01);
			assertEquals((151.3 - 1536) * 0.12, number(fitted, "ce"), 0.01);

			try (Program.Repeater r = p.new Repeater(SCIENCE, science())) {
				p.driver("relays on");
			}
			LocalDate today = LocalDate.now(ZoneOffset.UTC);
			try (Program.Repeater r = p.new Repeater(RELAYED)) {
				String error = Program.next(guider);
				assertTrue(error, error.startsWith("<GuiderMeasuredError>"));
				assertEquals(42, number(error, "trackID"), 0);
				assertEquals(0.1, number(error, "xError_mm"), 0);
				assertEquals(0.2, number(error, "yError_mm"), 0);
				String time = text(error, "tcsGuideCorrectionTime"); // today's, or tomorrow's past midnight
				assertTrue(time, time.equals(today + "T03:14:07.250Z") || time.equals(today.plusDays(1) + "T03:14:07.250Z"));
				String relayed = Program.next(commands);
				assertTrue(relayed, relayed.startsWith("<CollOffset>"));
				assertEquals(1.5, number(relayed, "ce"), 0);
				assertEquals(-2.5, number(relayed, "ca"), 0);
			}

			// Frame 1 starts a series and sets the axes (x about 0.9 of its x); a peak that is no number is -999.
			try (Program.Repeater r = p.new Repeater("guiderChartInfo", chartLine(1, "100.50", "80.25", 2.5, "12.0", "500.0", "30000"),
					"guiderChartInfo", chartLine(2, "101.50", "79.75", 2.6, "12.1", "510.0", "???"))) {
				assertEquals("charts x 100.50 101.50 y 80.25 79.75 peak 30000.0 -999.0 x-axis 65.325 115.575", p.driver("charts"));
			}

			p.driver("relays off");
			guider.clear();
			commands.clear();
			try (Program.Repeater r = p.new Repeater(RELAYED)) {
				assertNull(guider.poll(3, TimeUnit.SECONDS));
				assertNull(commands.poll());
			}
		}
	}
}
