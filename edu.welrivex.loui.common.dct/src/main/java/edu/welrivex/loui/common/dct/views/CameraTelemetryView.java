/*
 * Shows the camera's CCD status from the last exposure as label/value rows. createPartControl
 * subscribes a listener to the internal "loisCameraReport" topic, builds an ordered map from
 * CameraStructure field names to labels, and renders one row per entry through reflection, showing
 * "---" for nulls. Each message is parsed from XML into a new CameraStructure. When its exposure
 * time is not blank, an exposure summary is forwarded on "loisCameraReportProgressBar", and then
 * the rows are rebuilt. The camera and cameraFieldLabelMap fields are shared by the setup code and
 * the listener.
 */
package edu.welrivex.loui.common.dct.views;

import edu.welrivex.lig.common.model.CameraStructure;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CameraTelemetryView extends ViewPart {
	
	private static final Logger logger = Logger.getLogger(CameraTelemetryView.class);

	public static final String ID = "edu.welrivex.loui.common.views.CameraTelemetry";
	
	private Composite cMain;
	private ScrolledComposite sc;
	private Composite cCamera;
	private CameraStructure camera;
	/**
	 * Keys are CameraStructure field names and values are label specs; insertion order fixes row
	 * order, and a spec may end in pipe-separated options that DisplayUtilities.displayRow
	 * receives unchanged.
	 */
	private Map<String, String> cameraFieldLabelMap;
	
	public CameraTelemetryView() {
		final StringBuilder sb = new StringBuilder();
		// The tooltip spans two lines, split by the platform line separator.
		sb.append("Most Recent Available CCD Status for the camera.").append(System.getProperty("line.separator"));
		sb.append("NOTE: only at time of last exposure");
		setTitleToolTip(sb.toString());
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {

		if (logger.isTraceEnabled()) {
    		logger.trace("createPartControl(Composite) - start");
    	}
		
		MsgListenerCamera msgListenerCamera = new MsgListenerCamera();
		
		// Registered under this class's name, the same key dispose uses to remove it.
		Messenger.addInternalMessageListener(
				"loisCameraReport", 
				msgListenerCamera, 
				this.getClass().getName());
		
		// An empty CameraStructure supplies the field names and the initial values shown before
		// any report arrives.
		camera = new CameraStructure();
		cameraFieldLabelMap = getCameraFieldLabels(camera);
				
		cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1)	   		
		);
		cMain.setLayout(new GridLayout(1, false));
				
		sc = new ScrolledComposite(cMain, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1)	   		
		);
		sc.setLayout(new GridLayout());
		 
		cCamera = new Composite(sc, SWT.NONE);
		sc.setContent(cCamera);
		cCamera.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		// Four columns sized to their content, with no vertical gap between rows.
		GridLayout singleTextLayoutCamera = new GridLayout(4, false);
		singleTextLayoutCamera.verticalSpacing = 0;
		cCamera.setLayout(singleTextLayoutCamera);
			 
		for (Iterator<Map.Entry<String, String>> it = cameraFieldLabelMap.entrySet().iterator(); it.hasNext(); ) {
		    Map.Entry<String, String> entry = it.next();
		    
		    try {
		    	// Only fields declared on CameraStructure itself are found; setAccessible allows
		    	// private fields to be read.
		    	Field field = camera.getClass().getDeclaredField(entry.getKey());
				field.setAccessible(true);
				
				// A null value still gets a row, with "---" as its text.
				if (field.get(camera) == null) {
					DisplayUtilities.displayRow(cCamera, entry.getValue(), "---");
				} else {
					DisplayUtilities.displayRow(cCamera, entry.getValue(), field.get(camera).toString());
				}
		    } catch (NoSuchFieldException e) {
				logger.error("createPartControl(Composite)", e);
			} catch (IllegalAccessException e) {
				logger.error("createPartControl(Composite)", e);
			} catch (Exception e) {
				logger.error("createPartControl(Composite)", e);
			}
		}
		
		// The scroll minimum is the content's natural size, so scrollbars appear when the rows do
		// not fit.
		sc.setMinSize(cCamera.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		if (logger.isTraceEnabled()) {
    		logger.trace("createPartControl(Composite) - end");
    	}
	}
	
	/**
	 * Parses each camera report, optionally forwards exposure progress, then redraws every row.
	 */
	public class MsgListenerCamera extends MessageListenerForRCP {
		private final Logger logger = Logger.getLogger(MsgListenerCamera.class);
		
		public void run() {
			
			if (logger.isTraceEnabled()) {
	    		logger.trace("run() - start");
	    	}

			// Takes the oldest entry from the inherited message queue.
			Message msg = message.removeFirst();
			
			try {
				Serializer serializer = new Persister();
				// camera is replaced only if parsing succeeds; otherwise the outer catch logs the
				// error and the old rows remain.
				camera = serializer.read(CameraStructure.class, getMessageString(msg));
				
				// For example, an expTime of " 1000 " with expNumber 3 and numExp 10 sends
				// "EXPOSURE TIME=1000 NUMBER=3 TOTAL=10". This is sent before the rows are
				// rebuilt, so a rendering error cannot block it.
				if (camera.getExpTime() != null && camera.getExpTime().trim().length() > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("EXPOSURE");
					sb.append(" TIME=").append(camera.getExpTime().trim());
					sb.append(" NUMBER=").append(camera.getExpNumber());
					sb.append(" TOTAL=").append(camera.getNumExp());
					
					Messenger.sendInternalMessage("loisCameraReportProgressBar", sb.toString());
				}
									
				// Old rows must go first, or the rebuilt rows would be appended after them.
				Control[] children = cCamera.getChildren();
				for (Control c: children) {
					c.dispose();
				}

				for (Iterator<Map.Entry<String, String>> it = cameraFieldLabelMap.entrySet().iterator(); it.hasNext(); ) {
				    Map.Entry<String, String> entry = it.next();
				    
				    try {
				    	Field field = camera.getClass().getDeclaredField(entry.getKey());
						field.setAccessible(true);
						
						if (field.get(camera) == null) {
							DisplayUtilities.displayRow(cCamera, entry.getValue(), "---");
						} else {
							DisplayUtilities.displayRow(cCamera, entry.getValue(), field.get(camera).toString());
						}
				    } catch (NoSuchFieldException e) {
						logger.error("run()", e);
					} catch (IllegalAccessException e) {
						logger.error("run()", e);
					} catch (Exception e) {
						logger.error("run()", e);
					}
				}
								
				// Lays out the newly created rows before their combined size is measured for the
				// scroll minimum.
				cCamera.update();
				cCamera.layout();
				
				sc.update();
				sc.setMinSize(cCamera.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			
			} catch (Exception e) {
				// A failure during the rebuild leaves whatever rows existed when it happened.
				logger.error("run()", e);
			}
			
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
	}

	public void setFocus() {
	}
	
	@Override
	public void dispose() {
		
		// Matches the subscription made in createPartControl: same topic and class-name key.
		Messenger.removeInternalMessageListener(
				"loisCameraReport",
				this.getClass().getName());
		
		super.dispose();
	}
	
	/**
	 * Every declared field is seeded with a null label in getDeclaredFields order, which is
	 * unspecified. The puts below only change values, so rows keep reflection order, not the order
	 * written here. Fields not relabelled below are rendered with a null label. Any key below that
	 * is not a declared field is appended last and is logged and skipped when rows are drawn.
	 */
	private Map<String, String> getCameraFieldLabels(CameraStructure camera) {
		
		if (logger.isTraceEnabled()) {
    		logger.trace("getCameraFieldLabels(CameraStructure) - start");
    	}
	
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		Field[] fields = camera.getClass().getDeclaredFields();
		for (Field f: fields) {
			map.put(f.getName(), null);
		}
		
		map.put("title", "Title|label-weight=SWT.BOLD|text-weight=SWT.BOLD|label-size=1.2|text-size=1.2");
		map.put("utDate", "UT Date|label-weight=SWT.BOLD|text-weight=SWT.BOLD|label-size=1.2|text-size=1.2");
		
		map.put("comment1", "FITS Comment 1|span=3");
		map.put("comment2", "FITS Comment 2|span=3");
		
		map.put("startTime", "Start Time");
		map.put("endTime", "End Time");
		map.put("mode", "Mode");
		map.put("frame", "Frame Type");
		map.put("expTime", "Exposure Time (ms)");
		map.put("interval", "Interval between Image Starts (ms)");
		map.put("numExp", "Number of Exposures");
		map.put("rowBin", "Number of Rows per Bin");
		map.put("colBin", "Number of Columns per Bin");
		map.put("oscans", "Overscans");
		map.put("amplifier", "Amplifier");
		map.put("curSub", "Number of Current Subframes");
		
		// These entries use the raw field name as their label.
		map.put("sublist", "sublist");
		map.put("subno", "subno");
		map.put("x1", "x1");
		map.put("xsize", "xsize");
		map.put("y1", "y1");
		map.put("ysize", "ysize");
	
		map.put("defRow", "Number of Rows in Array");
		map.put("defCol", "Number of Columns in Array");
		map.put("pscans", "Pre-Scan Columns");
		
		map.put("gain", "Gain Mode");
		map.put("speed", "Speed Mode");
		// The escape is the Greek letter mu, so the label reads "μs per pixel readout".
		map.put("pixTime", "\u03bcs per pixel readout");
		
		map.put("row", "Number of Rows");
		map.put("col", "Number of Columns");
		
		map.put("camtemp", "Detector Temperature");
		map.put("coldhead", "Cold Tip Temperature");
		map.put("settemp", "Temperature Set Point");
		
		map.put("pixSize", "Size of Pixel (microns)");
		map.put("pixScale", "Arcseconds per Pixel");
		
		if (logger.isTraceEnabled()) {
    		logger.trace("getCameraFieldLabels(CameraStructure) - end");
    	}
		
		return map;
	}
}
