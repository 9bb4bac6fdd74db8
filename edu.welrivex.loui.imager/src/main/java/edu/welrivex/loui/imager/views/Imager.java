package edu.welrivex.loui.imager.views;

import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.imager.IApplicationKeys;
import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.model.ColorMap;
import edu.welrivex.loui.imager.model.ImagePixelInfo;
import edu.welrivex.loui.imager.model.LoisImage;
import edu.welrivex.loui.imager.utils.ImageUtilities;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.SimpleGroupStrategy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Singleton view that builds the image, thumbnail, detail and info widgets on one parent and keeps
 * the cursor, scroll bounds and guide values. Widget fields stay null until setParentComposite has
 * run, and the optional angle and HIPO fields stay null unless the product id asks for them.
 */
public class Imager implements IApplicationKeys {
	private static final Logger logger = Logger.getLogger(Imager.class);
	
	/** 
	 * Need to store the instance of this singleton to return in getInstance().
	 * Other classes are able to get an instance of the Imager singleton, set
	 * data in it and pass the Imager object around.
	 */
	private static Imager instance = null;
	
	/** This is the main composite for the Imager view. */
	private Composite mainComposite;

	/** The infoComposite is the composite that of the thumbnail, detail, and 
	 * text info displays. Some display text and display images of the lois image 
	 * in them.*/
	private Composite infoComposite;
	
	/** The info text composite is the composite that displays the text information 
	 * about the image, including its size, time of acquisition and INSTRUMENT. It also displays angles 
	 * that are used to calculate the drift and north and east position angles for 
	 * lmi. */
	private Composite infoTextComposite;
	
	/** This is the main image canvas--that is, the canvas where the image is 
	 * displayed.. It is surrounded by a scrollable composite wrapper. The display 
	 * from this canvas--or at least the sensitive area for displaying -- is used 
	 * to set the bounds in the thumbnail image. 
	 */
	private SWTImageCanvas imageCanvas;
	
	/** This is the thumbnail image canvas. When it is clicked on, 
	 * it sets display on the imageCanvas is centered at that 
	 * position in the full display image. */
	private Canvas imageThumbnailCanvas;
	
	/** The imageDetailCanvas changes depending on the location of the cursor in 
	 * the full image. It displays the area around the cursor, a 16x16 pixel 
	 * region magnified eightfold onto the 128x128 canvas. */
	private Canvas imageDetailCanvas;
	
	/** The imageWidthDisplay is the width of the image as displayed, as given 
	 * by the data.width property. */
	private int imageWidthDisplay = 128;
	private int imageHeightDisplay = 128;
	
	/** The imageWidthScaled is the scaled width of the image which, when it is 
	 * smaller than the canvas width, means the image will be centered in the 
	 * main view area. */
	private int imageWidthScaled;
	private int imageHeightScaled;
	
	/** The infoImageWidth is the width of the displayed image for the thumbnail
	 * display. */
	private int infoImageWidth = 128;
	private int infoImageHeight = 128;
	
	/** The louiBinFactor is assumed to be 1 until it is set. */
	private int louiBinFactor = 1;
	
	/** The image height and the widths are for the actual image and are, in 
	 * fact, dependent on the binFactor of the image.*/
	private int imageWidthActual = (imageWidthDisplay * louiBinFactor);
	private int imageHeightActual = (imageHeightDisplay * louiBinFactor);
	
	/** The bounds contains the min and max x and y values of the full image. These 
	 * values are whatever is displayed of the image on the full image canvas as 
	 * determined by the scroll bars in the canvas. The min and max y values are 
	 * given in standard image coordinates, meaning that 0,0 is the lower left hand 
	 * corner of the image. */
	 private int[] bounds = new int[4];
	
	/**
	 * A blank 128x128 placeholder, so that paint and cursor code have an image before setLoisImage
	 * is called.
	 */
	private LoisImage loisImage = new LoisImage(new char[this.imageWidthDisplay][this.imageHeightDisplay]);
	
	PaletteData palette = new PaletteData(ColorMap.rgbList.get(0));
	/**
	 * Starting 8-bit indexed data. The image canvas keeps this instance, while setImageDimensions
	 * replaces the field with one of the new size.
	 */
	ImageData data = new ImageData(this.imageWidthDisplay, this.imageHeightDisplay, 8 , this.palette);
	Image sourceThumb;
	Image sourceDetail;
	
	public int cursorX;
	public int cursorY;
	private int ix;
	private int iy;
	
	/** The number of bytes per pixel in the image, 2 by default. */
	private int pixBytes = 2;
	
	/** This is always true; nothing turns it off.*/
	private boolean imageAllowed = true;
	
	private ImagePixelInfo imagePixelInfo;
	
	Rectangle canvasBounds = new Rectangle(0,0,0,0);
	
	/** These labels are for the header of the Info and thumbnail display. They 
	 * are set in static text and changed only if the image file changes in the 
	 * Imager view. */
	Label[] labels;
	Composite bannerComposite;
	Label bannerLabelDims;
	Label bannerLabelTime;
	Label bannerLabelFile;
	Label bannerAnalysisResult;
	DefaultToolTip analysisToolTip;
	
