/*
 * Runs four scenarios of the common plug-in, each in a program and broker of its own. Each view is
 * judged by the commands it publishes on loisCommand and by the driver lines it prints. The queue
 * is opened before anything is awaited, because a topic message sent before a subscriber exists is
 * not kept for it. Where the test itself publishes a report, it first waits for the driver line
 * saying the view is waiting, for the same reason.
 */
package loui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

/** The views of the common plug-in, each used as a person uses it. */
public class CommonViewsTest {

	@Test
	public void cameraControlGoSendsTheFieldsAndFlagsABadBinning() throws Exception {
		try (Program p = new Program("scenario=CameraControl")) {
			BlockingQueue<String> commands = p.listen("loisCommand");
			String go = Program.next(commands);
			// Only the start and two fields are matched, so the other fields can change without
			// failing the test.
			assertTrue(go, go.startsWith("single start {test=false} {setamp=L} {sub=0} {rbin=2} {cbin=2}")
					&& go.contains("{etime=2.5}") && go.contains("{title=M31}"));
			assertEquals("binning flagged true Binning factor should be an integer between 1 & 10", p.driver("binning flagged"));
		}
	}

	@Test
	public void infoSendsTheObserverShowsItBackAndFollowsTheExposure() throws Exception {
		try (Program p = new Program("scenario=Info")) {
			BlockingQueue<String> commands = p.listen("loisCommand");
			assertEquals("store_config {observers=Jane Doe} {affil=Lowell} -fix", Program.next(commands));
			assertEquals("observer shown Jane Doe (Lowell)", p.driver("observer shown"));
			p.driver("await camera report");
			// Published only after the await line, so the view is already subscribed when the
			// report arrives.
			p.publish("loisCameraReport", "<cam_struct><expTime>20000</expTime><expNumber>0</expNumber><numExp>2</numExp></cam_struct>");
			p.driver("progress moves");
			assertEquals("dialog Invalid Entry: Input field must not be blank. Use the Cancel button to abort.", p.driver("dialog Invalid Entry"));
			p.driver("done");
		}
	}

	@Test
	public void filterWheelsFocusEditorAndDspLoad() throws Exception {
		try (Program p = new Program("scenario=Instrument")) {
			BlockingQueue<String> commands = p.listen("loisCommand");
			assertEquals("filter wheel=1 pos=5", Program.next(commands));
			assertEquals("inst_focus pos=1500", Program.next(commands));
			assertEquals("filter wheel=1 -names {OPEN} {BESSELL-U} {B} {V} {R}", Program.next(commands));
			// The DSP load first refuses an empty selection, and only a later selection sends the
			// configuration file.
			p.driver("dialog DSP Load Problem: You need to make a selection.");
			assertEquals("loadccdcfg /tmp/dsp/lmi_full_frame.cfg", Program.next(commands));
			p.driver("done");
			// The edited filter name is saved into the copied settings folder, while the runtime
			// folder's config.xml stays without it. This shows the program wrote to the copy it
			// was given.
			String saved = Files.readString(p.settings.resolve("config.xml"));
			assertTrue(saved, saved.contains("<fits-header-value>BESSELL-U</fits-header-value>")
					&& !Files.readString(Program.LOUI.toPath().resolve("config.xml")).contains("BESSELL-U"));
		}
	}

	@Test
	public void telescopeTelemetryAndTheActiveMQView() throws Exception {
		try (Program p = new Program("scenario=Telescope")) {
			BlockingQueue<String> commands = p.listen("loisCommand");
			// The report published in reply to tel_status makes the view show its status line,
			// stamped with a time.
			assertEquals("tel_status", Program.next(commands));
			p.publish("loisTelescopeReport", "<tel_struct><ra>10:00:00</ra><dec>+20:00:00</dec></tel_struct>");
			assertTrue(p.driver("telescope shown").startsWith("telescope shown Telescope Status as of "));
			assertEquals("hello lois", Program.next(commands));
			p.driver("internal report shown");
		}
	}
}
