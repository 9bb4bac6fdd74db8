/*
 * Shows the latest camera image in an Eclipse view and keeps its info bar, thumbnail, detail zoom
 * and guiding state up to date from message-bus traffic. createPartControl registers one listener
 * per topic, loads a random bundled picture as a placeholder image, and builds the info labels by
 * reflection over ImagePixelInfo. Image messages replace the shared Imager's LoisImage and send
 * the telescope-status queries whose replies are matched by correlation id. Analysis messages
 * update the result text and, for guiding, compute offsets against a reference position stored in
 * Imager. Every listener acts only on the product selected by productId, and dispose removes the
 * same registrations.
 */
package edu.welrivex.loui.imager.views;

import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.HelperUtilities;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.imager.Activator;
import edu.welrivex.loui.imager.FocusFittingDialog;
import edu.welrivex.loui.imager.HistogramDialog;
import edu.welrivex.loui.imager.IApplicationKeys;
import edu.welrivex.loui.imager.model.ImagePixelInfo;
import edu.welrivex.loui.imager.model.LoisImage;
import edu.welrivex.loui.imager.model.PhotometryTarget;
import edu.welrivex.loui.imager.model.ScaleType;
import edu.welrivex.loui.imager.utils.DataUtilities;
import edu.welrivex.loui.imager.utils.ImageUtilities;
import edu.welrivex.loui.imager.utils.ScaleUtilities;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * View that displays the last exposure image and its analysis results.
 * 
 */
public class ImageView extends ViewPart implements IApplicationKeys {

	/**
	 * Shared by the outer view and by listeners that have no logger of their own, such as
	 * MsgListenerAutomationLogInfo and MsgListenerLoisCommand.
	 */
	private final static Logger logger = Logger.getLogger(ImageView.class);

	public static final String ID =  "edu.welrivex.loui.imager.views.Image";

	// Imager is a singleton; always obtain it through getInstance().
	private Imager imager = Imager.getInstance();

	// These are used as correlation ids when using the JOE Message Broker

	private String rotatorPositionAngleQueryID;
	/**
	 * Each query id holds the correlation id returned by the latest queryJOE call;
	 * MsgListenerJoeReply compares incoming replies against it, so a reply to an earlier round no
	 * longer matches once a new image has triggered fresh queries.
	 */
	private String rotatorInstrumentPositionAngleQueryID;
	private String iaaQueryID;
	private String parallacticAngleQueryID;
	private String guideModeQueryID;

	/**
	 * Replaced on every coordinate message; updateLabels reads its fields by reflection, so its
	 * field names must match the keys of infoLabelMap.
	 */
	private ImagePixelInfo imagePixelInfo;

	/**
	 * Maps each ImagePixelInfo field name to the text shown for it; a null value means no label is
	 * made for that field.
	 */
	private Map<String, String> infoTextMap;
	/**
	 * Holds only the labels that were actually created, in creation order, keyed by field name;
	 * updateLabels walks this map rather than infoTextMap.
	 */
	private Map<String, Label> infoLabelMap = new LinkedHashMap<String, Label>();
	/**
	 * Created right after the intensity label and recolored by parsePreamble for each image.
	 */
	private Label louiBinFactorLabel;

	/**
	 * Multiplies the FWHM sent to the guider chart; for example a measured 4.0 becomes 1.44 with
	 * 0.36 and stays 4.0 with 1.00.
	 */
	private double plateScale;
	/**
	 * Substrings of the product id ("gwaves", "lmi", "hipo", "gdr") decide which listeners act on
	 * their messages.
	 */
	private String productId = Platform.getProduct().getId();

	/**
	 * Constructor for the main view
	 */
	public ImageView() {
		setTitleToolTip("Display of Last Exposure Image, and Analysis");
	}

	/** Creates the view's controls, registers the message listeners
	 *  and shows a random default picture.
	 */
	public void createPartControl(Composite parent) {

		// Must be set before any analysis message arrives, since MsgListenerAnalysis reads it for
		// every guided frame.
		if (productId.contains("gwaves")) {
			plateScale = 0.36;
		} else {
			plateScale = 1.00;
		}

		// listeners for updating the data in the view
		Messenger.addInternalMessageListener("loisImageCoordinates", new MsgListenerImageCoord(), this.getClass().getName());
		Messenger.addInternalMessageListener("hipoLogInfo", new MsgListenerHipoInfo(), this.getClass().getName());
		Messenger.addInternalMessageListener("lmiLogInfo", new MsgListenerLmiInfo(), this.getClass().getName());
		Messenger.addInternalMessageListener("guiderLogInfo", new MsgListenerGuiderInfo(), this.getClass().getName());
		Messenger.addInternalMessageListener("automationLogInfo", new MsgListenerAutomationLogInfo(), this.getClass().getName());
		// The last argument is passed again to the matching remove call in dispose; the two must
		// agree for each topic.
		Messenger.addDistributedMessageListener("loisImage", new MsgListenerImage(), this.getClass().getName(), true);
		Messenger.addDistributedMessageListener("loisAnalysis", new MsgListenerAnalysis(), this.getClass().getName(), true);
		Messenger.addDistributedMessageListener("joeReply", new MsgListenerJoeReply(), this.getClass().getName(), false);
		Messenger.addDistributedMessageListener("joeGuiderActions", new MsgListenerGuiderActions(), this.getClass().getName(), false);
		Messenger.addDistributedMessageListener("loisCommand", new MsgListenerLoisCommand(), this.getClass().getName(), true);

		// The parent composite must be handed to imager before labels are created or canvas
		// listeners are attached below.
		imager.setParentComposite(parent, productId);

		imager.activateCanvasListeners();

		// Only PNG files directly under pics/ are found, because the recursion flag is false.
		Enumeration<URL> entries = Platform.getBundle("edu.welrivex.loui.imager").findEntries("pics/", "*.png", false);
		List<String> picList = new ArrayList<String>();
		if (entries != null) {
			for (Enumeration<URL> e = entries; e.hasMoreElements();) {
				URL entry = e.nextElement();
				try {
					entry = FileLocator.resolve(entry);
					// Keeps the text from the last slash on, slash included, so "/pics" plus
					// "/name.png" below forms a valid bundle path.
					picList.add(entry.toString().substring(entry.toString().lastIndexOf("/")));
				} catch (IOException ioe) {
					logger.error("createPartControl(Composite)", ioe);
				}
			}
		}

		// Math.random() is below 1, so the index lies in 0..size-1; with three pictures, a draw of
		// 0.7 picks index 2.
		Image image = Activator.getImageDescriptor("/pics" + picList.get((int) (Math.random() * picList.size()))).createImage();

		int xdim = image.getBounds().width;
		int ydim = image.getBounds().height;

		// The placeholder's size becomes the current image size, so coordinates and zoom work
		// before any real image has arrived.
		imager.setImageDimensions(xdim, ydim);

		char[][] rawImage = new char[xdim][ydim];

		/******* Set default Display image upon open, and LoisImage with blank image *******/

		double scale = 3.051711247792333e-05;
		// getPixels is called one row at a time and each row is appended to iTmp, giving a flat
		// row-major copy of the picture.
		int[] iTmp = new int[xdim * ydim];
		int[] row;
		for (int j = 0; j < ydim; j++) {
			row = new int[xdim];
			image.getImageData().getPixels(0, j, xdim, row, 0);
			System.arraycopy(row, 0, iTmp, j * xdim, xdim);
		}

		int i, j;
		// Converts the flat index back to column and row; with xdim 4, k 6 gives i 2 and j 1, so
		// rawImage is indexed [x][y].
		for (int k = 0; k < xdim * ydim; k++) {
			i = k % xdim;
			j = k / xdim;
			// The product is truncated toward zero by the cast to char.
			rawImage[i][j] = (char) ((double) iTmp[k] * scale);
		}

		imager.setLoisImage(new LoisImage(rawImage));

		// put the text labels in the info bar 

		imagePixelInfo = new ImagePixelInfo();

		// Must run before iterateMap, which reads infoTextMap to decide which labels to build.
		infoTextMap = getInfoTextLabels(imagePixelInfo);

		// the general label for the image information area
		imager.createLabel("Value", SWT.COLOR_BLACK);

		// Labels are added in map order, so the info bar shows fields in the order of infoTextMap
		// after the heading created just above.
		iterateMap();

	} // createPartControl(Composite)