	/** Labels for the HIPO instrument, which only apply to it. The 
	 * 	assumption is that 0 means no action or off or inactive, and that 1 
	 * 	means on or active. The labels start out showing "-". The 1 Hz LED is 
	 * 	only for threshold detections during acquisitions, so none will appear 
	 * 	for other acquisitions. */
	public Label ccdTempLabel;
	public Label secondaryTempLabel;
	public Label filterPositionsLabel; //0 = idle/disconnected, 1 = moving, 2 = chased ID complete, 3 = no limits
	public Label focusPositionsLabel; //0 = idle/disconnected, 1 = moving, 2 = chased ID complete, 3 = no limits
	public Label rrLedLabel; //0 = off, 1 = on
	public Label shLedLabel; //0 = off, 1 = on
	public Label oneHzLedLabel; //not displayed unless there is a 1Hz detection for the fit
	
	public Text rotPAText;
	public Text rotIPAText;
	public Text iaaText;
	public Text paText;
	
	public boolean guideOn;
	
	/** The time of the last handled mouse move event, taken from 
	 * MouseEvent.time as an unsigned value. */
	long mouseMoveEventTime = 0;
	
	/** The time of the last handled key event, taken from 
	 * KeyEvent.time as an unsigned value. */
	long keyEventTime = 0;
	
	/** The newImage is true when the image has just been place on the imageCanvas. 
	 * This flag forces the scroll bars to be set AFTER the image has been displayed.*/
	private boolean newImage = false;
	/** The thumbnail_xc andthumbnail_yc values hold the value of the location of the 
	 * center of the main canvas. They are set to the center of the thumbnail 
	 * canvas at the beginning but moved when the main display image is moved. 
	 * These values allow the main image to be reset in the center after a new 
	 * image is displayed. */
	private int thumbnail_xc = 64;
	private int thumbnail_yc = 64;

	private float guideX, guideY;
	private String guideFrameNumber, guideTotalFrames;
	private boolean guidedOffset;
	
	/** The current LMI filter positions. */
    public int[] currentLMIFilterPosition = {1, 1};

	/** Private singleton constructor. */
	private Imager() {
	}

	/**
	 * Returns a instance of this singleton.
	 * @return the Imager singleton
	 */
	public static synchronized Imager getInstance() {
		// Lazy creation under the class lock, so concurrent first calls still share one instance.
		if (instance == null) {
			instance = new Imager();
		}

		return instance;
	}
	
