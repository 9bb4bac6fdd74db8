package edu.welrivex.loui.common;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Console view that prints the messages passed through the LOIS ActiveMQ JMS topics
 * and redirects commands and command results onto the LOIS internal topics.
 * 
 */
public class LoisTopicConsole extends MessageConsole {
	
	private static final Logger logger = Logger.getLogger(LoisTopicConsole.class);
	/**
	 * Local time with milliseconds, e.g. "14 05 09.123", taken from the message's JMS timestamp.
	 */
	Format dateFormatter = new SimpleDateFormat("HH mm ss.SSS");
	private static String SUCCESS_CODE = "0";
	private static String INITIALIZATION_COMMAND = "lois_status any";

	/**
	 * Must equal the lengths of topics, resultTopics and colors; slot i of each array belongs
	 * together.
	 */
	private int num = 4;		//number of JMS topics
	private String activemqConnectionURL = JmsUtilities.getBrokerAddress();

	private MessageConsoleStream[] messageStream 	= new MessageConsoleStream[num];
	MsgListener[] msgListener		= new MsgListener[num];
	MsgListener[] resultMsgListener = new MsgListener[num];
	
	private String[] topics = {"loisCommand", "loisFilterWheel", "loisFocus", "loisCamera"};
	private String[] resultTopics = {"loisCommandResult", "loisFilterWheelResult", "loisFocusResult", "loisCameraResult"};
	private int[] colors = {SWT.COLOR_BLACK, SWT.COLOR_BLUE, SWT.COLOR_RED, SWT.COLOR_DARK_GREEN};
	
	// Result topic for each command, keyed by the first word of the command
	private static Map<String, String> resultQueueMap = new HashMap<String, String>();
	// Command topic for each command, keyed by the first word of the command
	private static Map<String, String> commandQueueMap = new HashMap<String, String>();
	static {
		resultQueueMap.put("filter", "loisFilterWheelResult");
		resultQueueMap.put("inst_focus", "loisFocusResult");
		resultQueueMap.put("lois_status", "loisInitializationResult");
		
		commandQueueMap.put("filter", "loisFilterWheel");
		commandQueueMap.put("inst_focus", "loisFocus");
	}

	/**
	 * Constructor
	 * 
	 */
	public LoisTopicConsole(){
		
		super("", null);
		super.setName("ActiveMQ Topics ("+activemqConnectionURL+")");
		
		// Each command topic and its result topic get separate listeners that share index i. A
		// command and its result therefore print in the same colored stream.
		for(int i=0; i<num; i++){
			messageStream[i] = this.newMessageStream();						//get a stream
			// Display.getCurrent() is non-null only on the UI thread, so the constructor must run
			// there.
			messageStream[i].setColor(Display.getCurrent().getSystemColor(colors[i]));
			
			msgListener[i] = new MsgListener(i);							//get a message listener
			Messenger.addDistributedMessageListener(topics[i], msgListener[i],
					this.getClass().getName(), true);				//add to LOIS messenger
			
			resultMsgListener[i] = new MsgListener(i);								//get a message listener
			Messenger.addDistributedMessageListener(resultTopics[i], resultMsgListener[i], 
					this.getClass().getName(), true);		//add to LOIS messenger
		}
	}

	/**
	 * Listener, which prints out messenges passed through the topic and send messages onto LOIS internal topics
	 * 
	 */
	public class MsgListener extends MessageListenerForRCP{
		private final Logger logger = Logger.getLogger(MsgListener.class);                  
		private int index;
		
		/**
		 * Constructor
		 * 
		 * @param i index of the JMS topic (range-limited)
		 */
		public MsgListener(int i){
			index = i;
		}	
		
		/**
		 * Print out messages to the console
		 */
		public void run(){
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}

			// Takes the oldest queued message; each run handles exactly one.
			Message msg 	= message.removeFirst();
			String msgString = getMessageString(msg);
			String tpc = getTopic(msg);
			try {
				messageStream[index].println(dateFormatter.format(msg.getJMSTimestamp())
						+":"+tpc+">> "+ msgString);
			} catch (JMSException e) {
				e.printStackTrace();
			}
			
			if (logger.isTraceEnabled()) {
				logger.trace("run() - String msgString=" + msgString);
			}
			
