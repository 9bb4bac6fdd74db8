/*
 * Shows log messages received on the distributed "loisLog" topic in an Eclipse console, colored by
 * level, and relays selected instrument readings as internal messages. The inner listener's run
 * stores each incoming line in a synchronized sorted map, keyed by the numeric tail of its JMS
 * message ID. It also scans the line for readout, guider and blocked-exposure text and, for
 * products whose id contains "hipo", for temperature, filter, focus and LED values. A
 * single-thread scheduler drains that map once a second in key order and routes each line to one
 * of five colored streams according to the console's current logLevel. dispose unregisters the
 * listener and stops the scheduler.
 */
package edu.welrivex.loui.common;

import edu.welrivex.lig.common.utils.HelperUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class CopyOfLogConsole extends MessageConsole {

	private final static Logger logger = Logger.getLogger(CopyOfLogConsole.class);
	/**
	 * Orange for stream 1; created once per class on the default display and shared by every
	 * instance.
	 */
	private final static Color COLOR_ORANGE = new Color(Display.getDefault(), ColorNames.ORANGE);
	
	/**
	 * Sizes the stream array; the constructor fills indices 0 to 4, so this must stay at least 5.
	 */
	private int num = 5;		//number of message-streams
	private int logLevel = 4; 	//index into logLevelLabels
	/**
	 * logLevel must stay within 0..4 because updateName indexes this array with it, and the
	 * monitor's switch uses the same numbering.
	 */
	private String[] logLevelLabels = new String[] {"Fatal (0)", "Error (0+1)", "Script (0+1+11)", "Warning (0+1+2+11)", "All"};
	private String baseName = "LOIS log";
	private MessageConsoleStream[] messageStream = new MessageConsoleStream[num];
	private String productId = Platform.getProduct().getId();
	private MsgListenerLog msgListenerLog;

	public CopyOfLogConsole () {
		// The name passed here is replaced right away by baseName.
		super("", null);
		if (logger.isTraceEnabled()) {
			logger.trace("LogConsole() - start");
		}
		
		//start with the base name; updateName() appends the level label
		super.setName(baseName);
		
		// Set up the message console colors
		//The 0 stream is for fatal (level 0) messages
		messageStream[0] = newMessageStream();
		// Display.getCurrent() returns null off the SWT UI thread, so the console must be
		// constructed on that thread.
		messageStream[0].setColor(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		//The 1 and 2 streams are for level 1 and level 2 messages, 3 for tagged (level 11), 4 for the rest
		messageStream[1] = newMessageStream();
		messageStream[1].setColor(COLOR_ORANGE);
		messageStream[2] = newMessageStream();
		messageStream[2].setColor(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		messageStream[3] = newMessageStream();
		messageStream[3].setColor(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		messageStream[4] = newMessageStream();
		messageStream[4].setColor(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		
		msgListenerLog = new MsgListenerLog();
		// The MsgListenerLog constructor has already started its scheduler; dispose removes the
		// listener with the same topic and class name, so the two calls must match.
		Messenger.addDistributedMessageListener("loisLog", msgListenerLog, this.getClass().getName(), true);
		
		if (logger.isTraceEnabled()) {
			logger.trace("LogConsole() - end");
		}
	}	
	
	@Override
	protected void dispose() {
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - start");
		}
		
		Messenger.removeDistributedMessageListener("loisLog", this.getClass().getName(), true);
		// shutdownNow stops the once-a-second drain, so lines still waiting in the map are not
		// printed.
		msgListenerLog.scheduler.shutdownNow();
		
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - end");
		}
	}
	
	public int getLogLevel() {
		if (logger.isTraceEnabled()) {
			logger.trace("getLogLevel() - start");
		}
		
		if (logger.isTraceEnabled()) {
			logger.trace("getLogLevel() - end - return value=" + logLevel);
		}
		return logLevel;
	}
	
	public void setLogLevel(int logLevel) {
		if (logger.isTraceEnabled()) {
			logger.trace("setLogLevel(int logLevel=" + logLevel + ") - start");
		}
		
		// Only stores the index; the monitor reads it on its next tick, but the console title
		// changes only when updateName is called.
		this.logLevel = logLevel;
		
		if (logger.isTraceEnabled()) {
			logger.trace("setLogLevel(int) - end");
		}
	}
	
	/**
	 * Appends the label of the current log level to the name of the console.
	 */
	public void updateName() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseName);
		sb.append(" - ");
		// Example: logLevel 4 gives "LOIS log - All"; a value outside 0..4 throws
		// ArrayIndexOutOfBoundsException.
		sb.append(logLevelLabels[logLevel]);
		super.setName(sb.toString());
	}
	
	/**
	 * Runs on two threads: run handles each delivered message and fills treemap, while
	 * loisLogMonitor on the scheduler thread empties it into the console streams.
	 */
	public class MsgListenerLog extends MessageListenerForRCP {

		private final Logger logger = Logger.getLogger(MsgListenerLog.class);

		/**
		 * Each indicator is found with contains, and the text after it is taken as the reported
		 * value.
		 */
		private final String ccdTempIndicator = "CCD Temp:";
		private final String filterPositionsIndicator = "HIPO Filter Wheel is at Position=";
		private final String focusPositionsIndicator = "HIPO Focus Stage is at Position=";
		private final String rrLedIndicator = "hipo RR_LEDSET ";
		private final String shLedIndicator = "hipo SH_LEDSET ";
		private final String oneHzLedIndicator = "hipo ONEHZLED_";

		/**
		 * Synchronized because the listener thread inserts while the scheduler thread removes;
		 * sorted so firstKey returns the lowest message-id number and lines print in that order.
		 */
		@SuppressWarnings("unchecked")
		private SortedMap<Integer, String> treemap = Collections
			.synchronizedSortedMap(new TreeMap<Integer, String>());
		private ScheduledExecutorService scheduler;
		private Runnable loisLogMonitor;
		
		public MsgListenerLog() {
			if (logger.isTraceEnabled()) {
				logger.trace("MsgListenerLog() - start");
			}
			
			// prints queued log messages in message-id order, up to 20 per run
			loisLogMonitor = new Runnable() {
				public void run() {
					if (logger.isTraceEnabled()) {
						logger.trace("run() - start");
					}

					// Size is read once, so at most 20 lines print per tick; entries added during
					// the loop wait for the next tick, and a backlog drains at 20 per second.
					int size = treemap.size();
					for (int i = 0; i < Math.min(20, size); i++) {
						String echo = treemap.remove(treemap.firstKey());
						// Example: for "Level_3:text", ind1 lands on the digit and ind2 on the
						// following colon, so the substring is "3". Any parse failure leaves 10,
						// which only the All level prints, in stream 4.
						int ind1 = echo.indexOf("Level_") + 6;
						int ind2 = echo.indexOf(':', ind1);
						int loisLogLevel = 10;
						try {
							loisLogLevel = Integer.parseInt(echo.substring(
								ind1, ind2));
						} catch (Exception e) {
						}
						
						// Case 1 has no break and falls into default, so Error prints levels 1 and
						// 0. Level 0, and any value not listed, uses default and prints only level
						// 0.
						switch (logLevel) {
						case 1: //error
							if (loisLogLevel == 1) {
								messageStream[1].println(echo);
							}
						default: //fatal error
							if (loisLogLevel == 0) {
								messageStream[0].println(echo);
							}
							break;
						case 2: //script
							if (loisLogLevel < 2) {								
								// Levels 0 and 1 go to streams 0 and 1.
								messageStream[Math.min(1,loisLogLevel)].println(echo);
							} else if (loisLogLevel == 11) { //print a specifically tagged message
								messageStream[3].println(echo);
							}
							break;
						case 3: //warning
							if (loisLogLevel <= 2) {
								// Levels 0, 1 and 2 go to the stream with the same number.
								messageStream[Math.min(2,loisLogLevel)].println(echo);
							} else if (loisLogLevel == 11) { //print a specifically tagged message
								messageStream[3].println(echo);
							}
							break;
						case 4: //all messages
							if (loisLogLevel <= 2) {
								messageStream[Math.min(2,loisLogLevel)].println(echo);
							} else if (loisLogLevel == 11) { //print a specifically tagged message
								messageStream[3].println(echo);
							} else {
								messageStream[4].println(echo);
							}
							break;
						}
					}
					
					if (logger.isTraceEnabled()) {
						logger.trace("run() - end");
					}
				}
			};
			
			//start the thread for those LOIS log messages
			scheduler = Executors.newScheduledThreadPool(1);
			// First run after one second, then every second; on this single thread, runs never
			// overlap.
			scheduler.scheduleAtFixedRate(loisLogMonitor, 1000L, 1000L,
				TimeUnit.MILLISECONDS);

			if (logger.isTraceEnabled()) {
				logger.trace("MsgListenerLog() - end");
			}
		}

		public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}

			// Takes the first entry of the inherited message list; a trailing newline is dropped
			// so println does not add a blank line.
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			if (msgString.endsWith("\n"))
				msgString = msgString.substring(0, msgString.length() - 1);

			// add to the treemap based on msgId
			try {
				// The key is the number after the last colon of the JMS message ID; for example,
				// an ID ending in ":42" gives 42. On a JMSException the line is logged and not
				// stored, but the scanning below still runs.
				Integer key = Integer.valueOf(msg.getJMSMessageID().substring(
					msg.getJMSMessageID().lastIndexOf(":") + 1));
				treemap.put(key, msgString);
			} catch (JMSException e) {
				logger.error("run()", e);
			}

			// Only the first matching pattern in this chain sends. Example: "Level_2:Num Pixels
			// ... (45.5%)" sends "45.5", the text between the last '(' and the next '%'.
			if (msgString.contains("Level_2:Num Pixels")) {
				int idx1 = msgString.lastIndexOf('(') + 1;
				int idx2 = msgString.indexOf('%', idx1);
				String percentage = msgString.substring(idx1, idx2).trim();
				Messenger.sendInternalMessage("loisCCDReadout", percentage);
			} else if (msgString.contains("Level_2:Final Num Pixels")) {
				Messenger.sendInternalMessage("loisCCDReadout", "100.0");
			} else if (msgString
				.contains("Level_1:readi: 1st pxl progtimer is 15")) {
				Messenger.sendInternalMessage("loisCCDReadout", "0.0");
				// Besides resetting readout progress, this line reports a completed exposure to
				// automation.
				Messenger.sendInternalMessage("automationLogInfo", HelperUtilities.generateNameValueInfo("COMPLETED_ACTION", "EXPOSURE"));
			} else if (msgString.contains("Level_5:Adjusting row count per")) {
				int idx1 = msgString.lastIndexOf('(') + 1;
				int idx2 = msgString.indexOf(')', idx1);
				// The frame count is the text between the last '(' and the next ')'.
				String num = msgString.substring(idx1, idx2).trim();
				Messenger.sendInternalMessage("guiderLogInfo", HelperUtilities.generateNameValueInfo("guideTotalFrames", num));
			} else if (msgString.contains("Level_0:Exposure blocked:")) {
				Messenger.sendInternalMessage("loisBlockedExposure", "true");
			}
			
			// productId was read once from the running product when the console was built.
			if (productId.contains("hipo")) {
				
				if (msgString.contains(ccdTempIndicator)) {
					String str = msgString.substring(msgString.indexOf(ccdTempIndicator) + ccdTempIndicator.length());
					// Splits the remainder on runs of whitespace and commas; the first two tokens
					// are sent as primary and secondary temperature.
					String[] params = str.split("[\\s,]+");
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("ccdPrimaryTemp", params[0]));
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("ccdSecondaryTemp", params[1]));
				} else if (msgString.contains(filterPositionsIndicator)) {
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("filterPosition", msgString.substring(msgString.indexOf(filterPositionsIndicator) + filterPositionsIndicator.length())));
				} else if (msgString.contains(focusPositionsIndicator)) {
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("focusPosition", msgString.substring(msgString.indexOf(focusPositionsIndicator) + focusPositionsIndicator.length())));
				} else if (msgString.contains(rrLedIndicator)) {
					// Everything after the indicator must parse as an integer; it is then turned
					// into a percentage string.
					int num = Integer.parseInt(msgString.substring(msgString.indexOf(rrLedIndicator) + rrLedIndicator.length()));
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("rrLedValue", getLedLevelInPercent(num)));
				} else if (msgString.contains(shLedIndicator)) {
					int num = Integer.parseInt(msgString.substring(msgString.indexOf(shLedIndicator) + shLedIndicator.length()));
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("shLedValue", getLedLevelInPercent(num)));
				} else if (msgString.contains(oneHzLedIndicator)) {
					// Takes the three characters after the indicator, trimmed, so the line needs
					// at least three characters after it.
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("oneHzLedValue", msgString.substring(msgString.indexOf(oneHzLedIndicator) + oneHzLedIndicator.length(), msgString.indexOf(oneHzLedIndicator) + oneHzLedIndicator.length() + 3).trim()));
				}
			}
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
	}
	
	private String getLedLevelInPercent(int num) {
		if (logger.isTraceEnabled()) {
			logger.trace("getLedLevelInPercent(int num=" + num + ") - start");
		}
		
		// Readings of 2047 or less are reported as 0%.
		if (num <= 2047) {
			if (logger.isTraceEnabled()) {
				logger.trace("getLedLevelInPercent(int) - end - return value=" + "0%");
			}
			return "0%";
		}

		// Example: 4095 gives (4095 - 2585) / 15.1 = 100.0, rounded to "100%"; 2600 gives 15 /
		// 15.1 ≈ 0.99, rounded to "1%".
		String returnString = Integer.toString(Math.round((num - 2585) / 15.1f)) + "%";
		if (logger.isTraceEnabled()) {
			logger.trace("getLedLevelInPercent(int) - end - return value=" + returnString);
		}
		return returnString;
	}
}
