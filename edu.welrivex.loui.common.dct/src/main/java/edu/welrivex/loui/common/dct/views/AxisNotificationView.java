/*
 * Appends time-stamped, coloured OMS card axis notifications to a scrolling text console.
 * createPartControl subscribes a listener to the distributed "joeStageResult" destination and
 * builds a header, a clear icon and a StyledText. The listener acts only on messages that contain
 * "%000 " and split into exactly three whitespace-separated tokens. It resolves an axis name and a
 * notification type from the third token and looks up the axis function in the static card list by
 * the first token and that name. It then appends one line to the console. dispose removes the
 * listener using the same destination and key.
 */
package edu.welrivex.loui.common.dct.views;

import edu.welrivex.lig.common.dct.model.OMSCard;
import edu.welrivex.lig.common.dct.model.OMSCardAxis;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.dct.utils.OMSCardUtilities;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.dct.Activator;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.ViewPart;

public class AxisNotificationView extends ViewPart {
	private static final Logger logger = Logger.getLogger(AxisNotificationView.class);
	
	public static final String ID = "edu.welrivex.loui.common.dct.views.axisNotification";
	private Composite cMain;
	
	private StyledText serverText;
	/**
	 * Replaced by the static initializer when the class loads, so every instance shares one card
	 * list snapshot.
	 */
	private static List<OMSCard> omsCardList = new ArrayList<OMSCard>();
    
    static {
    	// update OMS Card Axis information
    	omsCardList = HelperUtilities.getOmsCardList();
    }
    
    public AxisNotificationView() {
    	setTitleToolTip("???");
    }
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
        
    	if (logger.isTraceEnabled()) {
    		logger.trace("createPartControl(Composite parent=" + parent + ") - start");
    	}
    	
    	MsgListenerStageResult msgListenerStageResult = new MsgListenerStageResult();
        
        Messenger.addDistributedMessageListener(
        		"joeStageResult", 
        		msgListenerStageResult, 
        		this.getClass().getName(), false);
	    
	    cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		cMain.setLayout(new GridLayout(2, false));
		
		Label lbl = new Label(cMain, SWT.NULL);
		lbl.setFont(JFaceResources.getHeaderFont());
		lbl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
		lbl.setLayoutData(DisplayUtilities.leftGD());
		lbl.setText("OMS Cards Axes Notifications");
		
		lbl = new Label(cMain, SWT.NULL);
		lbl.setImage(Activator.getImageDescriptor("/icons/clear.gif").createImage());
		lbl.setLayoutData(DisplayUtilities.rightGDH());
		lbl.setToolTipText("Clear Console");
		// A mouse-up on the icon label acts as a button press and empties the console.
		lbl.addListener (SWT.MouseUp, new Listener() {
			public void handleEvent(Event e) {
				if (logger.isTraceEnabled()) {
		    		logger.trace("handleEvent(Event e=" + e + ") - start");
		    	}
				
				serverText.setText("");
				
				if (logger.isTraceEnabled()) {
		    		logger.trace("handleEvent(Event) - end");
		    	}
			}
		}); 
		
		// The listener appends notification lines here, and the clear icon empties it.
		serverText = new StyledText(cMain, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER); 
		serverText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
        
		if (logger.isTraceEnabled()) {
    		logger.trace("createPartControl(Composite) - end");
    	}
    }

	public void setFocus() {
	}
	
	@Override
	public void dispose() {
		
		if (logger.isTraceEnabled()) {
    		logger.trace("dispose() - start");
    	}
		
		Messenger.removeDistributedMessageListener(
				"joeStageResult", 
        		this.getClass().getName(), false);
		
		if (logger.isTraceEnabled()) {
    		logger.trace("dispose() - end");
    	}
	}
	
	private class MsgListenerStageResult extends MessageListenerForRCP {
		private final Logger logger = Logger.getLogger(MsgListenerStageResult.class);
		/**
		 * Reused across messages; each handled message overwrites both before they are read.
		 */
		private String axisNotification;
		private String notificationType;
		
		public void run() {
			
			if (logger.isTraceEnabled()) {
	    		logger.trace("run() - start");
	    	}
			
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			
			// only messages carrying the "%000 " marker are axis notifications
	    	if (msgString.contains("%000 ")) {
	    		// Splits on runs of whitespace, so "A %000 B" gives three tokens, with A used as
	    		// the card address and B as the notification flag. A leading space adds an empty
	    		// first token, which makes four tokens, and the message is dropped.
	    		String[] fields = msgString.split("\\s+");
				
				if (fields.length == 3) {
					
					// Dark blue is the default, and the branches below may override it.
					Color fgColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE);
					StringBuilder sb = new StringBuilder();
					
					// Element 0 is used as the axis name and element 1 as the notification type.
					String[] axisInfo = OMSCardUtilities.getAxisAndTypeFromNotificationFlag(fields[2]);
					axisNotification = axisInfo[0];
					notificationType = axisInfo[1];
				    
				    // If no axis matches, the "(function) " prefix is omitted.
				    OMSCardAxis axis = OMSCardUtilities.findAxisByAddressAndName(omsCardList, fields[0], axisNotification);
				    if (axis != null) {
				    	sb.append("(");
				    	sb.append(axis.getFunction());
				    	sb.append(") ");
				    }
				    
				    // "EE" marks a command error
				    if ("EE".equals(axisNotification)) {
				    	fgColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED);
				    	sb.append("Command Error!");
				    } else if (axisNotification != null) {
				    	if (ApplicationConstants.OMSCARD_FLAG_TYPES[0].equals(notificationType)) {
				    		sb.append(axisNotification + " has completed the MOVE.");
						} else if (ApplicationConstants.OMSCARD_FLAG_TYPES[1].equals(notificationType)) {
							fgColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
							sb.append(axisNotification + " at HW Limit");
						} else if (ApplicationConstants.OMSCARD_FLAG_TYPES[2].equals(notificationType)) {
							fgColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_MAGENTA);
							sb.append(axisNotification + " has SLIPPED.");
						}
				    }
				    
				    try {
						// Prepends the JMS timestamp in UTC with milliseconds, so every line
						// starts with the time the message was sent.
						sb.insert(0, DateFormatUtils.formatUTC(msg.getJMSTimestamp(), "yyyy-MM-dd HH:mm:ss.SSS") + " ");
					
						sb.append(ApplicationConstants.CR);
					} catch (JMSException e) {
						logger.error("run()", e);
						// On failure the whole line is replaced, dropping the text built so far
						// and the trailing CR, while keeping the chosen colour.
						sb = new StringBuilder("JMS Exception!");
					}
				    
				    // Appends in the colour chosen above: red shades for errors, limits and slips,
				    // dark blue otherwise.
				    DisplayUtilities.appendStyleText(sb.toString(), fgColor, serverText);
				}
	    			    		
	    	}
	    	
	    	if (logger.isTraceEnabled()) {
	    		logger.trace("run() - end");
	    	}
		}
	}
		
}