			// The test uses contains, and "loisCommandResult" contains "loisCommand". The result
			// check must therefore come first, or results would be redirected again as commands.
			if(tpc.contains(resultTopics[0])){
				// Only successful results are forwarded. A failed result shows an error dialog
				// instead.
				if(validateResponse(msgString)) {
					redirectMessage(msgString,resultQueueMap);
				}
			}else if(tpc.contains(topics[0])){  // topics[0] = loisCommand
				//when receives a message from LOUI through loisCommand topic, the message will be redirected to specific logic queue
				redirectMessage(msgString,commandQueueMap);
			}
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}


		/**
		 * redirectMessage: redirect messages from the first word of the input "message" according the given queue map
		 * @param message
		 * @param queueMap
		 */
		private void redirectMessage(String message, Map<String,String> queueMap){
			if (logger.isTraceEnabled()) {
				logger.trace("redirectMessage(String, Map<String,String>) - start");
			}
			
			// Splits at the first whitespace character only, e.g. "filter 3" gives first word
			// "filter". Leading whitespace yields an empty first word, which matches no key.
			String[] fields = message.split("\\s",2);
			String firstWord = fields[0];
			Set<Entry<String,String>> entrySet = queueMap.entrySet();
			for(Iterator<Entry<String, String>> it = entrySet.iterator(); it.hasNext();){
				Entry<String,String> pairMap = it.next();	
				if(pairMap.getKey().equals(firstWord)) {
					// The whole message is forwarded, not just the text after the first word. Map
					// keys are unique, so at most one send happens.
					Messenger.sendDistributedMessage(pairMap.getValue(),message, true);  
					if (logger.isInfoEnabled()) {
						logger.info("redirectMessage() topic, message: " +pairMap.getValue() + ", "+ message);
					}
				}
			}
			
			if (logger.isTraceEnabled()) {
				logger.trace("redirectMessage(String, Map<String,String>) - end");
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.console.IConsole#dispose()
	 */
	protected void dispose() {
		for(int i=0; i<num; i++){
			Messenger.removeDistributedMessageListener(topics[i], this.getClass().getName(), true);
			Messenger.removeDistributedMessageListener(resultTopics[i], this.getClass().getName(), true);
		}
		super.dispose();
	}
	
	/**
	 * Parse the command response received from LOIS. If the response is a success, a true is returned.
	 * If it's a failure, a false is returned and a dialog box containing the failure message is displayed on the top-level GUI.
	 * <pre>
	 * Response reports failure if it is not the initialization command and commandID is not "0"
	 * The reply format is: "<command>^^<commandID>^^<errorDescription>^^<errorDetails>"
	 * </pre>
	 * 
	 * @param message String
	 */
	private boolean validateResponse(String message){
		if (logger.isTraceEnabled()) {
			logger.trace("validateResponse(String) - start");
		}

		boolean validResult = true;
		
		String patternStr = "\\^\\^";
		// split the response message into 4 string tokens : command, commandID, errorDescription, errorDetails
		String [] fields = message.split(patternStr, 4);
		// Split with limit 4, e.g. "filter^^1^^Bad position^^more" gives {"filter", "1", "Bad
		// position", "more"}. The reply must hold at least the command and code fields. The exact
		// text "lois_status any" passes whatever its code.
		if(!INITIALIZATION_COMMAND.equals(fields[0]) && !SUCCESS_CODE.equals(fields[1])){
			validResult = false;
			DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(),"LOIS Command Response", this.generateWarningText(fields));
		}
		
		if (logger.isTraceEnabled()) {
			logger.trace("validateResponse(String) - end");
		}
		return validResult;
	}

	/**
	 * Generate the warning text based on the String[] array
	 * @param responseMessage
	 * @return responseText
	 */
	private String generateWarningText(String[] responseMessage){
		String defaultErrorMessage = "No message was provided from LOIS.";

		StringBuilder sb = new StringBuilder();
		sb.append("There was a problem with the command: ");
		sb.append(responseMessage[0]).append('\r').append('\r');
		sb.append("Error message returned:").append('\r');
		// Display message 3 if there is one, or indicate that no message was provided if there is not one.
		sb.append((responseMessage.length < 3 || responseMessage[2].length() == 0 ? defaultErrorMessage : responseMessage[2])).append('\r');
		// Display message 4 if one is provided, but if not provided, do nothing.
		sb.append((responseMessage.length == 4 && responseMessage[3].length() > 0 ? responseMessage[3] : "")).append('\r');
		sb.append("Please look at the log file for more details.");
		return sb.toString();
	}
}
