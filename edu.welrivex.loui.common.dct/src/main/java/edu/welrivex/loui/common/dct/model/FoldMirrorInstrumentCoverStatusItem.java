package edu.welrivex.loui.common.dct.model;

import edu.welrivex.lig.common.dct.model.FoldMirrorState;
import edu.welrivex.lig.common.dct.model.InstrumentCoverState;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.HelperUtilities;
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
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * An eclipse ui ContributionItem for displaying the status of the
 * spectroscopic fold mirrors and the instrument cover. Provides a
 * tool tip of the status on each of the labels.
 * <p>
 * The color of fold mirror status jface labels: green represents the fold
 * mirror is in the retracted (HOME) position; red represents the fold mirror
 * in the extended (EXTENDED) position; and yellow represents that fold mirror
 * is in transit (UNKNOWN) or disconnected.
 * <p>
 * The color of the instrument cover status jface label: green represents the
 * instrument cover is open (OPEN); red represents the instrument cover is
 * closed (CLOSED); and yellow represents the instrument cover is in transit
 * (UNKNOWN) or disconnected.
 * <p>
 * The primary purpose is to provide a visual checklist to guarantee the fold
 * mirror, or mirrors, are in the proper position before an exposure is
 * acquired.
 * </p>
 * 
 * @see org.eclipse.jface.action.ContributionItem
 * @see Label
 */
public class FoldMirrorInstrumentCoverStatusItem extends ContributionItem {

	private static final Logger logger = Logger.getLogger(FoldMirrorInstrumentCoverStatusItem.class);
	
	/**
	 * Four labels, one per entry in FOLD_MIRROR_FUNCTIONS; reply states are matched to labels by
	 * position.
	 */
	private Label[] fmStatus = new Label[4];

	private Label icStatus;

	/**
	 * Written by the scheduler thread on each poll and read by the reply listener. It is null
	 * until the first poll, so replies before then fail in equals and are only logged.
	 */
	private String foldMirrorQueryID;

	private String instrumentCoverQueryID;

