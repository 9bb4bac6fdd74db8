/*
 * Shows the probe state for this plug-in's function in the status line and updates it from two
 * message sources. The function name is the upper-cased last dot-separated part of the plug-in id.
 * fill creates the labels, listens on joeCommand and joeReply, and ten seconds later sends a
 * probeName.Query request on joeRequest. Command messages that mention the function, and the reply
 * whose correlation ID equals the query's ID, set the state field and the label text.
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

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ProbeStateItem extends ContributionItem {

	private Label status;
	private String louiFunction;
	/**
	 * Shown until the first command or reply updates the state.
	 */
	private String state = "???";
	private String probeNameQueryID = "";

	public ProbeStateItem(String id) {
		super(id);
		String[] params = JmsUtilities.getPluginId().split("\\.");
		// For example, a plug-in id of "x.y.probe" gives the function name "PROBE".
		louiFunction = StringUtils.upperCase(params[params.length-1]);
	}

	@Override
	public void fill(Composite parent) {
		
		Messenger.addDistributedMessageListener("joeCommand", new MsgListenerProbeStatus(), this.getClass().getName(), false);
		Messenger.addDistributedMessageListener("joeReply", new MsgListenerJoeReply(), this.getClass().getName(), false);
		
		Label label = new Label(parent, SWT.NONE);
		label.setText("Probe: ");
		label.setFont(JFaceResources.getBannerFont());
		
		status = new Label(parent, SWT.NONE);
		status.setFont(JFaceResources.getBannerFont());
		status.setForeground(status.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));
		status.setText(state);
		
		StatusLineLayoutData statusLineLayoutData = new StatusLineLayoutData();
		// The status label gets a fixed width hint of 100 px, whatever the state text is.
		statusLineLayoutData.widthHint = 100;
		status.setLayoutData(statusLineLayoutData);

		// query the probe name after a delay
	    Runnable queryJob = new Runnable() {
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append("probeName.Query");
				sb.append("=");
				sb.append(louiFunction);
				// The returned ID is kept so that the reply listener can recognize the answer; the
				// request text looks like "probeName.Query=PROBE".
				probeNameQueryID = Messenger.sendDistributedMessage("joeRequest", sb.toString(), false);
				System.out.println("Query: " + sb.toString());
			}	    	
	    };
	    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(0);
	    // Runs the query once, 10 s after fill.
	    scheduler.schedule(queryJob, 10*1000, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public void dispose(){
	    Messenger.removeDistributedMessageListener("joeCommand", this.getClass().getName(), false);
	    Messenger.removeDistributedMessageListener("joeReply", this.getClass().getName(), false);
	    super.dispose();
	}
	

	private class MsgListenerProbeStatus extends MessageListenerForRCP {
		public void run() {
			Message msg = message.removeFirst();

			String msgString = getMessageString(msg);

			// Matches the function name anywhere in the message, not only after the '='.
			if (msgString.contains(louiFunction)) {
				// The state is the trimmed text before the first '=', so "IN=PROBE" gives "IN";
				// text with no '=' is kept whole.
				state = msgString.trim().split("=")[0];
			}
			// The label is rewritten even when the message did not match, in which case it repeats
			// the previous state.
			status.setText(state);
		}
	}


	private class MsgListenerJoeReply extends MessageListenerForRCP {
		public void run() {
			Message msg = message.removeFirst();
			try {
				// Only the reply correlated with this item's own probe-name query changes the
				// state.
				if (probeNameQueryID.equals(msg.getJMSCorrelationID())) {
					state = getMessageString(msg).trim().split("=")[0];
					status.setText(state);
				}
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}

}
