/*
 * Shows three colored status-line labels, TCS, AOS and DOME, whose color and tool tip follow
 * messages from three distributed topics. fill creates the labels, registers one listener per
 * topic and starts a single-thread scheduler. Each listener parses its message into a boolean or a
 * number and calls the matching update method. The dome listener also stamps domeAzDiffTimestamp,
 * which the scheduled monitor reads to turn the dome label back to the unknown color when no
 * update has come within period * waitCycle milliseconds. dispose unregisters the listeners and
 * stops the scheduler.
 */
package edu.welrivex.loui.common.dct.model;

import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class InPositionItem extends ContributionItem {
	private static final Logger logger = Logger.getLogger(InPositionItem.class);
	
	private Label tcsStatus;
	private Label aosStatus;
	private Label domeStatus;
	
	/**
	 * Display.getCurrent() returns null off the SWT UI thread, so this item must be constructed on
	 * the UI thread or these initializers throw a NullPointerException.
	 */
	private Color goodState = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
	private Color badState = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);
	private Color unknownState = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
	
	/**
	 * Local clock time in milliseconds of the last dome message; it stays 0 until the first one
	 * arrives, so the monitor sees a huge age and keeps the dome label unknown.
	 */
	private long domeAzDiffTimestamp;
	private ScheduledExecutorService scheduler;
	
	/**
	 * Read once per instance at construction. With the defaults, period is 1000 ms and waitCycle
	 * 10, so delay is 10000 ms: the monitor first runs 10 s after fill, then every second.
	 */
	XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
	final long period = config.getLong("status-bar.dome.heartbeat-period", 1000);
	final long waitCycle = config.getLong("status-bar.dome.heartbeat-wait-cycle", 10);
	final long delay = period * waitCycle;
	
	/**
	 * Built in fill and handed to the scheduler, so it runs on the scheduler thread, not the UI
	 * thread.
	 */
	private Runnable domeStatusMonitor;
	
	//---------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------$
	public InPositionItem(String id) 
	{
		super(id);
	}
	
	//---------------------------------------------------------------
	// fill(Composite)
	//---------------------------------------------------------------$
	public void fill(Composite parent) 
	{
		if (logger.isTraceEnabled()) {
			logger.trace("fill(Composite parent=" + parent + ") - start");
		}
		
		// Add message listeners
		Messenger.addDistributedMessageListener(
				"TCS.TCSSharedVariables.TCSLowLevelStatusSV.InPositionIsTrueSV", 
				new MsgListenerTCS(), 
				this.getClass().getName(), 
				false);
		
		// Each listener is registered under this class's name; dispose removes them by the same
		// topic and name.
		Messenger.addDistributedMessageListener(
				"AOS.AOSPubDataSV.AOSSettled", 
				new MsgListenerAOS(), 
				this.getClass().getName(), 
				false);
		
		// Dome messages carry a number rather than a boolean, and their arrival also feeds the
		// staleness check below.
		Messenger.addDistributedMessageListener(
				"DCS.DCSPubDataSV.MountDomeAzimuthDifference", 
				new MsgListenerMountDomeAzDiff(), 
				this.getClass().getName(), 
				false);
		
		// Each label gets its own layout data with a 50-pixel width hint, so the three indicators
		// sit at a fixed width side by side.
		StatusLineLayoutData statusLineLayoutDataTCS = new StatusLineLayoutData();
		statusLineLayoutDataTCS.widthHint = 50;
		
		StatusLineLayoutData statusLineLayoutDataAOS = new StatusLineLayoutData();
		statusLineLayoutDataAOS.widthHint = 50;
		
		StatusLineLayoutData statusLineLayoutDataDOME = new StatusLineLayoutData();
		statusLineLayoutDataDOME.widthHint = 50;
		
		// TCS Status
		tcsStatus = new Label(parent, SWT.CENTER);
		tcsStatus.setFont(JFaceResources.getHeaderFont());
		tcsStatus.setText("TCS");
		tcsStatus.setLayoutData(statusLineLayoutDataTCS);
		// All three labels start in the unknown color; only the listeners set the good or bad
		// color.
		tcsStatus.setForeground(unknownState);
		tcsStatus.setToolTipText("Uknown State for TCS");
		
		// AOS Status 
		aosStatus = new Label(parent, SWT.CENTER);
		aosStatus.setFont(JFaceResources.getBannerFont());
		aosStatus.setText("AOS");
		aosStatus.setLayoutData(statusLineLayoutDataAOS);
		aosStatus.setForeground(unknownState);
		aosStatus.setToolTipText("Uknown State for AOS");
		
		// Dome Status
		domeStatus = new Label(parent, SWT.CENTER);
		domeStatus.setFont(JFaceResources.getBannerFont());
		domeStatus.setText("DOME");
		domeStatus.setLayoutData(statusLineLayoutDataDOME);
		domeStatus.setForeground(unknownState);
		domeStatus.setToolTipText("Uknown State for Dome");
		
		// Unnamed spacer of three blanks that pads the status line after the DOME label.
		Label bl = new Label(parent, SWT.LEFT);
		bl.setText("   ");
		
		// Dome status monitor
		domeStatusMonitor = new Runnable() {
			public void run() {
				if (logger.isTraceEnabled()) {
					logger.trace("run() - start");
				}
				
				// Example with defaults: a dome message 12000 ms old exceeds 1000 * 10 = 10000, so
				// the label reverts to unknown; at 4000 ms old nothing changes and the last good
				// or bad color stays.
				if(Math.abs(System.currentTimeMillis() - domeAzDiffTimestamp) > (period * waitCycle)) {
					// syncExec runs the widget changes on the UI thread, as SWT requires, and
					// blocks the scheduler thread until they finish.
					PlatformUI.getWorkbench().getDisplay().syncExec(
							new Runnable () {
								public void run () {
									if (logger.isTraceEnabled()) {
										logger.trace("run() - start");
									}
									
									domeStatus.setForeground(unknownState);
									domeStatus.setToolTipText("Uknown State for Dome");
									domeStatus.setText("DOME");
									
									if (logger.isTraceEnabled()) {
										logger.trace("run() - end");
									}
								}	
							});
				}
				if (logger.isTraceEnabled()) {
					logger.trace("run() - end");
				}
			}
		};
		
		// Start the timer thread
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		scheduler = Executors.newScheduledThreadPool(1);
		// Fixed-rate schedule: first run after delay, then every period milliseconds until
		// shutdownNow in dispose or a later fill.
		scheduler.scheduleAtFixedRate(domeStatusMonitor, delay, period, TimeUnit.MILLISECONDS);
		
		if (logger.isTraceEnabled()) {
			logger.trace("fill(Composite) - end");
		}
	}
	
	//---------------------------------------------------------------
	// dispose()
	//---------------------------------------------------------------$
	@Override
	public void dispose() {
		// Teardown runs in the reverse order of fill: listeners first, then the scheduler, then
		// the superclass.
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - start");
		}
		
		// remove messenger listeners
		Messenger.removeDistributedMessageListener("TCS.TCSSharedVariables.TCSLowLevelStatusSV.InPositionIsTrueSV", 
				InPositionItem.class.getName(), 
				false);
		
		Messenger.removeDistributedMessageListener("AOS.AOSPubDataSV.AOSSettled", 
				InPositionItem.class.getName(), 
				false);
		
		Messenger.removeDistributedMessageListener("DCS.DCSPubDataSV.MountDomeAzimuthDifference", 
				InPositionItem.class.getName(), 
				false);
		
		// The null check covers dispose being called without a prior fill.
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		
		super.dispose();
		
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - end");
		}
	}
	
	//---------------------------------------------------------------
	// updateTCSStatus(boolean) 
	//---------------------------------------------------------------$
	/**
	 * Updates the TCS status label & tool tip
	 * @param inPosition 
	 */
	private void updateTCSStatus(boolean inPosition)
	{
		if(inPosition)
		{
			tcsStatus.setForeground(goodState);
			tcsStatus.setToolTipText("In Position");
		}
		else
		{
			tcsStatus.setForeground(badState);
			tcsStatus.setToolTipText("Moving");
		}
		
		// The text is reset to the fixed label each time; only color and tool tip carry the state.
		tcsStatus.setText("TCS");
	}
	
	//---------------------------------------------------------------
	// updateAOSStatus(boolean)
	//---------------------------------------------------------------$
	/**
	 * Updates the AOS status label & tool tip
	 * @param aosSettled
	 */
	private void updateAOSStatus(boolean aosSettled)
	{
		if(aosSettled)
		{
			aosStatus.setForeground(goodState);
			aosStatus.setToolTipText("Mirror Settled");
		}
		else
		{
			aosStatus.setForeground(badState);
			aosStatus.setToolTipText("Mirror NOT Settled");
		}
		
		aosStatus.setText("AOS");
	}
	
	//---------------------------------------------------------------
	// updateDomeStatus(boolean, double)
	//---------------------------------------------------------------$
	/**
	 * Updates the Dome status label & tool tip
	 * @param domeInPosition
	 * @param mountDomeAzDiff
	 */
	private void updateDomeStatus(boolean domeInPosition, double mountDomeAzDiff)
	{
		// Builds the suffix " (value)" with the shared angle formatter, so the tool tip reads
		// "Dome Moving" or "Dome In Positon" followed by the formatted difference in parentheses.
		StringBuilder sb = new StringBuilder();
		sb.append(" (");
		sb.append(ApplicationConstants.angleFormatter.format(mountDomeAzDiff));
		sb.append(")");
		
		if(domeInPosition)
		{
			domeStatus.setForeground(goodState);
			domeStatus.setToolTipText("Dome In Positon" + sb.toString());
		}
		else
		{
			domeStatus.setForeground(badState);
			domeStatus.setToolTipText("Dome Moving" + sb.toString());
		}
		
		domeStatus.setText("DOME");
	}
	
	//---------------------------------------------------------------
	// MsgListenerTCS
	//---------------------------------------------------------------$
	/**
	 * TCS message listener for updating TCS in position status
	 */
	private class MsgListenerTCS extends MessageListenerForRCP 
	{
		private final Logger logger = Logger.getLogger(MsgListenerTCS.class);
		
		/**
		 * Updates TCS status information
		 */
		public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}
			
			// Takes the oldest entry from the inherited message collection; each run consumes one
			// message.
			Message msg = message.removeFirst();
			
			// The payload is trimmed before parsing; Boolean.parseBoolean yields true only for
			// "true" in any letter case, so other text such as "1" or "yes" shows as Moving.
			String msgString = getMessageString(msg).trim();
			boolean tcsInPosition = Boolean.parseBoolean(msgString);	
			
			if (logger.isDebugEnabled()) {
				logger.debug(LoggerUtilities.generateBrokerReceiveLogMessage(getTopic(msg), msgString));
			}
			
			updateTCSStatus(tcsInPosition);
			
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
	}
	
	//---------------------------------------------------------------
	// MsgListenerAOS
	//---------------------------------------------------------------$
	/**
	 * AOS message listener for updating AOS in position status
	 */
	private class MsgListenerAOS extends MessageListenerForRCP 
	{
		private final Logger logger = Logger.getLogger(MsgListenerAOS.class);
		
		/**
		 * Updates AOS in position status information
		 */
		public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}
			
			Message msg = message.removeFirst();
			
			// Parsed as is: only the text "true" in any letter case gives Mirror Settled, and
			// anything else, including text with surrounding blanks, gives the bad color.
			String msgString = getMessageString(msg);
			boolean aosSettled = Boolean.parseBoolean(msgString);	
			
			if (logger.isDebugEnabled()) {
				logger.debug(LoggerUtilities.generateBrokerReceiveLogMessage(getTopic(msg), msgString));
			}
			
			updateAOSStatus(aosSettled);
			
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
	}
	
	//---------------------------------------------------------------
	// MsgListenerMountDomeAzDiff
	//---------------------------------------------------------------$
	/**
	 * DCS message listener for updating dome in position status
	 */
	private class MsgListenerMountDomeAzDiff extends MessageListenerForRCP 
	{
		private final Logger logger = Logger.getLogger(MsgListenerMountDomeAzDiff.class);
		
		/**
		 * Updates dome in position status information
		 */
		public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}
			
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			
			if (logger.isDebugEnabled()) {
				logger.debug(LoggerUtilities.generateBrokerReceiveLogMessage(getTopic(msg),msgString));
			}
			
			// Parse message
			double mountDomeAzDiff = Double.parseDouble(msgString);
			
			boolean domeInPosition = false;
			// The dome counts as in position when the difference is below 0.5 in magnitude: 0.3
			// and -0.4 are in position, 0.5 and -0.7 are not.
			if (Math.abs(mountDomeAzDiff) < 0.5) {
				domeInPosition = true;
			}
			
			// Stamped with the local clock before the UI update; the monitor compares against this
			// value from its own thread.
			domeAzDiffTimestamp = System.currentTimeMillis();
			
			updateDomeStatus(domeInPosition, mountDomeAzDiff);
			
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
	}
}