	/**
	 * Display.getCurrent() is null off the UI thread, so this item must be constructed on the UI
	 * thread.
	 */
	private Color goodState = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN); 

	private Color badState = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);

	private Color unknownState = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
	
	private ScheduledExecutorService scheduler;

	/**
	 * Read once per instance, so configuration changes take effect only for new items.
	 */
	XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();

	/**
	 * Milliseconds between polls. getInt limits the value to the int range.
	 */
	long period = config.getInt("status-bar.fold-mirror-period", 10000);
	
	/**
	 * Milliseconds before the first poll, which gives the listener time to be registered.
	 */
	long delay = config.getInt("status-bar.fold-mirror-delay", 5000);


	private Runnable fmicStatusMonitor;

	/**
	 * Creates a new instance and assigns it the given id.
	 * @param id uniquely identifies the ContributionItem 
	 */
	public FoldMirrorInstrumentCoverStatusItem(String id) {	
		super(id);
		if (logger.isTraceEnabled()) {
			logger.trace("FoldMirrorInstrumentCoverStatusItem(String id=" + id + ") - start");
		}

		if (logger.isTraceEnabled()) {
			logger.trace("FoldMirrorInstrumentCoverStatusItem(String) - end");
		}
	}

	/**
	 * Fill in the composite that is part of the status line.
	 * <p>
	 * Creates a message listener for the JOE fold mirror and instrument
	 * cover reply messages.
	 * </p>
	 * <p>
	 * Creates a Label for each of the fold mirrors and the
	 * instrument cover IC label.
	 * </p>
	 * <p>
	 * Creates an anonymous Runnable for monitoring the JOE fold mirror
	 * and the instrument cover status.
	 * </p>
	 * <p>
	 * Creates scheduled executor for executing the Runnable
	 * fmicStatusMonitor periodically (by default every 10 seconds
	 * with a 5 second delay).
	 * </p>
	 * @param parent the composite being filled
	 */
	public void fill(Composite parent) {
		if (logger.isTraceEnabled()) {
			logger.trace("fill(Composite parent=" + parent + ") - start");
		}
		
		// Add message listener for JOE fold mirror reply
		Messenger.addDistributedMessageListener("joeReplyBroadcast", new MsgListenerJoeReply(), this.getClass().getName(), false);

		// Blank spacer separating these labels from the preceding status line item.
		Label bl = new Label(parent, SWT.LEFT);
		bl.setText("   ");
		// Create the Labels for the fold mirror status
		for(int i=0;i<fmStatus.length; i++) {
			fmStatus[i] = new Label(parent, SWT.LEFT);
			// Set size to Banner font
			fmStatus[i].setFont(JFaceResources.getBannerFont());
			// Default set color to yellow
			fmStatus[i].setForeground(unknownState);
			fmStatus[i].setText(ApplicationConstants.FOLD_MIRROR_FUNCTIONS[i]);
			GC gc = new GC(fmStatus[i]);
		    FontMetrics fm = gc.getFontMetrics();		    
		    // Compute the widthHint based upon text length and average character width
		    int widthHint = Math.round(ApplicationConstants.FOLD_MIRROR_FUNCTIONS[i].length() * fm.getAverageCharWidth() * 1.3f) ;
		    gc.dispose();
		    // The number of characters to display and the average character size for the font
		    StatusLineLayoutData statusLineLayoutData = new StatusLineLayoutData();
			statusLineLayoutData.widthHint = widthHint;
			fmStatus[i].setLayoutData(statusLineLayoutData);
		}
		// Create the label for the instrument cover status
		icStatus = new Label(parent, SWT.LEFT);
		// Set size to Banner font
		icStatus.setFont(JFaceResources.getBannerFont());
		// Default set color to yellow
		icStatus.setForeground(unknownState);
		// Default set the text to IC
		icStatus.setText("IC");
		GC gc = new GC(icStatus);
	    FontMetrics fm = gc.getFontMetrics();		    
	    // Compute the widthHint based upon text length and average character width
	    int widthHint = Math.round("IC".length() * fm.getAverageCharWidth() * 1.1f) ;
	    gc.dispose();
	    // The number of characters to display and the average character size for the font
	    StatusLineLayoutData statusLineLayoutData = new StatusLineLayoutData();
		statusLineLayoutData.widthHint = widthHint;		
		icStatus.setLayoutData(statusLineLayoutData);

		// Anonymous runnable for monitoring the fold mirror and instrument cover status.
		fmicStatusMonitor = new Runnable() {	
			public void run() {
				if (logger.isTraceEnabled()) {
					logger.trace("run() - start");
				}
				
				// Send request to joeContainer for the fold mirrors position
				foldMirrorQueryID = Messenger.sendDistributedMessage("joeRequest", HelperUtilities.generateQueryString("foldMirrorsState"), false);
				// Send request to joeContainer for the instrument cover position
				instrumentCoverQueryID = Messenger.sendDistributedMessage("joeRequest", HelperUtilities.generateQueryString("instrumentCoverState"), false);
				
				if (logger.isTraceEnabled()) {
					logger.trace("run() - end");
				}
			}				
		};
	    
		// Create scheduler
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		scheduler = Executors.newScheduledThreadPool(1);
		// Execute runnable fmicStatusMonitor after the configured delay and then every period
		scheduler.scheduleAtFixedRate(fmicStatusMonitor, delay, period, TimeUnit.MILLISECONDS);			
		
		if (logger.isTraceEnabled()) {
			logger.trace("fill(Composite) - end");
		}
	}

	@Override
	public void dispose() {
		Messenger.removeDistributedMessageListener("joeReplyBroadcast", this.getClass().getName(), false);
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		super.dispose();
	}

	/**
	 * A runnable for processing fold mirror and instrument cover status.
	 */
	private class MsgListenerJoeReply extends MessageListenerForRCP {
		private final Logger logger = Logger.getLogger(MsgListenerJoeReply.class);

		/**
		 * The classes run method is called by a thread to process the
		 * current message. The message is the fold mirror or instrument
		 * cover state. The JMS correlation ID of the message is compared
		 * to the query ID generated when sending the message, then the
		 * state is processed and assigned to the status labels.
		 */
		public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}
			
			// Get a JMS message TextMessage from queue of messages
			Message msg = message.removeFirst();
			// Get the message string from the JMS message TextMessage
			String msgString = getMessageString(msg);
			if (logger.isDebugEnabled()){
				logger.debug("run() - String msgString:" + msgString);
				logger.debug("run() - String msg:" + msg);
				logger.debug("run() - String foldMirrorQueryID:" + foldMirrorQueryID);
				logger.debug("run() - String instrumentCoverQueryID:" + instrumentCoverQueryID);
			}
            
			try {
				// The expected form is "query=value". A message without '=' throws here and is
				// caught below, and no label changes.
				String queryState = msgString.trim().split("=")[0];
				String state = msgString.trim().split("=")[1];

				// Match the foldMirrorQueryID to the JMS correlation ID of the reply message
				if (foldMirrorQueryID.equals(msg.getJMSCorrelationID()) && "foldMirrorsState".equals(queryState)) {
					// Comma-separated states in label order. With fewer than four, the labels
					// before the missing one are updated and the rest are left unchanged when the
					// exception is caught. Extra entries are ignored.
					String[] fmStates = state.trim().split(",");
					for(int i=0;i<fmStatus.length; i++) {
						if (fmStates[i].equals(FoldMirrorState.HOME.toString())) {
							fmStatus[i].setForeground(goodState);
							fmStatus[i].setToolTipText(FoldMirrorState.HOME.toString());				
						} else if (fmStates[i].equals(FoldMirrorState.EXTENDED.toString())) {
							fmStatus[i].setForeground(badState);
							fmStatus[i].setToolTipText(FoldMirrorState.EXTENDED.toString());
						} else {
							fmStatus[i].setForeground(unknownState);
							fmStatus[i].setToolTipText(FoldMirrorState.UNKNOWN.toString());
						}
					}				
				}	
				
				// Match the instrumentCoverQueryID to the JMS correlation ID of the reply message
				if (instrumentCoverQueryID.equals(msg.getJMSCorrelationID()) && "instrumentCoverState".equals(queryState)) {				
					icStatus.setText("IC");
					if (state.equals(InstrumentCoverState.OPEN.toString())) {
						icStatus.setForeground(goodState);
						icStatus.setToolTipText(InstrumentCoverState.OPEN.toString());				
					} else if (state.equals(InstrumentCoverState.CLOSED.toString())) {
						icStatus.setForeground(badState);
						icStatus.setToolTipText(InstrumentCoverState.CLOSED.toString());
					} else if (state.equals(InstrumentCoverState.UNKNOWN.toString())) {
						icStatus.setForeground(unknownState);
						icStatus.setToolTipText(InstrumentCoverState.UNKNOWN.toString());
					}					
				}				
			} catch (Exception e) {
				logger.error("run()", e);
			}
	
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
	}
}
