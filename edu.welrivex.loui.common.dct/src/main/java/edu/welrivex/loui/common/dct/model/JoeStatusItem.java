/*
 * Shows a JOE indicator in the status line that reports whether heartbeats are arriving. fill
 * registers two listeners and starts a monitor. The heartbeat listener records each message's JMS
 * timestamp in messageTime, and the monitor, run every period milliseconds on a scheduler thread,
 * shows On when that time is less than period * waitCycle milliseconds old and Off otherwise. The
 * status listener controls the monitor itself, restarting it on a message containing "start" and
 * stopping it on "stop".
 */
package edu.welrivex.loui.common.dct.model;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class JoeStatusItem extends ContributionItem 
{
	private static final Logger logger = Logger.getLogger(JoeStatusItem.class);
	
	Label status;
	/**
	 * Time of the last heartbeat in epoch milliseconds; written by fill and the heartbeat
	 * listener, read by the monitor thread.
	 */
	long messageTime;
	
	private ScheduledExecutorService scheduler;
	/**
	 * Listener instances are created once per item, so every fill registers the same objects.
	 */
	private MsgListenerJoeHeartbeat msgListenerHeartbeat = new MsgListenerJoeHeartbeat();
	private MsgListenerJoeStatus msgListenerStatus = new MsgListenerJoeStatus();
	
	XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
	/**
	 * Defaults give period 5000 ms and waitCycle 3, so delay is 15000 ms: the first check comes 15
	 * s after fill or a restart, then every 5 s.
	 */
	final long period = config.getLong("joe.heartbeat-period", 5000);
	final long waitCycle = config.getLong("joe.heartbeat-wait-cycle", 3);
	final long delay = period * waitCycle;
	
	private Runnable joeStatusMonitor;
	
	/**
	 * Creates a joe status item with the specified id
	 * @param id
	 */
	public JoeStatusItem(String id) 
	{
		super(id);
		
		if (logger.isTraceEnabled()) {
			logger.trace("JoeStatusItem(String id=" + id + ") - start");
		}
		
		if (logger.isTraceEnabled()) {
			logger.trace("JoeStatusItem(String) - end");
		}
	}

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.ContributionItem#fill(org.eclipse.swt.widgets.Composite)
     */
    public void fill(Composite parent) 
    {
		if (logger.isTraceEnabled()) {
			logger.trace("fill(Composite parent=" + parent + ") - start");
		}
		
		Messenger.addDistributedMessageListener(
				"joeHeartbeat", 
				msgListenerHeartbeat,
				this.getClass().getName(),
				false);
		
		Messenger.addDistributedMessageListener(
				"joeHeartbeatStatus", 
				msgListenerStatus,
				this.getClass().getName(),
				false);


		Label label = new Label(parent, SWT.LEFT);
		label.setText("     JOE:");
		label.setFont(JFaceResources.getBannerFont());
		status = new Label(parent, SWT.LEFT);
		status.setFont(JFaceResources.getBannerFont());
		status.setForeground(status.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
		status.setText("Unknown");
		StatusLineLayoutData statusLineLayoutData = new StatusLineLayoutData();
		statusLineLayoutData.widthHint = 150;
		status.setLayoutData(statusLineLayoutData);
		
		// Seeding with the current time makes the first check, at least delay milliseconds later,
		// see an age not below period * waitCycle, so with no heartbeat yet it shows Off.
		messageTime = System.currentTimeMillis();
		
		joeStatusMonitor = new Runnable() {
			public void run() {
				if (logger.isTraceEnabled()) {
					logger.trace("run() - start");
				}
				
				// Example with defaults: a heartbeat stamped 4000 ms ago is under 15000 and shows
				// On; one 20000 ms ago shows Off. messageTime comes from the sender's JMS
				// timestamp, so a timestamp ahead of the local clock gives a negative age, which
				// counts as On.
				if((System.currentTimeMillis() - messageTime) < (period * waitCycle)) {
					// Both branches hand the widget change to the UI thread with syncExec,
					// blocking the scheduler thread until it is done.
					PlatformUI.getWorkbench().getDisplay().syncExec(
							new Runnable () {
								public void run () {
									if (logger.isTraceEnabled()) {
										logger.trace("run() - start");
									}
									
									status.setForeground(status.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
									status.setText("On");
									
									if (logger.isTraceEnabled()) {
										logger.trace("run() - end");
									}
								}	
							});
				}
				else {
					PlatformUI.getWorkbench().getDisplay().syncExec(
						new Runnable () {
							public void run () {
								if (logger.isTraceEnabled()) {
									logger.trace("run() - start");
								}
								
								status.setForeground(status.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
								status.setText("Off");
								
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
		scheduler.scheduleAtFixedRate(joeStatusMonitor, delay, period, TimeUnit.MILLISECONDS);
		
		if (logger.isTraceEnabled()) {
			logger.trace("fill(Composite) - end");
		}
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.ContributionItem#dispose()
     */
    @Override
    public void dispose() {
    	
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - start");
		}
		
		// Removed by topic and class name, matching the registration in fill.
		Messenger.removeDistributedMessageListener("joeHeartbeat", this.getClass().getName(),false);
		Messenger.removeDistributedMessageListener("joeHeartbeatStatus", this.getClass().getName(),false);
		
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		
		super.dispose();
		
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - end");
		}
    }
    
    /**
     * JOE heartbeat message listener updates joe status information
     */
    private class MsgListenerJoeHeartbeat extends MessageListenerForRCP {
    	private final Logger logger = Logger.getLogger(MsgListenerJoeHeartbeat.class);
    	
    	/**
    	 * Updates joe status information
    	 */
    	public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}
			
			Message msg = message.removeFirst();
			try 
			{

				// The JMS timestamp is set when the message is handed to the provider for sending.
				// If reading it fails, the error is logged and messageTime keeps its old value, so
				// the indicator turns Off once that value ages past the limit.
				messageTime = msg.getJMSTimestamp();
			} 
			catch (JMSException e) 
			{
				logger.error("run()", e);
			}
			
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
    }
    
    /**
     * JOE message listener updates joe status information
     */
    private class MsgListenerJoeStatus extends MessageListenerForRCP {
    	private final Logger logger = Logger.getLogger(MsgListenerJoeStatus.class);
    	
    	/**
    	 * Updates joe status information
    	 */
    	public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}
			
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			
			// Any payload containing "start" restarts monitoring: the old scheduler is stopped,
			// the label shows Checking, and the new scheduler first runs after delay, so Checking
			// stays that long. Only the exact text "stop" pauses; all other payloads are ignored.
			if(msgString.contains("start")) 
			{
				scheduler.shutdownNow();

				status.setForeground(status.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
				status.setText("Checking");
				
				if (logger.isInfoEnabled()) {
					logger.info("run() - JoeStatusItem scheduler restarting...");
				}
				
				scheduler = Executors.newScheduledThreadPool(1);
				scheduler.scheduleAtFixedRate(joeStatusMonitor, delay, period, TimeUnit.MILLISECONDS);
			}
			else if("stop".equals(msgString))
			{
				// Pausing stops all checks, so Paused stays until a later start message or fill
				// creates a new scheduler.
				scheduler.shutdownNow();
				
				status.setForeground(status.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
				status.setText("Paused");
				
				if (logger.isInfoEnabled()) {
					logger.info("run() - JoeStatusItem scheduler is paused.");
				}
			}
			
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
    }
   
}