	/** Passing the focus request to the viewer's control. 
	 */
	public void setFocus() {
		// Delegates to imager, which owns all the widgets of this view.
		imager.setFocus();
	} // setFocus()

	/**
	 * Removes every listener registered in createPartControl, with the same distributed flags,
	 * before imager and the view part are disposed.
	 */
	public void dispose() {
		Messenger.removeDistributedMessageListener("loisImage", this.getClass().getName(), true);
		Messenger.removeDistributedMessageListener("loisAnalysis", this.getClass().getName(), true);
		Messenger.removeInternalMessageListener("loisImageCoordinates", this.getClass().getName());
		Messenger.removeDistributedMessageListener("joeReply", this.getClass().getName(), false);
		Messenger.removeInternalMessageListener("hipoLogInfo", this.getClass().getName());
		Messenger.removeInternalMessageListener("lmiLogInfo", this.getClass().getName());
		Messenger.removeInternalMessageListener("guiderLogInfo", this.getClass().getName());
		Messenger.removeInternalMessageListener("automationLogInfo", this.getClass().getName());
		Messenger.removeDistributedMessageListener("joeGuiderActions", this.getClass().getName(), false);
		Messenger.removeDistributedMessageListener("loisCommand", this.getClass().getName(), true);
		imager.dispose();
		super.dispose();
	} // dispose()

	/************************/

	private Map<String, String> getInfoTextLabels(ImagePixelInfo pixelInfo) {
		// LinkedHashMap keeps the field order; putting a key again later changes its value but not
		// its place.
		Map<String, String> map = new LinkedHashMap<String, String>();

		// Every declared field first maps to its own name, so any field not overridden below is
		// shown under its raw field name.
		for (Field field : pixelInfo.getClass().getDeclaredFields()) {
			String fieldName = field.getName();
			map.put(fieldName, fieldName);
		}

		map.put("intensity", "Intensity");
		map.put("xValue", "X Value");
		map.put("yValue", "Y Value");
		// Null values mark fields that get no label; iterateMap skips them.
		map.put("x", null);
		map.put("y", null);
		map.put("imagePoint", null);

		return map;
	} // getInfoTextLabels(ImagePixelInfo)

