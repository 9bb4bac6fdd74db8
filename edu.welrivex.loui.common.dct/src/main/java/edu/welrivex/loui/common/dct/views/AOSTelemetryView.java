/*
 * Shows the latest AOS telemetry as a grid of label/value rows. createPartControl subscribes a
 * listener to the distributed "AOS.AOSPubDataSV.AOSDataPacket" destination, builds an ordered map
 * from AOSTelemetry field names to row labels, and renders one row per entry by reading each field
 * through reflection. Each incoming message is parsed from XML into an AOSDataPacket and wrapped
 * in a new AOSTelemetry, and the rows are then disposed and rebuilt from the same map. The aos and
 * fieldLabelMap fields are shared between createPartControl and the listener. dispose unsubscribes
 * with the same destination and class-name key.
 */
package edu.welrivex.loui.common.dct.views;

import WFSDataDefinitions.WFSPubData.AOSDataPacket;

import edu.welrivex.lig.common.dct.model.AOSTelemetry;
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

public class AOSTelemetryView extends ViewPart {
	
	private static final Logger logger = Logger.getLogger(AOSTelemetryView.class);

	public static final String ID = "edu.welrivex.loui.common.views.AOSTelemetry";
	
	private Composite cMain;
	private ScrolledComposite sc;
	private Composite cAos;
	private AOSTelemetry aos;
	/**
	 * Keys are AOSTelemetry field names and values are row label specs; insertion order fixes row
	 * order, and a spec may carry pipe-separated options such as span=3 that are handed to
	 * DisplayUtilities.displayRow unchanged.
	 */
	private Map<String, String> fieldLabelMap;
	
	public AOSTelemetryView() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Most Recent Available AOS Information.");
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
		
		// The registration key is this class's name with the same flag, which is what dispose
		// passes to remove the listener.
		Messenger.addDistributedMessageListener(
				"AOS.AOSPubDataSV.AOSDataPacket",
				new MsgListenerAOS(), 
				this.getClass().getName(), false);
		
		// A freshly constructed AOSTelemetry serves as both the source of field names and the
		// initial data, so the first render shows whatever its constructor leaves, with null
		// fields shown as "---".
		aos = new AOSTelemetry();
		fieldLabelMap = getFieldLabels(aos);
				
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
		 
		cAos = new Composite(sc, SWT.NONE);
		sc.setContent(cAos);
		cAos.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		// Four equal-width columns with no vertical gap between rows.
		GridLayout singleTextLayout = new GridLayout(4, true);
		singleTextLayout.verticalSpacing = 0;
		cAos.setLayout(singleTextLayout);
			 
		for (Iterator<Map.Entry<String, String>> it = fieldLabelMap.entrySet().iterator(); it.hasNext(); ) {
		    Map.Entry<String, String> entry = it.next();
		    
		    try {
		    	// getDeclaredField finds only fields declared directly on AOSTelemetry, the same
		    	// set getFieldLabels collected; setAccessible lets private fields be read.
		    	Field field = aos.getClass().getDeclaredField(entry.getKey());
				field.setAccessible(true);
				
				// A null value still yields a row, with "---" in place of the value.
				if (field.get(aos) == null) {
					DisplayUtilities.displayRow(cAos, entry.getValue(), "---");
				} else {
					DisplayUtilities.displayRow(cAos, entry.getValue(), field.get(aos).toString());
				}
		    } catch (NoSuchFieldException e) {
				logger.error("createPartControl(Composite)", e);
			} catch (IllegalAccessException e) {
				logger.error("createPartControl(Composite)", e);
			} catch (Exception e) {
				logger.error("createPartControl(Composite)", e);
			}
		}
		
		// The scroll minimum is the content's natural size, so scrollbars appear when the view is
		// smaller than the rows.
		sc.setMinSize(cAos.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		if (logger.isTraceEnabled()) {
    		logger.trace("createPartControl(Composite) - end");
    	}
	}
	
	/**
	 * Handles each AOS message by replacing aos and rebuilding every row from fieldLabelMap.
	 */
	private class MsgListenerAOS extends MessageListenerForRCP {
		private final Logger logger = Logger.getLogger(MsgListenerAOS.class);
		
