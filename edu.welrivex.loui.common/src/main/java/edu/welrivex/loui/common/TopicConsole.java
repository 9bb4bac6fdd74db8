package edu.welrivex.loui.common;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;

import javax.jms.Message;

import org.apache.commons.lang.time.DateFormatUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Console view that prints the messages passed through a single ActiveMQ JMS topic.
 * 
 */
public class TopicConsole extends MessageConsole {
	private MessageConsoleStream messageStream;
	private String topicName;
	private MsgListener msgListener;
	private String activemqConnectionURL = JmsUtilities.getBrokerAddress();

	/**
	 * Constructor w/ default topic name
	 * 
	 */
	public TopicConsole(){
		this("TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSTcsStatusSV", SWT.COLOR_BLACK);
	}
	
	/**
	 * Constructor w/ customized topic name
	 * 
	 * @param topicName String
	 *            ActiveMQ JMS topic name
	 */
	public TopicConsole(String topicName){
		this(topicName, SWT.COLOR_BLACK);
	}

	/**
	 * Constructor w/ customized topic name, the color of the console is given as an SWT system color constant
	 * 
	 * @param topicName String
	 *            ActiveMQ JMS topic name
	 * @param colorIndex int
	 * 
	 */
	public TopicConsole(String topicName, int colorIndex){
		
		super("", null);
		super.setName(topicName+" ("+activemqConnectionURL+")");
		this.topicName = topicName;
		
		messageStream = this.newMessageStream();									//get a message stream
		// Display.getCurrent() is non-null only on the UI thread, so construction must happen
		// there.
		messageStream.setColor(Display.getCurrent().getSystemColor(colorIndex));
		
		msgListener = new MsgListener();											//get a message listener
		// Registered with false, whereas LoisTopicConsole registers its listeners with true.
		Messenger.addDistributedMessageListener(
				this.topicName, 
				msgListener, 
				this.getClass().getName(), 
				false);	//add to LOIS messenger
	}
	
	/**
	 * Listener, which prints out messages passed through the topic
	 * 
	 */
	public class MsgListener extends MessageListenerForRCP{
		/**
		 * Print out messages to the console
		 */
		public void run(){
			Message msg 	= message.removeFirst();
			// The printed time is the local receive time in UTC, not the JMS timestamp. The
			// message text starts on the next line.
			messageStream.println(DateFormatUtils.formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS")+":\n"+ this.getMessageString(msg));
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.console.IConsole#dispose()
	 */
	protected void dispose() {
		// The topic name, class name and false flag must match those used when registering, or the
		// listener stays attached.
		Messenger.removeDistributedMessageListener(topicName, this.getClass().getName(), false);
		super.dispose();
	}
}
