/*
 * Drives three instrument views in turn. First come the filter wheel and focus moves. Next, one
 * cell is edited in the filter wheel editor, followed by send and save. Last is the DSP load:
 * first without a selection, so it must refuse, then with the first row selected. Only the refusal
 * dialog is answered here; the other effects go to the test's other side.
 */
package loui.tests.driver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/** Filter wheels and focus, the filter editor and the DSP load. */
public class Instrument implements Driver.Scenario {

	public void run(Driver d) throws Exception {
		// A filter number beyond the wheel is clamped; then the focus.
		Composite fw = d.view("edu.welrivex.loui.common.views.FilterWheelFocus");
		d.ui(() -> {
			Driver.texts(fw).get(0).setText("9");
			Driver.click(Driver.buttons(fw, "Move").get(0));
			// The focus field and its Move button are the last text and the last Move button in
			// the view.
			Text focus = Driver.texts(fw).get(Driver.texts(fw).size() - 1);
			focus.setText("1500");
			Driver.click(Driver.buttons(fw, "Move").get(Driver.buttons(fw, "Move").size() - 1));
			return null;
		});

		// The filter editor: the second filter's FITS header value edited (a double-click on the cell, the
		// text, Enter); then the first wheel's names sent and the configuration saved.
		Composite fe = d.view("edu.welrivex.loui.common.views.FilterWheelEditor");
		d.ui(() -> {
			Table filters = Driver.all(fe, Table.class).get(0);
			// Column 3 of the second row. The double-click lands in the cell's centre, so the
			// table's cell editor opens on that cell and its visible Text can be found next.
			Rectangle cell = filters.getItem(1).getBounds(3);
			Event doubleClick = new Event();
			doubleClick.x = cell.x + cell.width / 2;
			doubleClick.y = cell.y + cell.height / 2;
			doubleClick.button = 1;
			doubleClick.count = 2;
			filters.notifyListeners(SWT.MouseDoubleClick, doubleClick);
			Text editor = Driver.texts(filters).stream().filter(Text::isVisible).findFirst().get();
			editor.setText("BESSELL-U");
			editor.notifyListeners(SWT.DefaultSelection, new Event());
			Driver.click(fe, "Send to LOIS");
			Driver.click(fe, "Save");
			return null;
		});

		// The DSP load refuses a load without a selection, then loads the first entry.
		Composite dsp = d.view("edu.welrivex.loui.common.views.DspLoad");
		d.display.asyncExec(() -> Driver.click(dsp, "Load"));
		d.answer("DSP Load Problem", "OK");
		d.ui(() -> {
			Driver.all(dsp, Table.class).get(0).setSelection(0);
			Driver.click(dsp, "Load");
			return null;
		});
	}
}