		public void run() {
			
			if (logger.isTraceEnabled()) {
	    		logger.trace("run() - start");
	    	}
			
			// Takes the oldest entry from the inherited message queue.
			Message msg = message.removeFirst();
			
			try {
				Serializer serializer = new Persister();
				// If XML parsing fails, control jumps to the outer catch before aos is replaced,
				// so the old rows stay on screen.
				AOSDataPacket aosData = serializer.read(AOSDataPacket.class, getMessageString(msg));
				
				aos = new AOSTelemetry(aosData);
				
				// Old rows are disposed first; without this the new rows would be added after the
				// existing ones.
				Control[] children = cAos.getChildren();
				for (Control c: children) {
					c.dispose();
				}
								
				for (Iterator<Map.Entry<String, String>> it = fieldLabelMap.entrySet().iterator(); it.hasNext(); ) {
				    Map.Entry<String, String> entry = it.next();
				    
				    try {
				    	Field field = aos.getClass().getDeclaredField(entry.getKey());
						field.setAccessible(true);
						
						if (field.get(aos) == null) {
							DisplayUtilities.displayRow(cAos, entry.getValue(), "---");
						} else {
							DisplayUtilities.displayRow(cAos, entry.getValue(), field.get(aos).toString());
						}
				    } catch (NoSuchFieldException e) {
						logger.error("run()", e);
					} catch (IllegalAccessException e) {
						logger.error("run()", e);
					} catch (Exception e) {
						logger.error("run()", e);
					}
				}
								
				// The minimum size follows the rebuilt rows so the scrollbars track the content.
				cAos.update();
				cAos.layout();
				
				sc.update();
				sc.setMinSize(cAos.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			
			} catch (Exception e) {
				// A failure during the rebuild leaves whatever rows were created or not yet
				// disposed at that point.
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
		
		// Uses the same destination, key and flag as the subscription in createPartControl.
		Messenger.removeDistributedMessageListener(
				"AOS.AOSPubDataSV.AOSDataPacket", 
				this.getClass().getName(), false);
		
		super.dispose();
	}
	
	/**
	 * Every declared field is first seeded with a null label in getDeclaredFields order, which is
	 * unspecified. The puts below only replace values, so an existing key keeps its original
	 * position. Row order therefore follows reflection order, not the order of these puts. Fields
	 * without a label are still rendered, with a null label. Any key here that is not a declared
	 * field is appended at the end and is logged and skipped at render time.
	 */
	private Map<String, String> getFieldLabels(AOSTelemetry aos) {
		
		if (logger.isTraceEnabled()) {
    		logger.trace("getFieldLabels(AOSTelemetry aos=" + aos + ") - start");
    	}
		
	
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		Field[] fields = aos.getClass().getDeclaredFields();
		for (Field f: fields) {
			map.put(f.getName(), null);
		}
		
		map.put("timestamp", "TimeStamp|label-weight=SWT.BOLD|text-weight=SWT.BOLD|label-size=1.2|text-size=1.2|span=3");
		
		map.put("detailedState", "Detailed State");
		map.put("summaryState", "Summary State");

		map.put("tipTiltPistonM1X", "M1 Demand X-Tilt (rad)");
		map.put("tipTiltPistonM1Y", "M1 Demand Y-Tilt (rad)");
		map.put("tipTiltPistonM1P", "M1 Demand Piston (m)|span=3");
		
		map.put("tipTiltPistonM2X", "M2 Demand X-Tilt (rad)");
		map.put("tipTiltPistonM2Y", "M2 Demand Y-Tilt (rad)");
		map.put("tipTiltPistonM2P", "M2 Demand Piston (m)|span=3");
	
		map.put("comaPointingOffsetX", "Coma X-Correction (arcsec)");
		map.put("comaPointingOffsetY", "Coma Y-Correction (arcsec)");	
		
		map.put("totalFocusOffset", "Total Focus Offset|span=3");
		
		map.put("focusOffsetDemandOutOfRange", "Demanded Focus Offset Out Of Range");
		map.put("wavefrontDataOutOfRange", "WFS Data Out Of Range");
		
		map.put("M1FSettled", "M1 Actuator Force Loop Settled");
		map.put("M1LSettled", "M1 Lateral Control Settled");
		map.put("M1PSettled", "M1 Actuator Position Loop Settled|span=3");
		
		map.put("M2PSettled", "M2 Actuator Position Loop Settled");
		map.put("M2VSettled", "M2 Vaccum System Settled");
		
		if (logger.isTraceEnabled()) {
    		logger.trace("getFieldLabels(WeatherInfo) - end - return value=" + map);
    	}
		
		return map;
	}
}
