package loui.tests.driver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/** PDU Control's login and outlets, and the Zernike view's accumulator, wavefront and AOS focus commands. */
public class PowerAndWavefront implements Driver.Scenario {

	public void run(Driver d) throws Exception {
		// The view opens again after it was closed. Outlets stay disabled until Log In; the status
		// reply names and sets outlet 3; a click turns it off.
		String id = "edu.welrivex.loui.common.views.PduControl";
		d.view(id);
		d.hide(id);
		Composite pdu = d.view(id);
		Button outlet3 = d.ui(() -> Driver.button(pdu, "Outlet 3"));
		boolean before = d.ui(outlet3::isEnabled);
		d.ui(() -> { Driver.click(pdu, "Log In"); return null; });
		Driver.say("outlet enabled " + before + " " + d.ui(outlet3::isEnabled));
		d.until(() -> outlet3.getSelection() && outlet3.getText().equals("Camera"));
		Driver.say("outlet 3 Camera on");
		d.ui(() -> {
			outlet3.setSelection(false);
			outlet3.notifyListeners(SWT.Selection, new Event());
			return null;
		});

		// Individual fields in microns: send, clear JOE's, clear all (each then asks for JOE's accumulator).
		Composite z = d.view("edu.welrivex.loui.common.views.zernikeCoefficients");
		d.ui(() -> {
			Driver.texts(z).get(0).setText("2.5");
			Driver.texts(z).get(47).setText("2");
			Driver.click(z, "Send Accumulated Values");
			Driver.click(z, "Clear JOE's Accumulator");
			Driver.click(z, "Clear All");
			return null;
		});
		d.until(() -> "1.5".equals(Driver.after(z, "1: ")));
		Driver.say("accumulated 1.5");
		d.until(() -> Driver.texts(z).get(0).getText().equals("1e-7") && Driver.texts(z).get(12).getText().equals("0.0"));
		Driver.say("wavefront data shown");
		d.answer("Wrong Number of Parameters", "OK");

		// The comma-delimited tab, and the AOS focus offsets (an invalid one is refused).
		d.ui(() -> {
			Driver.texts(z).get(48).setText("1e-7, 2e-7, 3e-8");
			Driver.click(z, "Send");
			Driver.field(z, "Absolute Focus Offset (\u03BCm):", Text.class).setText("25");
			Driver.click(Driver.buttons(z, "Send").get(1));
			Driver.field(z, "Relative Focus Offset (\u03BCm):", Text.class).setText("x1");
			return null;
		});
		d.display.asyncExec(() -> Driver.click(Driver.buttons(z, "Send").get(2)));
		d.answer("Validation Error", "OK");
		d.ui(() -> {
			Driver.field(z, "Relative Focus Offset (\u03BCm):", Text.class).setText("-3");
			Driver.click(Driver.buttons(z, "Send").get(2));
			Driver.click(z, "Clear Focus Offset");
			return null;
		});
		d.hide("edu.welrivex.loui.common.views.zernikeCoefficients");
		Driver.say("zernike closed");
	}
}
