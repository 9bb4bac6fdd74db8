package edu.welrivex.loui.common.dct.model;

import TCSDataDefinitions.TCSPublicStatus.MountGuideModeTypes;
import TCSDataDefinitions.TCSPublicStatus.TCSTcsStatus;

import edu.welrivex.lig.common.utils.DateTimeMatcher;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.dct.Activator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * An eclipse ui ContributionItem for displaying the animated status of the
 * guide camera. The icon color indicates operating status:
 * <br>Red: NoTrack
 * <br>Yellow: OpenLoop
 * <br>Green: ClosedLoop
 * <p>
 * The mouse-over context sensitive popup gives you the current guider state.
 * </p>
 * 
 * @see org.eclipse.jface.action.ContributionItem
 */
public class GuideStatusItem extends ContributionItem {

	private static final Logger logger = Logger.getLogger(GuideStatusItem.class);

	/**
	 * These fields are static, so all instances share them. A later fill replaces the label and
	 * display that the animation thread uses.
	 */
	static Label gdrStatus;

	static Display display;

	private static Color shellBackground;

	static ImageLoader loader;

	static ImageData[] imageDataArray;

	private static Thread animateThread;

	static Image[] image;

	private static final boolean useGIFBackground = true;

	static int sleepTime;

	/**
	 * Volatile so the animation thread sees the write made by terminateAnimation from the listener
	 * thread.
	 */
	static volatile boolean running = true;

	private static boolean guiderDeltaLimit;

	private static MountGuideModeTypes guideMode = MountGuideModeTypes.NoTrack;

	/**
	 * get returns null for any guide mode without an entry here.
	 */
	private static final Map<MountGuideModeTypes, String> guideLedMap;
	static {
		Map<MountGuideModeTypes, String> aMap = new HashMap<MountGuideModeTypes, String>();
		aMap.put(MountGuideModeTypes.NoTrack, "led-red-bl-16.gif");
		aMap.put(MountGuideModeTypes.OpenLoop, "led-yellow-bl-16.gif");
		aMap.put(MountGuideModeTypes.ClosedLoop, "led-green-bl-16.gif");		
		guideLedMap = Collections.unmodifiableMap(aMap);
	}

	/**
	 * Creates a new instance and assigns it the given id.
	 * @param id uniquely identifies the ContributionItem 
	 */
	public GuideStatusItem(String id) {
		super(id);
	}

