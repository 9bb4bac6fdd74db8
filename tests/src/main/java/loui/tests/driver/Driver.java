package loui.tests.driver;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Test driver installed beside the program by the tests: it plays the user of the real program
 * (login dialog, window, command editor, consoles) and prints what it sees as "DRIVER ..." lines,
 * which the tests read. Values it needs come as system properties loui.test.*.
 */
public class Driver implements BundleActivator {

	private Display display;

	public void start(BundleContext context) {
		Thread t = new Thread(() -> {
			try {
				run();
			} catch (Throwable e) {
				say("failed " + e);
				e.printStackTrace(System.out);
			}
		}, "loui-test-driver");
		t.setDaemon(true);
		t.start();
	}

	public void stop(BundleContext context) {
	}

	private void run() throws Exception {
		display = waitFor(Driver::mainDisplay);
		// The login dialog: a blank user id is refused, then guest logs in.
		Shell login = waitFor(() -> ui(() -> shellWithButton("&Login")));
		ui(() -> { texts(login).get(0).setText(""); return null; });
		display.asyncExec(() -> click(login, "&Login"));
		Shell refused = waitFor(() -> ui(() -> shell("Invalid User ID")));
		say("login refused: " + ui(() -> refused.getText()));
		ui(() -> { refused.close(); return null; });
		ui(() -> { texts(login).get(0).setText("guest"); return null; });
		display.asyncExec(() -> click(login, "&Login"));

		// The window: the command editor and the consoles.
		IWorkbenchPage page = waitFor(() -> PlatformUI.isWorkbenchRunning() ? ui(() -> {
			var w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			return w == null || w.getActivePage() == null || w.getActivePage().getEditors().length == 0 ? null : w.getActivePage();
		}) : null);
		IEditorPart editor = ui(() -> page.getEditors()[0]);
		List<String> names = new ArrayList<String>();
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			names.add(c.getName());
		}
		say("window editor=" + ui(() -> editor.getEditorSite().getId()) + " consoles=" + String.join("|", names));

		// Internal messages on the topic the tests name are printed.
		String internalTopic = System.getProperty("loui.test.internalTopic");
		AtomicReference<String> internal = new AtomicReference<String>();
		ui(() -> {
			Messenger.addInternalMessageListener(internalTopic, new MessageListenerForRCP() {
				public void run() {
					internal.set(getMessageString(message.removeFirst()));
					say("internal " + internalTopic + ": " + internal.get());
				}
			}, Driver.class.getName());
			return null;
		});

		// A command typed in the command editor.
		ui(() -> { page.activate(editor); return null; });
		type(System.getProperty("loui.test.command") + "\r");
		say("ready");

		// The LOIS log console shows the line the test publishes on loisLog.
		String line = System.getProperty("loui.test.logLine");
		waitFor(() -> {
			for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
				if (c.getName().startsWith("LOIS log") && ui(() -> ((TextConsole) c).getDocument().get()).contains(line)) {
					return c;
				}
			}
			return null;
		});
		say("log shown: " + line);

		// Close the window; the command editor asks first.
		waitFor(internal::get);
		display.asyncExec(() -> PlatformUI.getWorkbench().close());
		Shell sure = waitFor(() -> ui(() -> shell("Are you sure?")));
		say("closing asks: " + ui(() -> sure.getText()));
		display.asyncExec(() -> click(sure, "&Yes"));
	}

	private static Display mainDisplay() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("main".equals(t.getName()) && Display.findDisplay(t) != null) {
				return Display.findDisplay(t);
			}
		}
		return null;
	}

	static void say(String s) {
		System.out.println("DRIVER " + s);
		System.out.flush();
	}

	/** Runs on the UI thread and returns the result. */
	<T> T ui(Callable<T> c) {
		AtomicReference<T> r = new AtomicReference<T>();
		AtomicReference<Exception> e = new AtomicReference<Exception>();
		display.syncExec(() -> {
			try {
				r.set(c.call());
			} catch (Exception x) {
				e.set(x);
			}
		});
		if (e.get() != null) {
			throw new IllegalStateException(e.get());
		}
		return r.get();
	}

	/** Polls until the value is not null (60 s at most). */
	static <T> T waitFor(Callable<T> c) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			T v = c.call();
			if (v != null) {
				return v;
			}
			Thread.sleep(200);
		}
		throw new IllegalStateException("timed out");
	}

	private Shell shell(String title) {
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
				return s;
			}
		}
		return null;
	}

	private Shell shellWithButton(String label) {
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && s.isVisible() && button(s, label) != null) {
				return s;
			}
		}
		return null;
	}

	private static Button button(Control c, String label) {
		if (c instanceof Button && label.equals(((Button) c).getText())) {
			return (Button) c;
		}
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				Button b = button(child, label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static List<Text> texts(Control c) {
		List<Text> l = new ArrayList<Text>();
		if (c instanceof Text) {
			l.add((Text) c);
		} else if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				l.addAll(texts(child));
			}
		}
		return l;
	}

	private static void click(Shell s, String label) {
		button(s, label).notifyListeners(SWT.Selection, new Event());
	}

	/** Types the text as real key strokes into the focused control. */
	private void type(String text) throws InterruptedException {
		for (char ch : text.toCharArray()) {
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event e = new Event();
				e.type = type;
				e.character = ch;
				e.keyCode = ch == '\r' ? SWT.CR : ch;
				display.post(e);
			}
			Thread.sleep(20);
		}
	}
}
