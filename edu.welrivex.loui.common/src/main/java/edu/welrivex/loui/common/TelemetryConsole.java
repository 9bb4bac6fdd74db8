/*
 * Subscribes one MsgListener per report topic as a LOIS topic, all under this class name as owner,
 * so a second console replaces the first one's listeners. Each listener runs on the UI thread,
 * prints time, topic and text to the console stream, then republishes the text on the internal
 * bus. dispose removes the same keys.
 */
package edu.welrivex.loui.common;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;

import java.text.Format;
import java.text.SimpleDateFormat;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Console view that prints the LOIS reports passed through the LOIS ActiveMQ JMS topics
 * and hands each one on, unchanged, to the internal topic of the same name.
 * 
 */
public class TelemetryConsole extends MessageConsole {

	private static final Logger logger = Logger.getLogger(TelemetryConsole.class);
	/**
	 * E.g. "14 05 09.123"; used only from run on the UI thread.
	 */
	Format dateFormatter = new SimpleDateFormat("HH mm ss.SSS");

	private String[] topics = {"loisCameraReport", "loisTelescopeReport", "loisStorageReport"};
	private MessageConsoleStream messageStream;

	/**
	 * Constructor
	 * 
	 */
	public TelemetryConsole(){
		super("LOIS Telemetry", null);
		messageStream = this.newMessageStream();
		for(int i=0; i<topics.length; i++){
			// Index i ties the listener to topics[i] for printing and republishing.
			Messenger.addDistributedMessageListener(topics[i], new MsgListener(i),
					this.getClass().getName(), true);				//add to LOIS messenger
		}
	}

	/**
	 * Listener, which prints out a report and sends it onto the LOIS internal topic
	 * 
	 */
	public class MsgListener extends MessageListenerForRCP{
		private int index;

		public MsgListener(int i){
			index = i;
		}

		public void run(){
			// Only the message is taken; the base class drops the leftover flag after run returns.
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			try {
				messageStream.println(dateFormatter.format(msg.getJMSTimestamp())
						+":"+topics[index]+">> "+ msgString);
			} catch (JMSException e) {
				logger.error("run()", e);
			}
			// Internal listeners on this same UI thread handle the message before this call
			// returns.
			Messenger.sendInternalMessage(topics[index], msgString);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.console.IConsole#dispose()
	 */
	protected void dispose() {
		for(String topic : topics){
			// Same owner and lois flag as when adding, so the removal keys match.
			Messenger.removeDistributedMessageListener(topic, this.getClass().getName(), true);
		}
		super.dispose();
	}
}
