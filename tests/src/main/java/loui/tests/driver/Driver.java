package loui.tests.driver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Test driver installed beside the program by the tests: it logs in as a user does and then runs the
 * scenario named by the system property loui.test.scenario (a class of this package), which plays the
 * user of the real program and prints what it sees as "DRIVER ..." lines for the tests to read.
 * Values a scenario needs come as system properties loui.test.*.
 */
public class Driver implements BundleActivator {

	/** One run of the program, played as a user. */
	public interface Scenario {
		void run(Driver d) throws Exception;
	}

	Display display;

	public void start(BundleContext context) {
		Thread t = new Thread(() -> {
			try {
				display = waitFor(Driver::mainDisplay);
				login();
				((Scenario) Class.forName(Driver.class.getPackageName() + "." + System.getProperty("loui.test.scenario"))
						.getDeclaredConstructor().newInstance()).run(this);
				say("done");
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

	/** The login dialog: a blank user id is refused, then guest logs in and the window opens. */
	void login() throws Exception {
		Shell login = waitFor(() -> {
			try {
				return ui(() -> shellWithButton("&Login"));
			} catch (RuntimeException displayNotReady) {
				return null; // the display may not be fully created yet
			}
		});
		ui(() -> { texts(login).get(0).setText(""); return null; });
		display.asyncExec(() -> click(login, "&Login"));
		answer("Invalid User ID", "OK");
		ui(() -> { texts(login).get(0).setText("guest"); return null; });
		display.asyncExec(() -> click(login, "&Login"));
		waitFor(() -> PlatformUI.isWorkbenchRunning() ? ui(() -> {
			var w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			return w == null || w.getActivePage() == null || w.getActivePage().getEditors().length == 0 ? null : w;
		}) : null);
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
		AtomicReference<Throwable> e = new AtomicReference<Throwable>();
		display.syncExec(() -> {
			try {
				r.set(c.call());
			} catch (Throwable x) {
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

	IWorkbenchPage page() {
		return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	/** Opens a view as its menu item does, and returns its top control. */
	Composite view(String id) {
		return ui(() -> {
			IViewPart v = page().showView(id);
			return (Composite) v.getSite().getService(MPart.class).getWidget();
		});
	}

	/** Closes the view of the id. */
	void hide(String id) {
		ui(() -> { page().hideView(page().findView(id)); return null; });
	}

	/** Runs a command as its menu item does (without waiting: it may open a dialog). */
	void command(String id, String... parameterNameValues) {
		display.asyncExec(() -> {
			try {
				Map<String, String> p = new HashMap<String, String>();
				for (int i = 0; i < parameterNameValues.length; i += 2) {
					p.put(parameterNameValues[i], parameterNameValues[i + 1]);
				}
				var window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				ParameterizedCommand pc = ParameterizedCommand.generateCommand(
						window.getService(ICommandService.class).getCommand(id), p);
				window.getService(IHandlerService.class).executeCommand(pc, null);
			} catch (Exception e) {
				say("failed command " + id + " " + e);
			}
		});
	}

	/** Waits for the dialog with the title (or whose message starts with it). */
	Shell dialog(String title) throws Exception {
		return waitFor(() -> ui(() -> shell(title)));
	}

	/** Presses the dialog's button as a click does (without blocking on it), and waits until the dialog is gone. */
	void press(Shell dialog, String button) throws Exception {
		display.asyncExec(() -> click(dialog, button));
		until(dialog::isDisposed);
	}

	/** Waits for the dialog with the title (or message), prints its texts and presses the button. */
	void answer(String title, String button) throws Exception {
		Shell s = dialog(title);
		say("dialog " + title + ": " + ui(() -> String.join(" ", labels(s)).replaceAll("[\r\n]+", " ")));
		press(s, button);
	}

	Shell shell(String title) {
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && s.isVisible() && (title.equals(s.getText()) || labels(s).stream().anyMatch(l -> l.startsWith(title)))) {
				return s;
			}
		}
		return null;
	}

	/** The workbench window's shell, which holds the status line (on the UI thread). */
	static Shell window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/** The text of the status-line label that follows the label with the text. */
	String statusAfter(String text) {
		return ui(() -> after(window(), text));
	}

	/** The label with the text, or whose tool tip starts with it, under root. */
	static Label label(Control root, String text) {
		for (Label l : all(root, Label.class)) {
			if (text.equals(l.getText()) || l.getToolTipText() != null && l.getToolTipText().startsWith(text)) {
				return l;
			}
		}
		return null;
	}

	/** The text of the label that follows the label with the text, under root. */
	static String after(Control root, String text) {
		List<Label> l = all(root, Label.class);
		for (int i = 0; i < l.size() - 1; i++) {
			if (text.equals(l.get(i).getText())) {
				return l.get(i + 1).getText();
			}
		}
		return null;
	}

	/** The first control beside (after) the label with the text, under root: the field it names. */
	static <T extends Control> T field(Control root, String label, Class<T> type) {
		for (Label l : all(root, Label.class)) {
			if (label.equals(l.getText())) {
				Control[] c = l.getParent().getChildren();
				for (int i = java.util.Arrays.asList(c).indexOf(l) + 1; i < c.length; i++) {
					if (type.isInstance(c[i])) {
						return type.cast(c[i]);
					}
				}
			}
		}
		return null;
	}

	/** Polls until the check on the UI thread holds (60 s at most). */
	void until(Callable<Boolean> check) throws Exception {
		waitFor(() -> ui(check) ? "" : null);
	}

	/** The text of the console whose name starts with the text. */
	String console(String name) {
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (c.getName().startsWith(name)) {
				return c.getName() + "\n" + ui(() -> ((TextConsole) c).getDocument().get());
			}
		}
		return null;
	}

	Shell shellWithButton(String label) {
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && s.isVisible() && button(s, label) != null) {
				return s;
			}
		}
		return null;
	}

	/** The controls of the type under c, depth first. */
	static <T extends Control> List<T> all(Control c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		if (type.isInstance(c)) {
			l.add(type.cast(c));
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				l.addAll(all(child, type));
			}
		}
		return l;
	}

	static Button button(Control c, String label) {
		List<Button> l = buttons(c, label);
		return l.isEmpty() ? null : l.get(0);
	}

	static List<Button> buttons(Control c, String label) {
		List<Button> l = new ArrayList<Button>();
		for (Button b : all(c, Button.class)) {
			if (label.equals(b.getText())) {
				l.add(b);
			}
		}
		return l;
	}

	static List<Text> texts(Control c) {
		return all(c, Text.class);
	}

	static List<String> labels(Control c) {
		List<String> l = new ArrayList<String>();
		for (Label x : all(c, Label.class)) {
			if (!x.getText().isEmpty()) {
				l.add(x.getText());
			}
		}
		return l;
	}

	/** Presses the button as a click does. */
	static void click(Control root, String label) {
		click(button(root, label));
	}

	static void click(Button b) {
		if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			b.setSelection(!b.getSelection());
		}
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Posts the event as the user's input, on the UI thread: X is not thread-safe, and a native dialog runs its loop there. */
	void post(Event e) {
		display.syncExec(() -> display.post(e));
	}

	/** Types the text as real key strokes into the focused control. */
	void type(String text) throws InterruptedException {
		type(0, text);
	}

	/** Types the text as real key strokes into the focused control, with the modifier key (SWT.CTRL...; 0 none) held. */
	void type(int modifier, String text) throws InterruptedException {
		if (modifier != 0) {
			key(SWT.KeyDown, modifier, (char) 0);
		}
		for (char ch : text.toCharArray()) {
			key(SWT.KeyDown, ch == '\r' ? SWT.CR : ch, ch);
			key(SWT.KeyUp, ch == '\r' ? SWT.CR : ch, ch);
			Thread.sleep(20);
		}
		if (modifier != 0) {
			key(SWT.KeyUp, modifier, (char) 0);
		}
	}

	private void key(int type, int keyCode, char character) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = character;
		post(e);
	}
}