	/**
	 * Builds the info-bar labels in infoTextMap order and records each created label in
	 * infoLabelMap.
	 */
	private void iterateMap() {
		Iterator<Map.Entry<String, String>> iterator = infoTextMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			if (entry.getValue() == null) {
				continue;
			}
			int color = SWT.COLOR_BLUE;
			try {
				// The lookup serves as a check that the key names a real ImagePixelInfo field; if
				// it throws, the error is logged and no label is made for that key.
				Field field = imagePixelInfo.getClass().getDeclaredField(entry.getKey());
				field.setAccessible(true);
				infoLabelMap.put(entry.getKey(), imager.createLabel(entry.getValue(), color));
				// Places the bin-factor label and the "Image (X,Y)" heading right after the
				// intensity label, so everything created later in the loop follows them.
				if (entry.getKey().equals("intensity")) {
					louiBinFactorLabel = imager.createLabel("LBF=?", SWT.COLOR_DARK_YELLOW);
					louiBinFactorLabel.setToolTipText("LOUI Bin Factor");
					imager.createLabel("Image (X,Y)", SWT.COLOR_BLACK);
				}
			} catch (NoSuchFieldException nsfe) {
				logger.error("iterateMap()", nsfe);
			} catch (Exception e) {
				logger.error("iterateMap()", e);
			}
		}
	}

	/**
	 * Copies each recorded field's current value from imagePixelInfo into its label; a null field
	 * value raises an exception that is logged, and that label keeps its old text.
	 */
	private void updateLabels() {
		Iterator<Map.Entry<String, Label>> iterator = infoLabelMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Label> entry = iterator.next();
			try {
				Field field = imagePixelInfo.getClass().getDeclaredField(entry.getKey());
				field.setAccessible(true);
				// could want to do some formatting, here, but this works for now...
				String text = field.get(imagePixelInfo).toString();
				entry.getValue().setText(text);
			} catch (Exception e) {
				logger.error("updateLabels()", e);
			}
		}
	}

	/**
	 * Sends five queries on joeRequest and keeps each returned correlation id in its own field so
	 * MsgListenerJoeReply can tell the replies apart.
	 */
	private void queryJOE() {
		String message;

		message = HelperUtilities.generateQueryString("tcsRotatorPositionAngle");
		rotatorPositionAngleQueryID = Messenger.sendDistributedMessage("joeRequest", message, false);
		if (logger.isDebugEnabled()) {
			logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeRequest", message));
		}

		message = HelperUtilities.generateQueryString("tcsRotatorInstrumentPositionAngle");
		rotatorInstrumentPositionAngleQueryID = Messenger.sendDistributedMessage("joeRequest", message, false);
		if (logger.isDebugEnabled()) {
			logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeRequest", message));
		}

		message = HelperUtilities.generateQueryString("tcsInstrumentAlignmentAngle");
		iaaQueryID = Messenger.sendDistributedMessage("joeRequest", message, false);
		if (logger.isDebugEnabled()) {
			logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeRequest", message));
		}

		message = HelperUtilities.generateQueryString("tcsImageParallacticAngle");
		parallacticAngleQueryID = Messenger.sendDistributedMessage("joeRequest", message, false);
		if (logger.isDebugEnabled()) {
			logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeRequest", message));
		}

		message = HelperUtilities.generateQueryString("mountGuideMode");
		guideModeQueryID = Messenger.sendDistributedMessage("joeRequest", message, false);
		if (logger.isDebugEnabled()) {
			logger.debug(LoggerUtilities.generateBrokerSendLogMessage("joeRequest", message));
		}
	} // queryJOE()

	/******************************* JMS Listeners **************************************/

	private class MsgListenerImage extends MessageListenerForRCP {

		/**
		 * Shadows the outer logger, so log lines from this listener go under its own class name.
		 */
		private final Logger logger = Logger.getLogger(MsgListenerImage.class);

		@Override
		public void run() {

			// Takes the oldest queued message; bytesMessageType is removed next so both queues
			// stay paired.
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			boolean bmt = bytesMessageType.removeFirst();

			if (logger.isInfoEnabled()) {
				try {
					logger.info(new StringBuilder("Message received at ")
					.append(msg.getJMSTimestamp()).append(" - ByteMessageType: ").append(bmt)
					.append(" - Message: ").append(msgString).toString());
				} catch (JMSException e) {
					logger.error("run()", e);
				}
			}

			// Only a bytes message carries an image; the text branch shows an error dialog and
			// leaves the current image unchanged.
			if (bmt) {

				// Queries go out once per image, so the angle and guide-mode displays are
				// refreshed with every new exposure.
				queryJOE();

				// Okay, this is a bytes message.

				// This is the image header/preamble, the first 1024 bytes.
				byte[] bAll = getByteArray(msg);

				// The first 1024 bytes are a text header; trim drops leading and trailing
				// characters up to the space character, which covers padding with spaces or zero
				// bytes.
				byte[] bPreamble = Arrays.copyOfRange(bAll, 0, 1024);
				String preamble = new String(bPreamble).trim();

				if (logger.isInfoEnabled()) {
					logger.info(new StringBuilder("run() - String preamble=").append(preamble).toString());
				}

				// Runs before the width and height are read back from imager below, because it
				// passes NAXIS1 and NAXIS2 to imager.setImageDimensions.
				parsePreamble(preamble);

				// This is the remainder of the stream, with the actual image
				byte[] bar = Arrays.copyOfRange(bAll, 1024, bAll.length);
				// Dropping the reference lets the full buffer be collected while the copy in bar
				// is processed.
				bAll = null;

				// This is still the previous image; its palette, scale settings, zoom and analysis
				// targets are carried over to the new one below.
				LoisImage loisImage = imager.getLoisImage();
				int imageWidth = imager.getImageWidthDisplay();
				int imageHeight = imager.getImageHeightDisplay();
				char[][] rawImage = new char[imageWidth][imageHeight];

				// Number of bytes per pixel; each group of pixBytes bytes is turned into one char
				// by DataUtilities.toChar.
				int pixBytes = imager.getPixBytes();

				int smallImageWidth = imager.getInfoImageWidth();
				int smallImageHeight = imager.getInfoImageHeight();

				try {
					try {

						if (logger.isInfoEnabled()) {
							logger.info(new StringBuilder("==> Constructing the image; bytearray size: ")
							.append(bar.length).append(" - width: ").append(imageWidth)
							.append(" -  height: ").append(imageHeight).toString());
						}

						// we need to flip the image vertically
						for (int j = imageHeight - 1; j >= 0; j--) {
							for (int i = 0; i < imageWidth; i++) {
								byte[] bTmp = new byte[pixBytes];
								// Source row imageHeight-j-1 fills rawImage row j, flipping the
								// image; with width 200, height 100 and 2 bytes per pixel, pixel 3
								// of row j=0 reads from offset 2*(3+99*200) = 39606.
								System.arraycopy(bar, pixBytes * i + pixBytes * (imageHeight - j - 1) * imageWidth, bTmp, 0, pixBytes);
								rawImage[i][j] = DataUtilities.toChar(bTmp);
							}
						}

						// We want to display the image scaled with the latest color map.
						// All of these operations are done on a new LoisImage object.

						RGB[] colorMap = loisImage.getPalette().getRGBs();
						// Scale method, mode and zoom are read from the old image before loisImage
						// is reassigned to the new one.
						ScaleType scaleMethod = loisImage.getScaleMethod();
						int scaleParamsMode = loisImage.getScaleParamsMode();
						float zoomFactor = loisImage.getZoomFactor();

						loisImage = new LoisImage(rawImage, scaleMethod, colorMap);

						loisImage.setScaleParamsMode(scaleParamsMode);
						loisImage.setZoomFactor(zoomFactor);

						// These user limits stay in force for modes not handled below, and in mode
						// 2 when the dialog is cancelled or a value fails to parse.
						float min = loisImage.getUserMin(), max = loisImage.getUserMax();

						switch (scaleParamsMode) {
						case 0: // Z scale
							int[] res;
							// In mode 0 the limits come from ScaleUtilities.zscale, whose first
							// and second elements are used as minimum and maximum.
							res = ScaleUtilities.zscale(loisImage);
							min = res[0];
							max = res[1];
							break;
						case 1: // min-max
							min = loisImage.getHist().getMin();
							max = loisImage.getHist().getMax();
							break;
						case 2: // User specified
							// Mode 2 opens a modal dialog for each arriving image, so the view
							// waits for the user before the image is shown.
							HistogramDialog dia = new HistogramDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), loisImage);

							if (dia.open() == Window.OK) {
								try {
									min = Float.parseFloat(dia.getMinH());
									max = Float.parseFloat(dia.getMaxH());
								} catch (NumberFormatException nfe) {
									logger.error("run()", nfe);
								}
							} else {
								if (logger.isTraceEnabled()) {
									logger.trace("run() - Action cancelled");
								}
							}
							break;
						default:
							if (logger.isTraceEnabled()) {
								logger.trace("run() - Invalid Scale Option.");
							}
							break;
						}

						// The limits must be set before getScaledImage so the display and
						// thumbnail use them.
						loisImage.setScaleParams(min, max);

						ImageData imgData = loisImage.getScaledImage();

						// @TODO - transferring analysis parameters - would this be suitable here?
						if (imager.getLoisImage().getPhotometryTarget() != null) {
							if (imager.getLoisImage().getPhotometryTarget().isRealTime()) {
								loisImage.setPhotometryTarget(imager.getLoisImage().getPhotometryTarget());
								loisImage.setRoi(imager.getLoisImage().getRoi());
								loisImage.setActiveGuider(imager.getLoisImage().isActiveGuider());
							}
						}
						// A focus target is carried over whether or not it is real-time.
						if (imager.getLoisImage().getFocusTarget() != null) {
							loisImage.setFocusTarget(imager.getLoisImage().getFocusTarget());
						}

						// The new image is installed only after its settings have been copied from
						// the old one, since the copies above read imager.getLoisImage().
						imager.setLoisImage(loisImage);
						// The thumbnail is built from the same scaled data as the main image and
						// resized to the info-image dimensions.
						imager.setSourceThumb(imager.resize(new Image( imager.getImageThumbnailCanvas().getDisplay(), imgData), smallImageWidth, smallImageHeight));
						imager.redrawThumbnail();

						// Notifies other views over the internal bus that the displayed image has
						// been replaced.
						Messenger.sendInternalMessage("loisImageChanged", "Lois Image changed)");
					} catch (Exception e1) {
						logger.error("run()", e1);
					}
				} catch (Exception e) {
					logger.error("run()", e);
				}
			} else {
				// This is a TEXT message
				StringBuilder sb = new StringBuilder();
				// Shown in an error dialog on the workbench shell; the view then waits for the
				// next message.
				sb.append("We have received an uxpected TEXT message on the loisImage topic.");
				sb.append(ApplicationConstants.CR).append("The current design does not use a text message for the pre-amble.").append(ApplicationConstants.CR);
				sb.append("The image is now most likely garbled.").append(ApplicationConstants.CR);
				sb.append("Please check the configuration parameters on LOIS.").append(ApplicationConstants.CR);
				MessageDialog.openError(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Bad Message",
						sb.toString());
			}
		}

		/**
		 * Reads NAXIS1, NAXIS2, DATE, FILENAME and BINFACTOR from space-separated key=value pairs;
		 * missing keys keep the defaults 0, 0, "UNKNOWN", "UNKNOWN" and 1.
		 */
		private void parsePreamble(String preamble) {
			int width = 0;
			int height = 0;
			int binFactor = 1;
			String dateCreated = "UNKNOWN";
			String fileName = "UNKNOWN";

			Map<String, String> imageParamMap = HelperUtilities.parseParameterMapBySpace(preamble);

			for (String key : imageParamMap.keySet()) {
				if ("NAXIS1".equals(key)) {
					width = Integer.parseInt(imageParamMap.get(key));
				}
				if ("NAXIS2".equals(key))  {
					height = Integer.parseInt(imageParamMap.get(key));
				}
				if ("DATE".equals(key)) {
					dateCreated = imageParamMap.get(key);
				}
				if ("FILENAME".equals(key)) {
					fileName = imageParamMap.get(key);
				}
				if ("BINFACTOR".equals(key)) {
					binFactor = Integer.parseInt(imageParamMap.get(key));
				}
			}

			StringBuilder sb = new StringBuilder();
			// The banner shows the unbinned size; for example NAXIS1 512, NAXIS2 512 and BINFACTOR
			// 2 give "1024x1024".
			sb.append(width*binFactor).append("x").append(height*binFactor);
			sb.append(" ").append(dateCreated);
			sb.append(" ").append(fileName);

			imager.setInfoTextBanner(sb.toString());
			imager.setLouiBinFactor(binFactor);

			// Dark magenta marks a binned image and dark yellow an unbinned one, so binning stands
			// out in the info bar.
			if (binFactor > 1) {
				louiBinFactorLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));
			} else {
				louiBinFactorLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW));
			}
			louiBinFactorLabel.setText(new StringBuilder("LBF=").append(binFactor).toString());

			// Sets the dimensions of the incoming image; the pixel loop in run uses them through
			// imager.
			imager.setImageDimensions(width, height);
		}
	} // MsgListenerImage

	/**
	 * Parses the analysis results and turns them into info-bar text; when the guider is active it
	 * also sends offsets on joeGuiderDeltas and chart rows on guiderChartInfo.
	 */
	private class MsgListenerAnalysis extends MessageListenerForRCP {

		private final Logger logger = Logger.getLogger(MsgListenerAnalysis.class);

		public void run() {
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			if (logger.isInfoEnabled()) {
				logger.info(LoggerUtilities.generateBrokerReceiveLogMessage(getTopic(msg), msgString));
			}

			String[] analysisInfo = new String[2];

			String pattern = "\\s+";
			// Splits into at most three tokens, so fields[2] holds everything after the second
			// whitespace run.
			String[] fields = (msgString).split(pattern, 3);

			if (msgString.contains("INLPHOT")) {
				// The frame number is the text between the first '(' and the next comma, plus one;
				// "(0, ..." gives frame 1.
				int idx1 = msgString.indexOf('(')+1, idx2 = msgString.indexOf(',', idx1);
				int frameNum = Integer.parseInt(msgString.substring(idx1, idx2).trim()) + 1;
				imager.setGuideFrameNumber(Integer.toString(frameNum));

				// params is the parameters of the photometry, delimited by whitespace

				String[] params = msgString.split(pattern);
				String peak = "???";
				// With twelve tokens the last is taken as the peak; otherwise "???" is shown.
				if (params.length == 12) {
					peak = params[11];
				}

				// Tokens 5 to 8 are passed as x, y, FWHM and magnitude.
				analysisInfo = getAnalysisInfoTextForPhot(params[5], params[6], params[7], params[8], peak);

				if (imager.getLoisImage().isActiveGuider()) {

					// Guide X and Y values get sent here

					if (frameNum == 1) {
						float oldGuideX = imager.getGuideX();
						float oldGuideY = imager.getGuideY();

						imager.setGuideX(Float.parseFloat(params[5]));
						imager.setGuideY(Float.parseFloat(params[6]));

						String preamble = "Using First Frame";
						// After a guided offset the reference from before is restored and the flag
						// cleared, so only the next first frame is affected.
						if (imager.isGuidedOffset()) {
							imager.setGuideX(oldGuideX);
							imager.setGuideY(oldGuideY);
							imager.setGuidedOffset(false);
							preamble =  "Guided Offset - Using stored values";
						}

						if (logger.isInfoEnabled()) {
							logger.info(String.format("%s - old xRef,yRef, new xRef,yRef: %8.2f %8.2f %8.2f %8.2f", 
									preamble, oldGuideX, oldGuideY, 
									imager.getGuideX(), imager.getGuideY()));
						}
					} else {
						// Drops the trailing character of token 3, which the following comment
						// names as a comma.
						String timestamp = params[3].substring(0, params[3].length()-1); //-1 removes the ','

						float x = Float.parseFloat(params[5]);
						float y = Float.parseFloat(params[6]);

						// Offsets are measured from the stored reference; x 101.5 against a
						// reference of 100.0 gives deltaX 1.50.
						float deltaX = x - imager.getGuideX();
						float deltaY = y - imager.getGuideY();

						String tmpMessage = String.format("%10.2f %10.2f %15s", deltaX, deltaY, timestamp);

						Messenger.sendDistributedMessage("joeGuiderDeltas", tmpMessage, false);

						if (logger.isInfoEnabled()) {
							logger.info(String.format("xRef,yRef,xc,yc,deltaX,deltaY,time: %8.2f %8.2f %8.2f %8.2f %8.2f %8.2f %15s", 
									imager.getGuideX(),imager.getGuideY(), x ,y, deltaX, deltaY, timestamp));
							logger.info(LoggerUtilities.generateBrokerSendLogMessage("joeGuiderDeltas", tmpMessage));
						}
					}

					// Only the chart copy of the FWHM is multiplied by plateScale; the info-bar
					// text keeps the raw value.
					double fwhm = Double.parseDouble(params[7]) * plateScale;

					// Message to the Guider Charting View
					String tmpMessage = String.format("%10d %10s %10s %10.2f %10s %10s %10s", 
							frameNum, params[5], params[6], fwhm, params[8], params[10], peak);

					Messenger.sendDistributedMessage("guiderChartInfo", tmpMessage, false);
					if (logger.isInfoEnabled()) {
						logger.info(LoggerUtilities.generateBrokerSendLogMessage("guiderChartInfo", tmpMessage));
					}
				}
			} else {
				// Text containing "Usage" takes the box-statistics branch; all other text is
				// parsed as live photometry.
				int ind = (fields[2]).indexOf("Usage");
				if (ind != -1) {

					// BOXSTATS (or BOXCEN): Live

					String ptn = "[\\s\\[\\]=]+";
					String[] params;

					// Takes the text between the first '=' and "Usage" and splits on whitespace,
					// brackets and '='; tokens 1, 2 and 3 give position and peak, token 0 the mean
					// and token 7 the standard deviation.
					params = (fields[2]).substring((fields[2]).indexOf("=")+1, ind).split(ptn);
					analysisInfo = getAnalysisInfoTextForBox(params[1],params[2],params[3],params[0],params[7]);

				} else {

					// PHOT: Live

					String[] params = fields[2].substring((fields[2]).indexOf(":")+1).split(pattern);

					String peak = "???";
					// With seven tokens the last is taken as the peak; otherwise "???" is shown.
					if (params.length == 7) {
						peak = params[6];
					}

					analysisInfo = getAnalysisInfoTextForPhot(params[0],params[1],params[2],params[3],peak);

					if (imager.getLoisImage().getPhotometryTarget() != null) {
						// Runs once for a target that is not yet real-time; setting it real-time
						// below keeps later PHOT results from repeating these steps.
						if (!imager.getLoisImage().getPhotometryTarget().isRealTime()) {
							// Needed since no INLPHOT message comes back.
							imager.setGuideX( Float.parseFloat(params[0]));
							imager.setGuideY(  Float.parseFloat(params[1]));

							PhotometryTarget pt = imager.getLoisImage().getPhotometryTarget();

							pt.setX(Math.round( imager.getGuideX()));
							// The image y is converted with height minus y, so the target is
							// stored in the flipped row order used on the canvas.
							pt.setY(Math.round(imager.getLoisImage().getHeight() -  imager.getGuideY()));
							pt.setRealTime(true);

							int size = pt.getAnalysisParams().getSize();

							// A square region centred on the target; x 120, y 80 and size 20 give
							// the rectangle (110, 70, 20, 20), with size/2 rounded down for odd
							// sizes.
							Rectangle roi = new Rectangle(pt.getX()-size/2, pt.getY()-size/2, size, size);
							imager.getLoisImage().setRoi(roi);

							imager.getImageCanvas().definePhotometryTarget(pt);
							String message = imager.getLoisImage().getPhotometryTarget().commandString();
							// Sends the target's command string so live photometry keeps running,
							// then signals internally that guiding can be enabled.
							Messenger.sendDistributedMessage("loisCommand", message, true);
							if (logger.isInfoEnabled()) {
								logger.info(LoggerUtilities.generateBrokerSendLogMessage("loisCommand", message));
							}
							Messenger.sendInternalMessage("loisGuideEnable", "guideEnabled");
							if (logger.isInfoEnabled()) {
								logger.info(LoggerUtilities.generateBrokerSendLogMessage("loisGuideEnable", "guideEnabled"));
							}
						}
					}

				} 
			}

			// Set info bar
			imager.setAnalysisResult(analysisInfo); // String[0] and [1]
		}

		// PHOT

		private String[] getAnalysisInfoTextForPhot(String xc, String yc, String fwhm, String mag, String peak) {
			// Element 0 is the short form with bare values; element 1 labels each value (POS,
			// FWHM, MAG, PEAK).
			String[] result = new String[2];
			StringBuilder sb = new StringBuilder();

			sb.append(xc).append(",");
			sb.append(yc).append("  -  ");
			sb.append(fwhm).append("  -  ");
			sb.append(mag).append("  -  ");
			sb.append(peak);
			result[0] = sb.toString();

			sb = new StringBuilder();
			sb.append("POS=");
			sb.append(xc).append(",");
			sb.append(yc).append("  -  ");

			sb.append("FWHM=").append(fwhm).append("  -  ");
			sb.append("MAG=").append(mag).append("  -  ");
			sb.append("PEAK=").append(peak);
			result[1] = sb.toString();

			return result;
		}

		// BOXSTAT

		private String[] getAnalysisInfoTextForBox(String xc, String yc, String peak, String background, String stdev) {
			// Same layout as the photometry text, but the third and fourth values are labelled
			// PEAK and MEAN and the last STDEV.
			String[] result = new String[2];
			StringBuilder sb = new StringBuilder();

			sb.append(xc).append(",");
			sb.append(yc).append("  -  ");
			sb.append(peak).append("  -  ");
			sb.append(background).append("  -  ");
			sb.append(stdev);
			result[0] = sb.toString();

			sb = new StringBuilder();
			sb.append("POS=");
			sb.append(xc).append(",");
			sb.append(yc).append("  -  ");
			sb.append("PEAK=").append(peak).append("  -  ");
			sb.append("MEAN=").append(background).append("  -  ");
			sb.append("STDEV=").append(stdev);
			result[1] = sb.toString();

			return result;
		}
	} // MsgListenerAnalysis

	/**
	 * Handles cursor positions sent over the internal bus: it refreshes the pixel-info labels and
	 * the zoomed detail around the cursor.
	 */
	private class MsgListenerImageCoord extends MessageListenerForRCP {

		/** This will process the information in the internal event.
		 * That is, that information which is sent from the GUI bus 
		 * instead of over the JMS.
		 * 
		 */
		@Override
		public void run() {

			Message msg = message.removeFirst();
			LoisImage loisImage = imager.getLoisImage();

			String pattern = "[\\s,]+";
			// Token 0 is skipped; tokens 1 and 2 are read as the canvas x and y.
			String[] fields = (getMessageString(msg)).split(pattern);

			Point pt = new Point(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));

			// This is where the mouse/cursor is positioned on the canvas 
			imagePixelInfo = ImageUtilities.getImagePixelInfo(imager, pt);
			// imagePixelInfo is replaced first, so the labels show the pixel under the cursor.
			updateLabels();

			// display detail -- 
			// a zoomed copy of the area around the cursor is shown in the detail canvas.

			int xOffset = 8, yOffset = 8;

			// The detail is redrawn only while the pixel lies within 8 pixels of the scaled image,
			// so x must satisfy -8 < x <= width+8; outside that, the last detail stays on screen.
			if (imagePixelInfo.getX() > -xOffset && imagePixelInfo.getX() <= loisImage.getScaledImage().width + xOffset) { 
				if (imagePixelInfo.getY() > -yOffset && imagePixelInfo.getY() <= loisImage.getScaledImage().height + yOffset) {

					ImageData imgData = loisImage.getScaledImage();
					imager.setSourceDetail(imager.zoom(new Image( imager.getImageDetailCanvas().getDisplay(), imgData), imagePixelInfo.getX(), imagePixelInfo.getY()));
					imager.redrawDetail();
				}
			}
		}
	} // MsgListenerImageCoord

	/**
	 * Routes replies to the queries sent by queryJOE onto the matching display fields, using the
	 * correlation id to tell them apart.
	 */
	private class MsgListenerJoeReply extends MessageListenerForRCP {

		private final Logger logger = Logger.getLogger(MsgListenerJoeReply.class);

		/* Here are the query topics you may send to JOE

			gimb tcsGimbalLocks
			gimb tcsImageParallacticAngle
			gimb tcsInstrumentAlignmentAngle
			gimb tcsRotatorInstrumentPositionAngle
			gimb tcsRotatorPositionAngle
			site observatoryAirPressure
			site observatoryAirTemperature
			site observatoryAzimuthRate
			site observatoryBeamAirMass
			site observatoryBeamAltitude
			site observatoryBeamAzimuth
			site observatoryDewpoint
			site observatoryRelativeHumidity
			site observatoryUTC
			gimb tcsObjectAzimuth
			gimb tcsObjectAltitude

		 */

		public void run() {
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);

			if (logger.isDebugEnabled()) {
				try {
					logger.debug(new StringBuilder("run() - ").append(msgString).append("-")
							.append(msg.getJMSCorrelationID()).toString());
				} catch (JMSException e) {
					logger.error("run()", e);
				}
			}

			// Replies are used only in the gwaves and lmi products; other products log and ignore
			// them.
			if ( productId.contains("gwaves") || productId.contains("lmi")) {
				try {
					// Only the text before the first '=' is used as the displayed value.
					String[] params = msgString.trim().split("=");

					if (msg.getJMSCorrelationID().equals(parallacticAngleQueryID)) {
						imager.paText.setText(params[0]);

					} else if (msg.getJMSCorrelationID().equals(iaaQueryID)) {
						imager.iaaText.setText(params[0]);

					} else if (msg.getJMSCorrelationID().equals(rotatorPositionAngleQueryID)) {
						imager.rotPAText.setText(params[0]);

					} else if (msg.getJMSCorrelationID().equals(rotatorInstrumentPositionAngleQueryID)) {
						imager.rotIPAText.setText(params[0]);

					} else if (msg.getJMSCorrelationID().equals(guideModeQueryID)) {
						// Guiding is marked on only for the exact text "ClosedLoop"; any other
						// mode turns it off.
						if ("ClosedLoop".equals(params[0])) {
							imager.guideOn = true;
						} else {
							imager.guideOn = false;
						}
					}
				} catch (JMSException e) {
					logger.error("run()", e);
				}
			}
		}
	} // MsgListenerJoeReply

	/**
	 * Shows HIPO housekeeping values, one name=value pair per message, in the matching imager
	 * labels.
	 */
	private class MsgListenerHipoInfo extends MessageListenerForRCP {

		private final Logger logger = Logger.getLogger(MsgListenerHipoInfo.class);

		// ccdPrimaryTemp=-40.15389784875126 degC
		// ccdSecondaryTemp=21.909974888912288 degC
		// filterPosition=1
		// focusPosition=8.767465582152209 mm
		// rrLedValue=0.0 V
		// shLedValue=0.0 V
		// oneHzLedValue=4.995726590773028 V

		public void run() {
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);

			if (logger.isInfoEnabled()) {
				logger.info(new StringBuilder("run() - ").append(msgString).toString());
			}

			// Only the hipo product has these labels; other products log the message and do
			// nothing.
			if (productId.contains("hipo")) {
				// Token 1 is the text after the first '=', unit included, as in the examples
				// above.
				String[] params = msgString.trim().split("=");

				if (params[0].equals("ccdPrimaryTemp")) {
					imager.ccdTempLabel.setText(params[1]); // Extract the value after the equal sign
				} else if (params[0].equals("ccdSecondaryTemp")) {
					imager.secondaryTempLabel.setText(params[1]);
				} else if (params[0].equals("filterPosition")) {
					imager.filterPositionsLabel.setText(params[1]);
				} else if (params[0].equals("focusPosition")) {
					imager.focusPositionsLabel.setText(params[1]);
				} else if (params[0].equals("rrLedValue")) {
					imager.rrLedLabel.setText(params[1]);
				} else if (params[0].equals("shLedValue")) {
					imager.shLedLabel.setText(params[1]);
				} else if (params[0].equals("oneHzLedValue"))  {
					imager.oneHzLedLabel.setText(params[1]);
				}
			}
		}
	} // MsgListenerHipoInfo

	/**
	 * Shows the focus-fit dialog for each FOCUS_PARAMS message and sends the chosen focus value on
	 * the AOS focus-offset topic.
	 */
	private class MsgListenerLmiInfo extends MessageListenerForRCP {

		private final Logger logger = Logger.getLogger(MsgListenerLmiInfo.class);

		// Info level 9
		// Level_9:FOCUS_PARAMS=-0.85, 21753.63|0.87, 21778.56|5.6, 21081.33|3.99, 21293.03|3.24, 21758.73|1002.37, 21868.97
		// Info level 2
		// Level_2:Focus set to a defocus of 1902um(26800um)

		public void run() {

			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);

			if (logger.isInfoEnabled()) {
				logger.info(new StringBuilder("run() - ").append(msgString).toString());
			}

			if (productId.contains("lmi")) {
				if (msgString.contains("Level_9:FOCUS_PARAMS")) {

					// Everything after the first '=' is the pipe-separated list of focus and
					// fitted-value pairs.
					String line = msgString.substring(msgString.indexOf('=')+1);

					// focus value, fitted data value

					Map<Double, Double> params = parseParameterMapByPipe(line);         

					FocusFittingDialog dia = new FocusFittingDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), params);

					// The base focus, scaled by 0.000001, is the value sent if the dialog is
					// cancelled.
					double focusPosition = imager.getLoisImage().getDefaultFocusParams().getFocusBase() * 0.000001;

					if (dia.open() == Window.OK) {
						if (logger.isDebugEnabled())  {
							logger.debug("run() - run() - Action OKed. Sending the fitted focus value to AOS,");
						}
						// Returning the value of the fitted focus to AOS
						focusPosition = dia.getFocusPosition() * 0.000001;
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("run() - run() - Action cancelled. Sending base focus value to AOS.");
						}
						// Returning the value of the base focus to AOS
					}

					// A value is sent whether the user accepts or cancels the dialog; only which
					// value differs.
					Messenger.sendDistributedMessage("AOS.AOSSubDataSV.AbsoluteFocusOffset", Double.toString(focusPosition), false);
					if (logger.isInfoEnabled()) {
						logger.info(LoggerUtilities.generateBrokerSendLogMessage("AOS.AOSSubDataSV.AbsoluteFocusOffset", Double.toString(focusPosition)));
					}
				}
			}
		}
	} // MsgListenerLmiInfo

	/**
	 * In the gdr product, stores the total frame count and turns guiding off when the frame number
	 * is -1.
	 */
	private class MsgListenerGuiderInfo extends MessageListenerForRCP {

	private final Logger logger = Logger.getLogger(MsgListenerGuiderInfo.class);

		// guideTotalFrames=5
		// guideFrameNumber=1

		public void run() {
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);

			if (logger.isInfoEnabled()) {
				logger.info(new StringBuilder("run() - ").append(msgString).toString());
			}

			if (productId.contains("gdr")) {
				String[] params = msgString.trim().split("=");
				if (params[0].equals("guideTotalFrames")) {
					imager.setGuideTotalFrames(params[1]);
				} else if (params[0].equals("guideFrameNumber")) {
					int frameNum = Integer.parseInt(params[1]);
					// Only -1 is acted on; it clears the guide flag and redraws the canvas so the
					// guiding display changes right away.
					if (frameNum == -1) {
						imager.guideOn = false;
						imager.getImageCanvas().redraw();
					}
				}
			}
		}
	} // MsgListenerGuiderInfo

	/**
	 * Stores the parsed filter values in the two slots of imager.currentLMIFilterPosition.
	 */
	private class MsgListenerAutomationLogInfo extends MessageListenerForRCP {
		
		// The filter wheel names
		// Level_4:LMI_CURRENT_FILTER_01=I Short Pass (720nm)
		// Level_4:LMI_CURRENT_FILTER_02=Z Long Pass (720nm)
		// Level_4:LMI_CURRENT_FILTER_03=V (551 nm)
		// Level_4:LMI_CURRENT_FILTER_04=Open (SDSS g,r,Clear)
		// Level_4:LMI_CURRENT_FILTER_05=Open (Open for L_Slit)
		// Level_4:LMI_CURRENT_FILTER_06=Open BL (Open Blocked)
		
		public void run() {
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);

			if (ImageView.logger.isInfoEnabled()) {
				ImageView.logger.info(LoggerUtilities.generateBrokerReceiveLogMessage(getTopic(msg), msgString));
			}

			// The name is the text before the first '=' and the value the text after it, both
			// trimmed.
			String name = msgString.trim().split("=")[0].trim();
			String value = msgString.trim().split("=")[1].trim();

			if (name.contains("LMI_CURRENT_FILTER")) {
				// A name ending in '0' writes slot 0; any other ending writes slot 1.
				if (name.charAt(name.length()-1) == '0') {
					imager.currentLMIFilterPosition[0] = Integer.parseInt(value);
				} else {
					imager.currentLMIFilterPosition[1] = Integer.parseInt(value);
				}
			}
		}
			

	} // MsgListenerAutomationLogInfo
	
	/**
	 * Marks a guided offset, which MsgListenerAnalysis uses on the next first frame to keep the
	 * stored reference.
	 */
	private class MsgListenerGuiderActions extends MessageListenerForRCP {

		private final Logger logger = Logger.getLogger(MsgListenerGuiderActions.class);

		public void run() {
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);

			if (logger.isInfoEnabled()) {
				logger.info(new StringBuilder("run() - ").append(msgString).toString());
			}

			// Only the exact text "guidedOffsetEnabled" sets the flag; nothing here clears it.
			if ("guidedOffsetEnabled".equals(msgString)) {
				imager.setGuidedOffset(true);
			}
		}
	} // MsgListenerGuiderActions

	/**
	 * Takes binning from "single start" commands and the subframe rectangle from "subframe sub"
	 * commands seen on the loisCommand topic.
	 */
	private class MsgListenerLoisCommand extends MessageListenerForRCP {

		public void run() {
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);

			// single start timeout=0, device=DCAM2, cmdqueue=0, sub=0, size=Full

			if (msgString.startsWith("single start") && msgString.contains("{sub=0}")) {
				// The arguments are turned into a Tcl list of name/default-value
				// pairs so that Tcl can parse them for us.

				Interp interp = new Interp();
				try {
					// Drops the 13-character "single start " prefix and rewrites braced pairs as a
					// Tcl list; "{sub=0} {cbin=2}" becomes "{sub 0}_{cbin 2}" and then "{sub 0}
					// {cbin 2}".
					String argList = msgString.substring(13).replace(' ', '_').replace('=', ' ').replace("}_{", "} {");

					TclObject[] lst = TclList.getElements(interp, TclString.newInstance(argList));
					Map<String, String> parameterMap = new HashMap<String, String>();

					for (int i=0; i<lst.length; i++) {
						TclObject[] spec = TclList.getElements(interp, lst[i]);
						// Each element must hold a name and at most one value; a lone name maps to
						// the empty string, and any other shape aborts the parse with a
						// TclException.
						if (spec.length == 0 || spec.length > 2) {
							throw new TclException(interp, new StringBuilder("bad argument specifier \"")
							.append(lst[i].toString()).append("\"").toString());
						}
						parameterMap.put(spec[0].toString(), spec.length == 2 ? spec[1].toString() : "");
					}  

					// The bin factor is only taken when column and row binning are equal.
					if (parameterMap.get("cbin") != null && parameterMap.get("rbin") != null) {
						int cbin = Integer.parseInt(parameterMap.get("cbin"));
						int rbin = Integer.parseInt(parameterMap.get("rbin"));
						if (cbin == rbin) {
							imager.getLoisImage().setCurrentBinFactor(rbin);
						}
					}
				} catch (TclException ex) {
					// The completion code only selects the log message; the command is otherwise
					// ignored.
					int code = ex.getCompletionCode();
					switch (code) {
					case TCL.ERROR :
						ImageView.logger.error(new StringBuilder("run() - ").append(interp.getResult().toString()).toString(), ex);
						break;
					case TCL.BREAK :
						ImageView.logger.error("run() - invoked \"break\" outside of a loop", ex);
						break;
					case TCL.CONTINUE :
						ImageView.logger.error("run() - invoked \"continue\" outside of a loop", ex);
						break;
					default :
						ImageView.logger.error(new StringBuilder("run() - command returned bad error code: ").append(code).toString(), ex);
						break;
					}
				} finally {
					// Runs on success and on failure, so the interpreter made for each message is
					// always disposed.
					interp.dispose();
				}
			} else if (msgString.startsWith("subframe sub")) {
				
				// Parsed as space-separated key=value pairs; xpix, ypix, xsize and ysize give the
				// rectangle's corner and size.
				Map<String, String> parameterMap = HelperUtilities.parseParameterMapBySpace(msgString);
	
				int x = Integer.parseInt(parameterMap.get("xpix"));
				int y = Integer.parseInt(parameterMap.get("ypix"));
				int width = Integer.parseInt(parameterMap.get("xsize"));
				int height = Integer.parseInt(parameterMap.get("ysize"));
				Rectangle r = new Rectangle(x, y, width, height);
				
				imager.getLoisImage().setDefinedSubframe(r);
			} 
		}
	} // MsgListenerLoisCommand

	/**
	 * Turns "f1, v1|f2, v2|..." into an insertion-ordered map from focus value to fitted value; a
	 * repeated focus value keeps its first place but takes the later fitted value.
	 */
	private Map<Double, Double> parseParameterMapByPipe(String parameterList) {
		if (logger.isTraceEnabled()) {
			logger.trace(new StringBuilder("parseParameterMapByPipe(String parameterList=").append(parameterList).append(") - start").toString());
		}

		String[] params = parameterList.split("\\|");
		Map<Double, Double> map = new LinkedHashMap<Double, Double>();

		for (String param : params) {
			String name = param.split(",")[0];
			// The value keeps its leading space, as in " 21753.63"; Double.parseDouble trims
			// surrounding whitespace, so it still parses.
			String value = param.split(",")[1];
			map.put(Double.parseDouble(name), Double.parseDouble(value));
		}

		if (logger.isTraceEnabled()) {
			logger.trace(new StringBuilder("parseParameterMapByPipe(String) - end - return value=").append(map).toString());
		}

		return map;
	}
}
