/*
 * Checks the workbench at start: the first editor's id and the console names shown by console
 * views 0 to 2. It then registers an internal listener on loisTelescopeReport before typing
 * tel_status into the command editor, so that the reply cannot arrive before anyone listens. It
 * waits for that message and for the published log line, then closes the workbench and confirms
 * the editor's question.
 */
package loui.tests.driver;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.console.IConsoleView;

/** The start: the window, a command typed in the command editor, the consoles, and closing. */
public class Start implements Driver.Scenario {

	public void run(Driver d) throws Exception {
		IEditorPart editor = d.ui(() -> d.page().getEditors()[0]);
		// The console that each console view "0", "1", "2" shows.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			String id = Integer.toString(i);
			names.add(d.ui(() -> ((IConsoleView) d.page().findViewReference("org.eclipse.ui.console.ConsoleView", id).getView(false)).getConsole().getName()));
		}
		Driver.say("window editor=" + d.ui(() -> editor.getEditorSite().getId()) + " consoles=" + String.join("|", names));

		// Internal messages on loisTelescopeReport are printed.
		AtomicReference<String> internal = new AtomicReference<String>();
		d.ui(() -> {
			Messenger.addInternalMessageListener("loisTelescopeReport", new MessageListenerForRCP() {
				public void run() {
					// Keeps the text of the message taken from the listener's queue; waitFor below
					// polls this reference until it is set.
					internal.set(getMessageString(message.removeFirst()));
				}
			}, Start.class.getName());
			return null;
		});

		d.ui(() -> { d.page().activate(editor); return null; });
		d.type("tel_status\r");
		Driver.say("ready");

		Driver.say("internal loisTelescopeReport: " + Driver.waitFor(internal::get));

		// The LOIS log console shows the line the test publishes on loisLog.
		String line = System.getProperty("loui.test.logLine");
		Driver.waitFor(() -> d.console("LOIS log").contains(line) ? "" : null);
		Driver.say("log shown: " + line);

		// Close the window; the command editor asks first.
		d.display.asyncExec(() -> org.eclipse.ui.PlatformUI.getWorkbench().close());
		d.answer("Are you sure?", "&Yes");
	}
}
