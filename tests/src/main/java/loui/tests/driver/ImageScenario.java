/*
 * Base for the Image view scenarios. run(Driver) stores the driver, opens the Image view and waits
 * until the banner's file name has left its placeholder before the subclass's run starts, so every
 * scenario begins with an image loaded. The pixel helpers map image pixels to screen points,
 * assuming original size and a centred image. mouse and drag post or hand the events, and sleep
 * after each one so the view takes it before the next.
 */
package loui.tests.driver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.model.LoisImage;
import edu.welrivex.loui.imager.views.Imager;

/** What the Image view scenarios share: the view with the test's image in it, and the mouse on it. */
abstract class ImageScenario implements Driver.Scenario {

	/**
	 * Prefix of the imager's command ids; subclasses append the command name.
	 */
	static final String C = "edu.welrivex.loui.imager.command.";
	static final String RADIO = "org.eclipse.ui.commands.radioStateParameter";
	static final String IMAGE = "edu.welrivex.loui.imager.views.Image";
	Driver d;
	Composite view;

	public void run(Driver d) throws Exception {
		this.d = d;
		view = d.view(IMAGE);
		Driver.say("ready");
		d.until(() -> !"Filename".equals(banner(2)));
		run();
	}

	abstract void run() throws Exception;

	/** The banner's labels: 0 dimensions, 1 time, 2 file name, 3 analysis result. */
	String banner(int i) {
		java.util.List<String> l = Driver.labels(view);
		// The four banner labels come just before the "Value" label, so index 0 is four places
		// before it: with "Value" at 10, banner(2) reads label 8.
		return l.get(l.indexOf("Value") - 4 + i);
	}

	static SWTImageCanvas canvas() {
		return Imager.getInstance().getImageCanvas();
	}

	static LoisImage image() {
		return Imager.getInstance().getLoisImage();
	}

	/** The point on the screen of the image pixel (x, y) (from the top), at original size: the image is centred. */
	Point screen(int x, int y) {
		return d.ui(() -> {
			Rectangle r = canvas().getClientArea();
			// Centring offset: on a canvas 200 wide, an image 100 wide puts pixel x at 50 + x,
			// which is then turned into display coordinates.
			return canvas().toDisplay((r.width - image().getWidth()) / 2 + x, (r.height - image().getHeight()) / 2 + y);
		});
	}

	/** Posts a mouse event of the first button at the point of the screen. */
	void mouse(int type, Point p) throws InterruptedException {
		Event e = new Event();
		e.type = type;
		e.x = p.x;
		e.y = p.y;
		e.button = 1;
		d.post(e);
		Thread.sleep(300);
	}

	/** Hands a mouse event of the first button at the point of the screen to the canvas; on the UI thread. */
	static void hand(int type, Point p) {
		Event e = new Event();
		// The canvas's listeners expect control coordinates, so the screen point is converted back
		// before it is handed over.
		Point c = canvas().toControl(p);
		e.x = c.x;
		e.y = c.y;
		e.button = 1;
		canvas().notifyListeners(type, e);
	}

	/** Moves the pointer over the image pixel (x, y). */
	void move(int x, int y) throws InterruptedException {
		mouse(SWT.MouseMove, screen(x, y));
	}

	/** Types on the image. Each key puts the pointer back where it is, and a move soon after that is not taken: wait. */
	void keys(String s) throws InterruptedException {
		d.type(s);
		Thread.sleep(500);
	}

	/**
	 * Presses the mouse on pixel (x0, y0), drags to (x1, y1) (if elsewhere) and lets go. SWT's posted
	 * press carries no position on GTK, so the press is handed to the canvas at the pointer, as GTK
	 * would; the moves and the release are posted.
	 */
	void drag(int x0, int y0, int x1, int y1) throws InterruptedException {
		Point p = screen(x0, y0);
		mouse(SWT.MouseMove, p);
		d.display.asyncExec(() -> hand(SWT.MouseDown, p));
		Thread.sleep(300);
		Point q = screen(x1, y1);
		if (!q.equals(p)) {
			mouse(SWT.MouseMove, q);
		}
		mouse(SWT.MouseUp, q);
	}
}
