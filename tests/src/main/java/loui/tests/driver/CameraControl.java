package loui.tests.driver;

import java.lang.reflect.Field;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/** Camera Control: Go sends the command built from the fields; an out-of-range binning is flagged. */
public class CameraControl implements Driver.Scenario {

	/** The decoration of the field (the image beside it and the text its hover shows), found through the focus listener it adds. */
	static ControlDecoration decoration(Control field) throws ReflectiveOperationException {
		for (Listener listener : field.getListeners(SWT.FocusIn)) {
			Object focus = (listener instanceof TypedListener) ? ((TypedListener) listener).getEventListener() : listener;
			if (focus.getClass().getName().startsWith(ControlDecoration.class.getName() + "$")) {
				Field outer = focus.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				return (ControlDecoration) outer.get(focus);
			}
		}
		return null;
	}

	public void run(Driver d) throws Exception {
		Composite cc = d.view("edu.welrivex.loui.common.views.CameraControlAllModes");
		d.ui(() -> {
			Driver.field(cc, "Exposure Time (s): ", Text.class).setText("2.5");
			Driver.field(cc, "Object Title: ", Text.class).setText("M31");
			Driver.click(Driver.buttons(cc, "&Go").get(0));
			Driver.field(cc, "Rows per Bin: ", Text.class).setText("11");
			return null;
		});
		Driver.say("binning flagged " + d.ui(() -> {
			ControlDecoration flag = decoration(Driver.field(cc, "Rows per Bin: ", Text.class));
			return flag.isVisible() + " " + flag.getDescriptionText();
		}));
	}
}
