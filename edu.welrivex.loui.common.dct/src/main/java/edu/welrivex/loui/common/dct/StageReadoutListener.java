/*
 * Recolors stage-axis labels as motion messages arrive. Each run takes the oldest queued message.
 * A start message tints the label of every axis whose card name appears in it dark cyan, and a
 * stop message tints all labels dark magenta.
 */
package edu.welrivex.loui.common.dct;

import edu.welrivex.lig.common.dct.model.OMSCard;
import edu.welrivex.lig.common.dct.model.OMSCardAxis;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.dct.utils.OMSCardUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * MessageListener class to handle incoming messages to report when a
 * stage is moving or stopped.
 */
public class StageReadoutListener extends MessageListenerForRCP {
    private static final Logger    logger    = Logger.getLogger(StageReadoutListener.class);
    /**
     * Loaded once and shared by every instance; it maps each axis function to the card whose name
     * is searched for in start messages.
     */
    private static List<OMSCard>   omsCardList = HelperUtilities.getOmsCardList();

    private Map<OMSCardAxis, Label> axisLabelMap = new HashMap<OMSCardAxis, Label>();

    /**
     * @param axisLabelMap a reference map matching the coarse stage axis to Label
     */
    public StageReadoutListener(Map<OMSCardAxis, Label> axisLabelMap) {
        super();
        
        // The caller's map is kept as is, so labels the caller later adds or removes are seen by
        // run.
        this.axisLabelMap = axisLabelMap;
    }

    /**
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        if (logger.isTraceEnabled()) {
            logger.trace("run() - start");
        }

        // Consumes exactly one queued message per call.
        Message msg = message.removeFirst();
        String msgString = getMessageString(msg);
        
        // Start is matched as a substring, so a message containing "start" and one card's name
        // colors only that card's axes. Stop must equal the whole string, and any other message
        // changes nothing.
        if (msgString.contains("start")) {
            for (OMSCardAxis axis : axisLabelMap.keySet()){
                String name = OMSCardUtilities.findCardByFunction(omsCardList, axis.getFunction()).getName();
                if(msgString.contains(name)) {
                     // Display.getCurrent() returns a display only on the UI thread, so run has to
                     // execute there.
                     axisLabelMap.get(axis).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_CYAN));
                }
            }
        } else if ("stop".equals(msgString)) {
            for (Label lbl : axisLabelMap.values()) {
                lbl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("run() - end");
        }
    }
}