    /**
     * Fill in the composite that is part of the status line.
     * <p>
     * Creates message listeners for the TCS public status and the
     * guider delta limit messages.
     * </p>
     * <p>
     * Creates a Label for the guide status.
     * </p>
     * <p>
     * Display the guide mode state.
     * </p>
     * <p>
     * Animate the guide mode state.
     * </p>
     * @param parent the composite being filled
     */
	public void fill(Composite parent) {
		if (logger.isTraceEnabled()) {
			logger.trace("fill(Composite parent=" + parent + ") - start");
		}
		Messenger.addDistributedMessageListener("TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSTcsStatusSV", new TcsPublicStatusListener(), this.getClass().getName(), false);
		
		// Message listener for the guider delta above or below max.
		Messenger.addDistributedMessageListener("joeGuiderDeltaLimit", new GuiderDeltaLimitListener(), this.getClass().getName(), false);

		StatusLineLayoutData statusLineLayoutDataGuider = new StatusLineLayoutData();
		// Fixed width, independent of the GIF size.
		statusLineLayoutDataGuider.widthHint = 50;

		display = PlatformUI.getWorkbench().getDisplay();

		// Captured once. It is used to fill frame backgrounds and to restore the label when the
		// delta limit clears.
		shellBackground = parent.getShell().getBackground();
		try {
			// Must run before the label is created, because the label takes image[0].
			loadImage("icons", guideLedMap.get(guideMode));
		} catch (SWTException e1) {
			System.err.println("There was an error loading an image.");
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		// The Guide Camera Label
		gdrStatus = new Label(parent, SWT.BORDER);
		gdrStatus.setLayoutData(statusLineLayoutDataGuider);
		gdrStatus.setImage(image[0]);
		gdrStatus.setToolTipText("Guide Mode: " + guideMode.toString());
		
		// Started only after gdrStatus exists, since every frame update dereferences it.
		startAnimationThread();
	}
	
	private class GuiderDeltaLimitListener extends MessageListenerForRCP {
		/**
		 * The classes run method is called by a thread to process the
		 * current message. The message is the boolean flag joeGuiderDeltaLimit.
		 */
		public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}
			
			// Get a JMS message TextMessage from queue of messages
			Message msg = message.removeFirst();
			// Set the boolean flag
			guiderDeltaLimit = Boolean.parseBoolean(getMessageString(msg));
			// dark gray when the limit is reached, otherwise the shell background
			if (guiderDeltaLimit) {
				gdrStatus.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));			
			} else {
				gdrStatus.setBackground(shellBackground);			
			}

			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
	}
	
	/**
	 * A runnable for processing the TCS public status.
	 */
	private class TcsPublicStatusListener extends MessageListenerForRCP {
		private final Logger logger = Logger.getLogger(TcsPublicStatusListener.class);

		/**
		 * The classes run method is called by a thread to process the
		 * current message. The message is the TCS public status. When the
		 * mount guide mode changes, the animated icon is reloaded for the
		 * new mode.
		 */
		public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}
			
			Message msg = message.removeFirst();

			try {
				Serializer serializer = new Persister(new DateTimeMatcher(), new Format(2));
				TCSTcsStatus tcsPublicStatus = serializer.read(TCSTcsStatus.class, getMessageString(msg));
				// Only a mode change reloads the icon. Repeated status with the same mode does
				// nothing.
				if (tcsPublicStatus.getMountGuideMode() != guideMode) {
					guideMode = tcsPublicStatus.getMountGuideMode();
					terminateAnimation();
					try {
						// Waits longer than the last frame delay so the old thread wakes, sees
						// running false and exits before the flag is set again.
						Thread.sleep(sleepTime + 10);
					} catch (InterruptedException e) {
					}
					try {
						loadImage("icons", guideLedMap.get(guideMode));
					} catch (SWTException e) {
						System.err.println("There was an error loading an image.");
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Reset only after the wait. Setting it earlier would let the old thread keep
					// looping beside the new one.
					running = true;
					gdrStatus.setImage(GuideStatusItem.image[0]);
					gdrStatus.setToolTipText("Guide Mode: " + guideMode.toString());
					startAnimationThread();
				}
			} catch (Exception e) {
				logger.error("run()", e);
			}
	
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
	}

	@Override
	public void dispose() {
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - start");
		}

		Messenger.removeDistributedMessageListener("TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSTcsStatusSV", GuideStatusItem.class.getName(), false);
		Messenger.removeDistributedMessageListener("joeGuiderDeltaLimit", GuideStatusItem.class.getName(), false);
		super.dispose();
		
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - end");
		}
	}

	/**
	 * Loads the GIF frames and stores the composed images so that a
	 * separate animation thread can display them.
	 */
	private static void loadImage(String directory, String filename) throws SWTException, IOException {
		final InputStream in = Activator.getURLFromPath(directory + File.separator + filename).openStream();

		loader = new ImageLoader();
		int fullWidth = loader.logicalScreenWidth;
		int fullHeight = loader.logicalScreenHeight;
		imageDataArray = loader.load(in);
		int numFramesOfAnimation = imageDataArray.length;
		image = new Image[numFramesOfAnimation];
		for (int j = 0; j < numFramesOfAnimation; j++) {
			if (j == 0) {
				//this is the first animation frame
				//just show the animation frame and set the frame width and height
				image[j] = new Image(display, imageDataArray[j]);
				// The size of frame 0 becomes the canvas size for every later frame.
				fullWidth = imageDataArray[j].width;
				fullHeight = imageDataArray[j].height;
				continue;
			}
			//here is the frame we are animating
			final ImageData imageData = imageDataArray[j];
			//create the images that we need
			//need to recreate the image each time (for transparent images)
			image[j] = new Image(display, fullWidth, fullHeight);
			GC gc = new GC(image[j]);
			//set the image background color
			gc.setBackground(shellBackground);
			//erase the previous image using the bg color.
			gc.fillRectangle(0, 0, fullWidth, fullHeight);
			/*
			 * Check the disposal method of this frame to decide how to prepare
			 * the image before drawing the frame.
			 */
			switch (imageData.disposalMethod) {
				//fill the frame area with the background color
				case SWT.DM_FILL_BACKGROUND:
					// For this disposal method the frame's own area is cleared before it is drawn.
					Color bgColor = null;
					if (useGIFBackground) {
						//get the background color specified in the GIF
						if (loader.backgroundPixel != -1)
							bgColor = new Color(display, imageData.palette.getRGB(loader.backgroundPixel));
					}
					//use the bg color
					//or the shell background color if there isn't one specified
					gc.setBackground(bgColor != null ? bgColor : shellBackground);
					//The area of the frame that changed
					gc.fillRectangle(imageData.x, imageData.y, imageData.width, imageData.height);
					//if we allocated a color, get rid of it
					if (bgColor != null)
						bgColor.dispose();
					break;
				//otherwise redraw the previous image
				default:
					// For other disposal methods the frame starts from the previous composed
					// image, so changes accumulate across frames.
					gc.drawImage(image[j - 1], 0, 0, fullWidth, fullHeight, 0, 0, fullWidth, fullHeight);
					break;
			}
			final Image newFrame = new Image(display, imageData);
			//draw at the correct location.
			gc.drawImage(newFrame, 0, 0, imageData.width, imageData.height, imageData.x, imageData.y, imageData.width, imageData.height);

			newFrame.dispose();
			gc.dispose();
		}
	}

	/**
	 * Creates a new thread and starts the animation of the guide mode state.
	 * <p>
	 * The thread updates sleepTime and its own imageDataIndex, and sets
	 * the matching image on the guide status label.
	 * </p>
	 */
	private static void startAnimationThread() {
		/*
		 * Create a thread that will eventually be the animation thread, set it
		 * to be a daemon thread so the JVM can exit without doing the rest, and
		 * start it.
		 */
		animateThread = new Thread("Animation") {
			int imageDataIndex = 0;

			@Override
			public void run() {
				try {
					// A GIF repeat count of 0 loops forever. Otherwise the count drops by one
					// after each full cycle.
					int repeatCount = loader.repeatCount;
					while (running && (loader.repeatCount == 0 || repeatCount > 0)) {
						// The index advances before the first display, so frame 1 is shown first
						// because the caller already set image[0]. Example: with 3 frames the
						// order is 1, 2, 0, 1, and so on.
						imageDataIndex = (imageDataIndex + 1) % imageDataArray.length;
						if (!display.isDisposed()) {
							// Widgets may only be touched on the UI thread, hence asyncExec.
							display.asyncExec(new Runnable() {
								public void run() {
									if (!gdrStatus.isDisposed()) {
										gdrStatus.setImage(image[imageDataIndex]);
									}
								}
							});
						}
						/*
						 * Sleep for the frame's delay time (GIF delays are in hundredths of a second).
						 */
						try {
							// The GIF delay is in hundredths of a second, so 50 becomes 500 ms. It
							// is kept static so the status listener can wait past it.
							sleepTime = imageDataArray[imageDataIndex].delayTime * 10;
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
						/*
						 * If we have just drawn the last image, decrement the repeat count and
						 * start again.
						 */
						if (imageDataIndex == imageDataArray.length - 1)
							repeatCount--;
					}
				} catch (SWTException ex) {
					System.out.println("There was an error animating the GIF");
					ex.printStackTrace();
				}
			}
		};
		// A daemon thread, so it never keeps the JVM alive.
		animateThread.setDaemon(true);
		animateThread.start();
	}

	/**
	 * Terminate the guide status image animation.
	 */
	private static void terminateAnimation() {

		// The thread checks this flag once per frame, so it stops within one frame delay.
		running = false;
	}
}