	/**
	 * setParentComposite builds the Imager view inside the parent composite. 
	 * The important fields, the parent composite and the main image canvas 
	 * are set here.
	 * @param parent
	 * @param productId [lmi|gwaves|hipo|loois5|loois6|rcprobe]
	 */
	public void setParentComposite(Composite parent, String productId) {
		// A null id is treated as empty, so neither the angle group nor the HIPO labels are built.
		if(productId == null) {
			productId = "";
		}
		// redraw the thumbnail when an angle is entered
		Listener angleChangeListener = new Listener()  {
			@Override
			public void handleEvent(Event e) {
				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - start"); //$NON-NLS-1$
				}

				imageThumbnailCanvas.redraw();

				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
				}
			}
		};
		
		mainComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		mainComposite.setLayout(gridLayout);
		
		// make infoComposite
		infoComposite = new Composite(mainComposite, SWT.BORDER);
		gridLayout = new GridLayout(3, false);
		infoComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		infoComposite.setLayoutData(gridData);

		// Create the imageCanvas, which is in its own scroll bar composite
		imageCanvas = new SWTImageCanvas(mainComposite, data);
		gridLayout = new GridLayout(1, true); // true is for "makeColumnsEqualWidth"
		imageCanvas.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		imageCanvas.setLayoutData(gridData);
		imageCanvas.setCursor(new Cursor(Display.getCurrent(),SWT.CURSOR_CROSS));
	
		// Make the composite for the info text display
		infoTextComposite = new Composite(infoComposite, SWT.BORDER);
		gridLayout = new GridLayout(3, false);
		infoTextComposite.setLayout(gridLayout);
		gridData = new GridData(
				SWT.FILL, 
				SWT.FILL, 
				true, 
				true);
		infoTextComposite.setLayoutData(gridData);
		
		// add the angle group
		if(productId.contains("gwaves") || productId.contains("lmi")) {
			PGroup rotComposite = new PGroup(infoTextComposite, SWT.NONE);
			rotComposite.setLayout(new GridLayout(4, false));
			rotComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
			rotComposite.setText("Angles"); //$NON-NLS-1$
			rotComposite.setStrategy(new SimpleGroupStrategy());
			
			Label lbl = new Label(rotComposite, SWT.NONE);
			lbl.setLayoutData(new GridData(SWT.BEGINNING,SWT.BEGINNING,false,false));
			lbl.setText("rotPA: ");
			rotPAText = new Text(rotComposite, SWT.NONE);
			rotPAText.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
			rotPAText.setText("");
	
			lbl = new Label(rotComposite, SWT.NONE);
			lbl.setLayoutData(new GridData(SWT.BEGINNING,SWT.BEGINNING,false,false));
			lbl.setText("rotIPA: ");
			rotIPAText = new Text(rotComposite, SWT.NONE);
			rotIPAText.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
			rotIPAText.setText("");
			
			lbl = new Label(rotComposite, SWT.NONE);
			lbl.setLayoutData(new GridData(SWT.BEGINNING,SWT.BEGINNING,false,false));
			lbl.setText("iaa: ");
			iaaText = new Text(rotComposite, SWT.NONE);
			iaaText.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
			iaaText.setText("");

			
			lbl = new Label(rotComposite, SWT.NONE);
			lbl.setLayoutData(new GridData(SWT.BEGINNING,SWT.BEGINNING,false,false));
			lbl.setText("Parallactic Angle: ");
			paText = new Text(rotComposite, SWT.NONE);
			paText.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
			paText.setText("");
			// The angle group starts collapsed. Its text fields are still created and read by the
			// thumbnail painter.
			rotComposite.setExpanded(false);
			
			// DefaultSelection fires when Enter is pressed in a single-line Text, so the compass
			// roses are redrawn only after an angle is committed.
			rotPAText.addListener(SWT.DefaultSelection, angleChangeListener);
			rotIPAText.addListener(SWT.DefaultSelection, angleChangeListener);
			iaaText.addListener(SWT.DefaultSelection, angleChangeListener);
			paText.addListener(SWT.DefaultSelection, angleChangeListener);
		}
		
		// Make the composite for the banner display and its labels
		bannerComposite = new Composite(infoTextComposite, SWT.NONE);
		gridLayout = new GridLayout(2, true);
		bannerComposite.setLayout(gridLayout);
		gridData = new GridData(
				SWT.FILL, 
				SWT.BEGINNING, 
				true, 
				false,
				3,
				1);
		bannerComposite.setLayoutData(gridData);
		
		bannerLabelDims = new Label(bannerComposite, SWT.LEFT);
		gridData = new GridData(
				SWT.FILL, 
				SWT.BEGINNING, 
				true, false);
		bannerLabelDims.setLayoutData(gridData);
		bannerLabelDims.setText("Image Dimension");
		bannerLabelDims.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		
		bannerLabelTime = new Label(bannerComposite, SWT.RIGHT);
		gridData = new GridData(
				SWT.FILL, 
				SWT.BEGINNING, 
				true, 
				false);
		bannerLabelTime.setLayoutData(gridData);
		bannerLabelTime.setText("Creation Time");
		bannerLabelTime.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		
		bannerLabelFile = new Label(bannerComposite, SWT.LEFT);
		gridData = new GridData(
				SWT.FILL, 
				SWT.BEGINNING, 
				true, 
				false,
				2,
				1);
		bannerLabelFile.setLayoutData(gridData);
		bannerLabelFile.setText("Filename");
		bannerLabelFile.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		
		bannerAnalysisResult = new Label(bannerComposite, SWT.LEFT);
		gridData = new GridData(
				SWT.FILL, 
				SWT.BEGINNING, 
				true, 
				false,
				2,
				1);
		bannerAnalysisResult.setLayoutData(gridData);
		bannerAnalysisResult.setAlignment(SWT.CENTER);
		bannerAnalysisResult.setText("Analysis Result");
		bannerAnalysisResult.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
		analysisToolTip = new DefaultToolTip(bannerAnalysisResult);
		analysisToolTip.setShift(new org.eclipse.swt.graphics.Point(5, 15));
		analysisToolTip.setText("Tooltip for the analysis result");

		// if it is a HIPO product, put in the labels
		if(productId.contains("hipo")) {
			// Seven equal columns: the headings on top and the values below them
			Composite hipoInfoComposite = new Composite(infoTextComposite, SWT.BORDER);
			// Seven equal columns. The seven headings fill the first row and the seven value
			// labels fill the second, so the value labels must be created in heading order (SH LED
			// before RR LED).
			gridLayout = new GridLayout(7, true);
			hipoInfoComposite.setLayout(gridLayout);
			gridData = new GridData(
					SWT.FILL, 
					SWT.BEGINNING, 
					true, 
					false,
					3,
					1);
			hipoInfoComposite.setLayoutData(gridData);
	
			// Add the instrument-specific info, for now just the HIPO fields
			Label lbl;
			String[] headings = { 
					"CCD T", 
					"Sec T", 
					"Filter", 
					"Focus",
					"SH LED",
					"RR LED",
					"1Hz LED"
			};
			for(int i = 0; i < headings.length; i += 1) {
				lbl = new Label(hipoInfoComposite, SWT.NONE);
				lbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
				lbl.setText(headings[i]);
			}
			// add labels for values for HIPO
			ccdTempLabel = new Label(hipoInfoComposite, SWT.CENTER);
			ccdTempLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			ccdTempLabel.setText("-");
			secondaryTempLabel = new Label(hipoInfoComposite, SWT.CENTER);
			secondaryTempLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			secondaryTempLabel.setText("-");
			filterPositionsLabel = new Label(hipoInfoComposite, SWT.CENTER);
			filterPositionsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			filterPositionsLabel.setText("-");
			focusPositionsLabel = new Label(hipoInfoComposite, SWT.CENTER);
			focusPositionsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			focusPositionsLabel.setText("-");
			shLedLabel = new Label(hipoInfoComposite, SWT.CENTER);
			shLedLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			shLedLabel.setText("-");
			rrLedLabel = new Label(hipoInfoComposite, SWT.CENTER);
			rrLedLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			rrLedLabel.setText("-");
			oneHzLedLabel = new Label(hipoInfoComposite, SWT.CENTER);
			oneHzLedLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			oneHzLedLabel.setText("-");
		}
		
		// Create the image thumbnail canvas. It is sized to fix in the lower left hand 
		// corner of the image and set the imageDisplay canvas at the center of 
		// a 128x128 area.
		imageThumbnailCanvas = new Canvas(infoComposite, 
				SWT.NO_REDRAW_RESIZE | SWT.NO_BACKGROUND);

		gridData = new GridData(SWT.CENTER, 
				SWT.CENTER, 
				false, 
				true);
		gridData.widthHint = 128;
		gridData.heightHint = 128;
		
		imageThumbnailCanvas.setLayoutData(gridData);
		// Starting source images made from the placeholder data, so the paint listeners have
		// something to draw before the first real image arrives.
		sourceThumb = new Image(imageThumbnailCanvas.getDisplay(), data);
		
		// create the image detail canvas. It is sized to fix in the lower left hand 
		// corner of the image and set the imageDisplay canvas at the center of 
		// a 128x128 area.
		imageDetailCanvas = new Canvas(infoComposite, 
				SWT.NO_REDRAW_RESIZE | SWT.NO_BACKGROUND);
		// The detail canvas reuses the thumbnail's GridData, so it gets the same 128x128 hints.
		imageDetailCanvas.setLayoutData(gridData);
		sourceDetail = new Image(imageDetailCanvas.getDisplay(), data);
	}

	/**
	 * Add listeners to the canvas. */
	public void activateCanvasListeners() {
		imageCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (sourceThumb == null) {
					Rectangle bounds = imageCanvas.getBounds();
					e.gc.fillRectangle(0, 0, bounds.width, bounds.height);
				} else {
					// While a thumbnail exists, every paint of the main canvas rebuilds it from
					// the scaled image and redraws the thumbnail canvas. resize disposes the
					// intermediate full-size Image.
					ImageData imgData = loisImage.getScaledImage();
					Image oldThumb = sourceThumb;
					sourceThumb = resize(new Image(imageThumbnailCanvas.getDisplay(), imgData), 
							infoImageWidth, 
							infoImageHeight);
					oldThumb.dispose();
					imageThumbnailCanvas.redraw();
				}
				
				// Set the min and max x and y values for the main display image
				// SWT coordinates are relative to the upper left hand corner of the window
				int selectionX = imageCanvas.getHorizontalBar().getSelection();
				int selectionY = imageCanvas.getVerticalBar().getSelection();
				// The scroll bar sizes stand in for the visible width and height, in zoomed
				// pixels.
				int clientWidth = imageCanvas.getHorizontalBar().getSize().x;
				int clientHeight = imageCanvas.getVerticalBar().getSize().y;
				
				float zoom = loisImage.getZoomFactor();
				
				// SWT.X = 0; SWT.Y = 0 (origin is top & left edge)
				bounds[0] = Math.round(selectionX / zoom);
				// SWT.X = Image.getWidth(); SWT.Y = 0 (origin is top & right edge)  
				bounds[1] = bounds[0] + Math.round(clientWidth / zoom);
				// Standard image coordinates ID places (0, 0) at lower left hand corner
				bounds[3] = loisImage.getHeight() - Math.round(selectionY / zoom);
				// Standard image coordinates ID place 0 at bottom of display  
				bounds[2] = bounds[3] - Math.round(clientHeight / zoom);
				
				// The flag is not cleared here, so every main-canvas paint recentres until the
				// thumbnail painter clears it. 64, 64 is the centre of the 128x128 thumbnail.
				if(newImage) {
					moveThumbnailClientAreaRectangle(64, 64);
				} 
			}
		});
		
		imageCanvas.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) { /*Unsupported*/ }
			public void mouseDown(MouseEvent e) { /*Unsupported*/ }
			public void mouseUp(MouseEvent event) {
				// A click reports the cursor at once, without the mouse-move throttle.
				sendCursorMessage(event);
			}
		});
		
		imageCanvas.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent event) {
				// mask with 0xffffffffl to treat the event time as unsigned
				long mt = event.time & 0xffffffffl;
				// Moves that come within 128 ms of the last handled one are dropped, which limits
				// a drag to about eight cursor messages a second.
				if(mt - mouseMoveEventTime > EVENT_DELAY) {
					mouseMoveEventTime = mt;
					sendCursorMessage(event);
				}
			}
		});
		
		imageCanvas.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// mask with 0xffffffffl to treat the event time as unsigned
				long kt = e.time & 0xffffffffl;
				
				int deltaX = 0;
				int deltaY = 0;
				switch(e.keyCode) {
					case SWT.ARROW_LEFT  : deltaX = -1; break;
					case SWT.ARROW_RIGHT : deltaX =  1; break;
					case SWT.ARROW_UP    : deltaY = -1; break;
					case SWT.ARROW_DOWN  : deltaY =  1; break;
				}
				
				// 'p' is accepted in either case, while 'l' and 'L' send different commands.
				if(e.character == 'p' || e.character == 'P') {
					Messenger.sendInternalMessage("loisCommand", "p");
				} else if(e.character == 'l') {
					Messenger.sendInternalMessage("loisCommand", "l");
				} else if(e.character == 'L') {
					Messenger.sendInternalMessage("loisCommand", "L");
				} else if(e.character == 'c' || e.character == 'C') {
					// Photometry is centred on the last recorded cursor position, not on the
					// current pointer location.
					org.eclipse.swt.graphics.Point pt = new org.eclipse.swt.graphics.Point(cursorX,cursorY); 
					ImagePixelInfo ipInfo2 = ImageUtilities.getImagePixelInfo(Imager.getInstance(),pt);
					// An empty intensity string means the point lies outside the image. In that
					// case nothing is sent and a warning is shown instead.
					if(ipInfo2.getIntensity().length() > 0) {
						StringBuilder sb = new StringBuilder();
						sb.append("quick_phot {xc=").append(ipInfo2.getXValue()).append("}");
						sb.append(" {yc=").append(ipInfo2.getYValue()).append("}");
						// This command goes to the distributed broker and is logged. The other
						// keys only send internal messages.
						Messenger.sendDistributedMessage("loisCommand", sb.toString(),true);
						if(logger.isInfoEnabled()) {
							logger.info(LoggerUtilities.generateBrokerSendLogMessage(
									"loisCommand", 
									sb.toString()));
						}
					} else {
						MessageDialog.openWarning(imageCanvas.getShell(), 
								"Event outside the Image", 
								"You pressed the key outside the Image.");
					}
				}
				
				// move the cursor but don't go crazy; skip if too many key_press events
				if(kt - keyEventTime > EVENT_DELAY) {
					keyEventTime = kt;
					 org.eclipse.swt.graphics.Point p = imageCanvas.getDisplay().getCursorLocation();
					 // The system pointer and the stored cursor both move by the same one-pixel
					 // step, so they stay in sync.
					 imageCanvas.getDisplay().setCursorLocation(p.x + deltaX,p.y + deltaY);
					 cursorX += deltaX;
					 cursorY += deltaY;
					 
					String msg = (new StringBuilder("CURSOR ")).append(cursorX).append(", ").append(cursorY).toString();
					Messenger.sendInternalMessage("loisImageCoordinates", msg);
					// Refreshes the pixel info returned by getImagePixelInfo for the new cursor
					// position.
					imagePixelInfo = ImageUtilities.getImagePixelInfo(getInstance(),new org.eclipse.swt.graphics.Point(cursorX,cursorY));
				}
			}
			public void keyReleased(KeyEvent e) { /*Unsupported*/ }
		});
		
		imageDetailCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (sourceDetail == null) {
					Rectangle bounds = imageDetailCanvas.getBounds();
					e.gc.fillRectangle(0, 0, bounds.width, bounds.height);
				} else {
					GC gc = e.gc;
					// Align the displayed detail image on the 128x128 imageDetailCanvas
					int x = 0;
					int y = 0;
					gc.drawImage(sourceDetail, x, y);				
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
					// The canvas is magnified 8x, so the red 8x8 box at 64,64 outlines one source
					// pixel, the one under the cursor (see zoom). The blue box sits just inside
					// it.
					gc.drawRectangle(64, 64, 7, 7);
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
					gc.drawRectangle(65, 65, 5, 5);
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
					// The green box spans 72 canvas pixels, which is nine magnified source pixels,
					// around the cursor pixel.
					gc.drawRectangle(32, 32, 72, 72);

					gc.dispose();
				}
			}
		});
	

		imageThumbnailCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				if (sourceThumb == null) {
					Rectangle bounds = imageThumbnailCanvas.getBounds();
					event.gc.fillRectangle(0, 0, bounds.width, bounds.height);
				} else {
					GC gc = event.gc;

					// Align the displayed thumbnail image on the 128x128 imageThumbnailCanvas
					int x = (128 - infoImageWidth)/2;
					int y = (128 - infoImageHeight)/2;
					gc.drawImage(sourceThumb, x, y);				
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));

					canvasBounds = imageCanvas.getClientArea();

					// These scaled sizes are divisors below, so the zoom factor and data size must
					// not make them 0.
					imageWidthScaled = Math.round(data.width * loisImage.getZoomFactor());
					imageHeightScaled = Math.round(data.height * loisImage.getZoomFactor());
					
					//if canvas is bigger than image, limit it to the image size
					int rx		= (x + 
							((Math.min(ix, 0) + imageCanvas.getHorizontalBar().getSelection())* infoImageWidth)/ (imageWidthScaled));
					int ry		= (y + 
							((Math.min(iy, 0) + imageCanvas.getVerticalBar().getSelection()) * infoImageHeight)/ (imageHeightScaled));
					// The visible part is capped at the image size. Example: client width 800 and
					// scaled width 1024 give rw = 100.
					int rw		= (Math.min(canvasBounds.width, imageWidthScaled) * infoImageWidth/ (imageWidthScaled));
					int rh		= (Math.min(canvasBounds.height, imageHeightScaled) * infoImageHeight/ (imageHeightScaled));
					
					// The 1 is subtracted because drawRectangle covers width + 1 pixels.
					gc.drawRectangle(rx, ry, rw - 1,rh - 1);
					
					// draw a compass arrow if this is an lmi
					if(!"rcprobe".equals(JmsUtilities.getInstrumentId())) {
						if("lmi".equals(JmsUtilities.getInstrumentId())) {
							float angle = 0f;
							try {
								// Angle = IAA - iaa - rotIPA. Example: 10 - 2 - 3 = 5. If either
								// text field is not a number, the whole assignment is skipped and
								// the angle stays 0. The text fields exist only when the product
								// id contained gwaves or lmi.
								float instrumentalIAA = HelperUtilities.
										getOffsetParameters().get(JmsUtilities.getHardwareId()).getIaa();
								angle = instrumentalIAA - Float.parseFloat(iaaText.getText()) - 
										Float.parseFloat(rotIPAText.getText());
							} catch (NumberFormatException nfe) {
								// ignore - use 0 value for angle
							}
							ImageUtilities.drawCompassRose(imageThumbnailCanvas.getDisplay(), 
								gc, 
								64, 64,	
								angle, 
								true, 
								Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
							
							try {
								// If the parallactic angle is not a number, the cyan rose is drawn
								// at the same angle as the yellow one.
								angle -= Float.parseFloat(paText.getText());
							} catch (NumberFormatException nfe) {
								// ignore - don't use paText in angle
							}
								
							ImageUtilities.drawCompassRose(imageThumbnailCanvas.getDisplay(), 
								gc, 
								64, 64,	
								angle, 
								false, 
								Display.getCurrent().getSystemColor(SWT.COLOR_CYAN));
						}
					}					
					gc.dispose();
					if(newImage) {
						moveThumbnailClientAreaRectangle(64, 64);
						// Clears the flag set by redrawThumbnail, so recentring happens only once
						// per new image.
						newImage = false;
					}
				}
			}
		});
			
		imageThumbnailCanvas.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) { /*Unsupported*/ }
			public void mouseDown(MouseEvent e) { 
				// A thumbnail click centres the main view on the clicked thumbnail point.
				moveThumbnailClientAreaRectangle(e.x, e.y);
			}
			public void mouseUp(MouseEvent e) { /*Unsupported*/ }
		});
	}
	
	public void disableImageCanvas() {
		imageCanvas.setEnabled(false);
	}
	
	public void enableImageCanvas() {
		imageCanvas.setEnabled(true);
	}
	
	/** 
	 * Returns the loisImage object, which contains the ImageData object and 
	 * additional data fields needed for display as well as public methods for 
	 * manipulating the image. */
	public LoisImage getLoisImage() {
		return loisImage;
	}
	
	/** 
	 * Sets the loisImage object and hands it to the image canvas. */
	public void setLoisImage(LoisImage image) {
		loisImage = image;
		// Needs setParentComposite to have run, because imageCanvas is created there.
		imageCanvas.setLoisImageData(loisImage);
	}
	
	/** 
	 * Returns the scrollable image canvas for modifying its properties when this 
	 * class is instantiated. */
	public SWTImageCanvas getImageCanvas() {
		return imageCanvas;
	}
	
	/** Returns the thumbnail image canvas. */
	public Canvas getImageThumbnailCanvas() {
		return imageThumbnailCanvas;
	}
	
	/** Returns the detail image canvas. */
	public Canvas getImageDetailCanvas() {
		return imageDetailCanvas;
	}
	
	/** Set the image to be the source of the thumb image. */ 
	public void setSourceThumb(Image image) {
		sourceThumb = image;
	}
	
	/** Set the image to be the source of the detail image. */ 
	public void setSourceDetail(Image image) {
		sourceDetail = image;
	}
	
	/**
	 * Sets the dimensions of the data altered for display, and from them the 
	 * actual dimensions and the thumbnail dimensions.
	 * @param width
	 * @param height
	 */
	public void setImageDimensions(int width, int height) {
		imageWidthDisplay = width; // width for display only
		imageHeightDisplay = height; // height for display only
		// Uses the bin factor current at call time, so setLouiBinFactor must come before this call
		// for the actual sizes to include it.
		imageWidthActual = (width * louiBinFactor);
		imageHeightActual = (height * louiBinFactor);
		// The new data only feeds the size and zoom calculations. The canvas created in
		// setParentComposite keeps its original data.
		data = new ImageData(width, height, 8, palette);
		data.transparentPixel = -1;

		// this is a choice for the thumbnail image
		if(width < height) {
			// The longer side gets 128 and the shorter side is scaled to match, truncated.
			// Example: 300x600 gives 64x128.
			infoImageWidth = (int)(((float)width/ (float)height) * 128);
			infoImageHeight = 128;
		} else {
			infoImageWidth = 128;
			infoImageHeight = (int)( ((float)height/ (float)width) * 128);
		}
	}
	
	/**
	 * Returns the bounds array that contains the min and max x and y values 
	 * of the displayed part of the image.
	 * @return int[] bounds
	 */
	public int[] getBounds() {
		return bounds;
	}
	
	/**
	 * RedrawThumbnail(), causes the thumbnail image to be redrawn. This 
	 * should be done when a new image is loaded or other computation is done.
	 */
	public void redrawThumbnail() {
		// redraw only queues a paint, so setting the flag afterwards is still seen by that paint.
		imageThumbnailCanvas.redraw();
		newImage = true;
	}
	
	/**
	 * RedrawDetail causes the detailed image canvas to be redrawn.
	 */
	public void redrawDetail() {
		imageDetailCanvas.redraw();
	}
	
	/**
	 * Returns whether an image may be displayed; this is always true.
	 * @return boolean imageAllowed
	 */
	public boolean allowImage() {
		return imageAllowed;
	}
	
	/**
	 * Returns the infoTextComposite.
	 * @return the info text composite
	 */
	public Composite getTextComposite() {
		return infoTextComposite;
	}
	
	/**
	 * Creates customizable labels in the infoTextComposite. The color can be 
	 * selected to be the same as one of the preset colors, 3 for red, 6 for 
	 * dark green, etc..
	 * @param s
	 * @param color
	 * @return Label
	 */
	public Label createLabel(String s, int color) {
		// add label to text
		Label label = new Label(infoTextComposite, SWT.LEFT);
		GridData gridData = new GridData(
				SWT.FILL, 
				SWT.BEGINNING, 
				true, 
				false);
		label.setLayoutData(gridData);
		label.setForeground(Display.getCurrent().getSystemColor(color));	
		label.setText(s);
		return label;
	}
	
	/**
	 * Sets the infoTextBanner to the String s.
	 * @param s
	 */
	public void setInfoTextBanner(String s) {
		String pattern = "[\\s]+";	
		// Fields are split on runs of whitespace. At least three are needed, or the array index
		// fails. Anything after the third field is ignored, so a file name that contains spaces
		// shows only its first word. Leading whitespace produces an empty first field.
		String[] fields = s.split(pattern);
		bannerLabelDims.setText(fields[0]);
		bannerLabelTime.setText(fields[1]);
		bannerLabelFile.setText(fields[2]);	
	}
	
	/**
	 * Sets the information about the result associated with the analysis.
	 * @param txt [txt[0] is short summary; txt[1] is longer, tooltip summar]
	 */
	public void setAnalysisResult(String[] txt) {
		// txt must have at least two elements.
		bannerAnalysisResult.setText(txt[0]);
		analysisToolTip.setText(txt[1]);
	}
	
	/**
	 * Resizes a source image to the given width and height with 
	 * anti-aliasing and high interpolation. The source image is disposed.
	 * @param image
	 * @param width
	 * @param height
	 * @return Image
	 */
	public Image resize(Image image, int width, int height) {
		// The caller's image is disposed before returning, so callers must use only the returned
		// image.
		Image scaled = new Image(Display.getDefault(),width,height);
		GC gc = new GC(scaled);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 
		                        0, //stencil upper left hand x
		                        0, //stencil upper left hand y 
		                        image.getBounds().width, //stencil width 
		                        image.getBounds().height, //stencil height 
		                        0, // destination upper left hand x
		                        0, // destination upper left hand y 
		                        width, //width to draw stencil to
		                        height); //height to draw stencil to
		gc.dispose();
		image.dispose();
		return scaled;
	}
	
	/**
	 * Zooms in on a source image at the location determined by xc and yc. 
	 * Up to 16 by 16 pixels are shown, each magnified 8 times on a 128x128 
	 * image. The source image is disposed.
	 * @param image
	 * @param xc
	 * @param yc
	 * @return Image
	 */
	public Image zoom(Image image, int xc, int yc) {
		
		// how many pixels to show
		int aRangeX = 16;
		int aRangeY = 16;
		// how big to show them
		int multiplier =  (SIZE_DETAIL / aRangeX);
		// how many pixels wide are actually available in the image
		int aX = Math.min(aRangeX, (imageWidthDisplay - xc + (aRangeX / 2)));
		// how many pixels high are actually available in the image
		int aY = Math.min(aRangeY, (imageHeightDisplay - yc + (aRangeY / 2)));
		
		// Example: xc 100 starts the source at 92, putting the cursor pixel at canvas x 64.
		int bX = Math.max(0, xc - (aRangeX / 2));
		int bY = Math.max(0, yc - (aRangeY / 2));
		int width = Math.min(SIZE_DETAIL, aX * multiplier);
		int height = Math.min(SIZE_DETAIL, aY * multiplier);

		// Near the left or top edge the drawing is shifted right or down instead. Example: xc 3
		// gives bX 0 and aX2 (8 - 3) * 8 = 40, so pixel 3 still lands at 64.
		int aX2 = Math.max(0, (aX / 2) - xc) * multiplier;
		int aY2 = Math.max(0, (aY / 2) - yc) * multiplier;

		Image scaled = new Image(Display.getDefault(),SIZE_DETAIL,SIZE_DETAIL);
		GC gc = new GC(scaled);

		// no anti-aliasing or interpolation, so the pixels stay sharp
		gc.setAntialias(SWT.OFF);
		// Interpolation is off so that each source pixel shows as a solid 8x8 block.
		gc.setInterpolation(SWT.NONE);
		//drawImage(Image, src x, src y, src w, src h, dest x, dest y, dest w, dest h)
		gc.drawImage(image, 
		                        bX, //stencil upper left hand x
		                        bY, //stencil upper left hand y 
		                        aX, //stencil width 
		                        aY, //stencil height 
		                        aX2, // destination upper left hand x
		                        aY2, // destination upper left hand y 
		                        width, //width to draw stencil to
		                        height); //height to draw stencil to
		gc.dispose();
		image.dispose();
		return scaled;
	}

	
	/**
	 * Sets the Focus of the canvas.
	 */
	public void setFocus() {
		imageCanvas.forceFocus();
	}
	
	/**
	 * Disposes the image, detail and thumbnail canvases.
	 */
	public void dispose() {
		imageCanvas.dispose();
		imageDetailCanvas.dispose();
		imageThumbnailCanvas.dispose();
	}
	
	// PRIVATE METHODS
	/**
	 * <p>Private method to sync the main image rectangle to the same location 
	 * as the thumbnail rectangle, as determined by the location of the mouse 
	 * on the imageThumbnailCanvas.
	 * <p>The transformation from one canvas to the other is necessary, according 
	 * to the width of each.
	 * The x and y coordinates are for the former and represent the location of 
	 * the clicked mouse. The x and y coordinates for the imageCanvas is 
	 * computed by transforming from one canvas to the other.
	 * <p>The AffineTransform of the imageCanvas is used to set the current 
	 * location on the imageCanvas to the current location of the mouse.
	 * @param mx
	 * @param my
	 */
	private void moveThumbnailClientAreaRectangle(int mx, int my) {
		// Remembered so that centerImage can restore this position after a new image.
		thumbnail_xc = mx;
		thumbnail_yc = my;
		// This is the proportion of actual image size to thumbnail size
		double proportionX = (double) imageWidthScaled / imageThumbnailCanvas.getClientArea().width;
		double proportionY = (double) imageHeightScaled / imageThumbnailCanvas.getClientArea().height;
		canvasBounds = imageCanvas.getClientArea();		
		int rw		= (Math.min(canvasBounds.width, imageWidthScaled) * infoImageWidth/ (imageWidthScaled));
		int rh		= (Math.min(canvasBounds.height, imageHeightScaled) * infoImageHeight/ (imageHeightScaled));
		
		// change the center to the mouse click point
		// need to subtract off half the width of the rectangle in each dimension
		double dx = (mx - (rw/2)) * proportionX; // prop X is the size of the displayed image to thumb image
		// imageCanvas and thumbnailCanvas are oriented the same way
		double dy = (my - (rh/2)) * proportionY;
   
		double x = imageCanvas.getAffineTransform().getTranslateX();
		double y = imageCanvas.getAffineTransform().getTranslateY();
		
		// Scale translation values according to affine transform scale values
		// Note that the translation is negative relative to the main canvas; 
		// it won't work without the negative in front
		double scaleX = imageCanvas.getAffineTransform().getScaleX();
		double scaleY = imageCanvas.getAffineTransform().getScaleY();
		
		// The translation is divided by the transform scale so it is in the transform's units.
		// syncScrollBars then updates the scroll bars to match.
		imageCanvas.getAffineTransform().translate(-(x + dx)/scaleX, -(y + dy)/scaleY);
		imageCanvas.syncScrollBars();
	}
	
	public void centerImage() {
		moveThumbnailClientAreaRectangle(thumbnail_xc, thumbnail_yc);
	}

	/**
	 * Returns the imageWidth based on the data segment dimensions alone.
	 * @return int imageWidht
	 */
	public int getImageWidthDisplay() {
		return imageWidthDisplay;
	}

	/**
	 * Returns the height based on the data segment dimensions alone.
	 * @return int imageHeight
	 */
	public int getImageHeightDisplay() {
		return imageHeightDisplay;
	}		
	

	public int getImageWidthScaled() {
		return imageWidthScaled;
	}

	public void setImageWidthScaled(int imageWidthScaled) {
		this.imageWidthScaled = imageWidthScaled;
	}

	public int getImageHeightScaled() {
		return imageHeightScaled;
	}

	public void setImageHeightScaled(int imageHeightScaled) {
		this.imageHeightScaled = imageHeightScaled;
	}

	/**
	 * @return the infoImageWidth
	 */
	public int getInfoImageWidth() {
		return infoImageWidth;
	}

	/**
	 * @param infoImageWidth the infoImageWidth to set
	 */
	public void setInfoImageWidth(int infoImageWidth) {
		this.infoImageWidth = infoImageWidth;
	}

	/**
	 * @return the infoImageHeight
	 */
	public int getInfoImageHeight() {
		return infoImageHeight;
	}

	/**
	 * @param infoImageHeight the infoImageHeight to set
	 */
	public void setInfoImageHeight(int infoImageHeight) {
		this.infoImageHeight = infoImageHeight;
	}

	public int getPixBytes() {
		return pixBytes;
	}

	public void setPixBytes(int pixBytes) {
		this.pixBytes = pixBytes;
	}

	public int getLouiBinFactor() {
		return louiBinFactor;
	}

	public void setLouiBinFactor(int louiBinFactor) {
		this.louiBinFactor = louiBinFactor;
	}


	/**
	 * Method for making the message to send when the event mouserMove occurs.
	 * @param event
	 */
	private void sendCursorMessage(MouseEvent event) {
		canvasBounds = imageCanvas.getClientArea();		
		imageWidthScaled = Math.round(data.width * loisImage.getZoomFactor());
		imageHeightScaled = Math.round(data.height * loisImage.getZoomFactor());
		// When the zoomed image is narrower than the canvas it is centred, so the margin is
		// removed. Example: canvas 800, image 500 gives ix 150.
		ix = Math.max(((canvasBounds.width-imageWidthScaled)/2), 0);
		iy = Math.max(((canvasBounds.height-imageHeightScaled)/2), 0);
		// The cursor is in zoomed-image pixels from the image's top left. Example: event.x 200, ix
		// 150, selection 0 gives 50. The zoom is not divided out here.
		cursorX = event.x - ix + imageCanvas.getHorizontalBar().getSelection();
		cursorY = event.y - iy + imageCanvas.getVerticalBar().getSelection();
		

		String msg = (new StringBuilder("CURSOR ")).append(cursorX).append(", ").append(cursorY).toString();
		Messenger.sendInternalMessage("loisImageCoordinates", msg);
		
		imagePixelInfo = ImageUtilities.getImagePixelInfo(getInstance(),new org.eclipse.swt.graphics.Point(cursorX,cursorY));
	}
	
	/**
	 * Returns the ImagePixelInfo object associated with the last cursor 
	 * position in the imageCanvas.
	 */
	public ImagePixelInfo getImagePixelInfo() {
		return imagePixelInfo;
	}

	public float getGuideX() {
		return guideX;
	}

	public void setGuideX(float guideX) {
		this.guideX = guideX;
	}

	public float getGuideY() {
		return guideY;
	}

	public void setGuideY(float guideY) {
		this.guideY = guideY;
	}

	public String getGuideFrameNumber() {
		return guideFrameNumber;
	}

	public void setGuideFrameNumber(String guideFrameNumber) {
		this.guideFrameNumber = guideFrameNumber;
	}

	public String getGuideTotalFrames() {
		return guideTotalFrames;
	}

	public void setGuideTotalFrames(String guideTotalFrames) {
		this.guideTotalFrames = guideTotalFrames;
	}

	public boolean isGuidedOffset() {
		return guidedOffset;
	}

	public void setGuidedOffset(boolean guidedOffset) {
		this.guidedOffset = guidedOffset;
	}

	public int getImageWidthActual() {
		return imageWidthActual;
	}

	public int getImageHeightActual() {
		return imageHeightActual;
	}
}
