/*
 * Shows log lines received on the distributed "loisLog" topic in an Eclipse console, colouring
 * each by the number in its "Level_N:" prefix and filtering by a console log level from 0 to 4.
 * The inner listener handles each incoming message: it stores the text in a synchronized map keyed
 * by the number that ends the JMS message ID, and turns selected lines into internal messages for
 * CCD readout, guider, blocked-exposure, HIPO and LMI consumers. A scheduled task drains that map
 * in key order and prints the lines. dispose ends both the subscription and that task.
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

public class LogConsole extends MessageConsole {
	  private static final Logger logger = Logger.getLogger(LogConsole.class);
      private static final Color COLOR_ORANGE = new Color(Display.getDefault(), ColorNames.ORANGE);
      /**
       * Sizes the stream array: index 0 is the most important level and index 4 takes all
       * remaining lines.
       */
      private int num = 5;
      /**
       * Console filter level from 0 to 4, read by the drain task for each line. updateName also
       * uses it as an index into logLevelLabels, so it must stay within 0..4. The default of 4
       * shows every line.
       */
      private int logLevel=4;
      private String[] logLevelLabels = {"Fatal (0)", "Error (0+1)", "Script (0+1+11)", "Warning (0+1+2+11)",  "All"};
      private String baseName = "LOIS log";
      private MessageConsoleStream[] messageStream = new MessageConsoleStream[num];
      /**
       * Read once at construction; the listener checks it for "hipo" or "lmi" to turn on
       * product-specific parsing.
       */
      private String productId=Platform.getProduct().getId();
      /**
       * Kept so dispose can reach the listener's scheduler.
       */
      private MsgListenerLog msgListenerLog;

		/**
		 * Must be created on the SWT UI thread, because the colours are looked up through
		 * Display.getCurrent(), which returns null on other threads.
		 */
		public LogConsole() {
			super("", null);
			
			if (logger.isTraceEnabled()){
				logger.trace("LogConsole() - start");
			}
			
			// from most important (0) and down to the least
			super.setName(baseName);
		    // Streams by level: 0 red, 1 orange, 2 blue, 3 dark green for level-11 lines, 4 black
		    // for all other lines.
		    messageStream[0] = newMessageStream();
		    messageStream[0].setColor(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		    messageStream[1] = newMessageStream();
		    messageStream[1].setColor(COLOR_ORANGE);
		    messageStream[2] = newMessageStream();
		    messageStream[2].setColor(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		    messageStream[3] = newMessageStream();
		    messageStream[3].setColor(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		    messageStream[4] = newMessageStream();
		    messageStream[4].setColor(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		    
		    // subscribe for loisLog messages
		    msgListenerLog = new MsgListenerLog();
		    // The listener is built before subscribing, so its drain task is already scheduled
		    // when the first message can arrive.
		    Messenger.addDistributedMessageListener("loisLog", msgListenerLog, this.getClass().getName(), true);
		    
		    if (logger.isTraceEnabled()){
				logger.trace("LogConsole() - end");
			}
		}

		/**
		 * Disposes the console when it is no longer required.
		 */
		@Override
        protected void dispose() {
			if (logger.isTraceEnabled()){
				logger.trace("dispose() - start");
			}

			Messenger.removeDistributedMessageListener("loisLog", this.getClass().getName(), true);
			// shutdownNow stops the drain task, and entries still in the map are not printed.
			msgListenerLog.scheduler.shutdownNow();
			
			if (logger.isTraceEnabled()){
				logger.trace("dispose() - end");
			}
		}
		
		public int getLogLevel() {
			if (logger.isTraceEnabled()){
				logger.trace("getLogLevel() - start");
			}
      	  
      	  if (logger.isTraceEnabled()){
				logger.trace(new StringBuilder().append("getLogLevel() - end - return value=").append(logLevel).toString());
			}
	      	return logLevel;
	    }

	    public void setLogLevel(int logLevel) {
	    	if (logger.isTraceEnabled()){
				logger.trace(new StringBuilder().append("setLogLevel(int logLevel=").append(logLevel).append(") - start").toString());
			}

	    	// The value is not range-checked. It takes effect on the next drain tick and appears
	    	// in the console name only after updateName.
	    	this.logLevel=logLevel;
	    	
	    	if (logger.isTraceEnabled()){
				logger.trace("setLogLevel(int) - end");
			}
	    }
	    
		public void updateName() {
			StringBuilder sb = new StringBuilder();
			sb.append(baseName);
			sb.append(" - ");
			// E.g. logLevel 2 gives "LOIS log - Script (0+1+11)".
			sb.append(logLevelLabels[logLevel]);
			super.setName(sb.toString());
		}
		
	public class MsgListenerLog extends MessageListenerForRCP {

		private final Logger logger = Logger.getLogger(MsgListenerLog.class);

		/**
		 * Each indicator is matched anywhere in a line, and the text after it is taken as the
		 * value.
		 */
		private final String ccdTempIndicator = "CCD Temp:";
		private final String filterPositionsIndicator = "HIPO Filter Wheel is at Position=";
		private final String focusPositionsIndicator = "HIPO Focus Stage is at Position=";
		private final String rrLedIndicator = "hipo RR_LEDSET ";
		private final String shLedIndicator = "hipo SH_LEDSET ";
		private final String oneHzLedIndicator = "hipo ONEHZLED_";
		
		/**
		 * Written by the listener and drained by the scheduler thread, hence synchronized. Sorting
		 * by key prints lines in message-ID order even when they arrive out of order, and a
		 * repeated key replaces the earlier text.
		 */
		private SortedMap<Integer,String> treemap = Collections.synchronizedSortedMap(new TreeMap<Integer,String>());
		
		private Runnable loisLogMonitor;
		
		private ScheduledExecutorService scheduler;

		public MsgListenerLog() {
			super();
			
			if (logger.isTraceEnabled()) {
				logger.trace("MsgListenerLog() - start");
			}
			
			loisLogMonitor = new Runnable() {
				public void run() { 
					if (logger.isTraceEnabled()) {
						logger.trace("run() - start");
					}
					
					// Get size of the map
					int size = treemap.size();
					
					// Process (and remove) up to 25 messages from treemap
					for (int i = 0; i < Math.min(25, size); i++) {
						
        		        // Get the first entry's value
						String echo = treemap.remove(treemap.firstKey());
						
						// Extract log level from start of message
						int ind1 = echo.indexOf("Level_") + 6;
						// E.g. "Level_11:script done" gives ind1 6 and ind2 8, so the level parses
						// as 11. If parsing throws, the level stays 10, which only console level 4
						// prints, on stream 4.
						int ind2 = echo.indexOf(':', ind1);
						int loisLogLevel = 10;
						try {
							loisLogLevel = Integer.parseInt(echo.substring(ind1, ind2));
						} catch (Exception e) {}
						
						// Display log message according to the console log level
						switch (logLevel) {
						// Level 1 prints level-1 lines and then falls through into default to
						// print level-0 lines as well. Level 0, and any value not listed, shows
						// only level 0.
						case 1:
							if (loisLogLevel == 1)
								messageStream[1].println(echo);
						default:
							if (loisLogLevel == 0)
								messageStream[0].println(echo);
							break;
						// Level 0 goes to stream 0 and level 1 to stream 1, while level 11 goes to
						// the green stream.
						case 2:
							if (loisLogLevel < 2)
								messageStream[Math.min(1, loisLogLevel)].println(echo);
							else if (loisLogLevel == 11)
								messageStream[3].println(echo);
							break;
						case 3:
							if (loisLogLevel <= 2)
								messageStream[Math.min(2, loisLogLevel)].println(echo);
							else if (loisLogLevel == 11)
								messageStream[3].println(echo);
							break;
						// Same as level 3, but every other level, including unparsed lines left at
						// 10, also goes to the black stream.
						case 4:
							if (loisLogLevel <= 2)
								messageStream[Math.min(2, loisLogLevel)].println(echo);
							else if (loisLogLevel == 11)
								messageStream[3].println(echo);
							else
								messageStream[4].println(echo);
							break;
						}
					}
					
					if (logger.isTraceEnabled()) {
						logger.trace("run() - end");
					}
				}
			};
				
			// One thread runs the drain task, first after 1 s and then every 500 ms.
			scheduler = Executors.newScheduledThreadPool(1);
			scheduler.scheduleAtFixedRate(loisLogMonitor, 1000, 500, TimeUnit.MILLISECONDS);					
			
			if (logger.isTraceEnabled()) {
				logger.trace("MsgListenerLog() - end");
			}
		}
		
		/**
		 * Called once for each received message. It only queues the line, so printing happens on
		 * the scheduler thread.
		 */
		public void run() {
			// Initialize log message and key
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);

			// The trailing newline is dropped because println adds its own.
			if (msgString.endsWith("\n")) msgString = msgString.substring(0,msgString.length()-1);  // remove last newline if any
			
			// Add incoming key/message pair to the treemap
			Integer key;
			try {
				// E.g. an ID ending in ":42" gives key 42. If reading the ID throws JMSException,
				// the line is logged as an error and never shown, but the signal checks below
				// still run on it.
				key = Integer.valueOf(msg.getJMSMessageID().substring(msg.getJMSMessageID().lastIndexOf(":") + 1));
				treemap.put(key, msgString);
			} catch (JMSException e) {
				logger.error("run()", e);
			}
			
			// Small routines to catch two-phase signals sent by LOIS.
			// Have we entered the second CCD readout phase?
			if (msgString.contains("Level_2:Num Pixels")) {
				// Only the first matching check in this chain fires. E.g. "(37.5 %)" yields
				// "37.5": the text from after the last '(' up to the next '%', trimmed.
				int idx1 = msgString.lastIndexOf('(')+1;
				int idx2 = msgString.indexOf('%',idx1);
				String percentage = msgString.substring(idx1,idx2).trim();
				Messenger.sendInternalMessage("loisCCDReadout", percentage);
			// Did we finish the second CCD readout phase?
			} else if (msgString.contains("Level_2:Final Num Pixels")) {
				Messenger.sendInternalMessage("loisCCDReadout", "100.0");			
			// Is the first pixel readout progress timer on its first value?
			} else if (msgString.contains("Level_1:readi: 1st pxl progtimer is 15")) {
				Messenger.sendInternalMessage("loisCCDReadout", "0.0");			
			} else if (msgString.contains("Level_5:Adjusting row count per")) {
				int idx1 = msgString.lastIndexOf('(')+1;
				// E.g. "... (12)" gives "12" as the total frame count.
				int idx2 = msgString.indexOf(')',idx1);
				String num = msgString.substring(idx1,idx2).trim(); // get number of frames
				Messenger.sendInternalMessage("guiderLogInfo", HelperUtilities.generateNameValueInfo("guideTotalFrames", num));			
			} else if (msgString.contains("Level_0:Exposure blocked:")) {
				Messenger.sendInternalMessage("loisBlockedExposure", "true");			
			}
				
			// HIPO specific
			if (productId.contains("hipo")) {
				// Routine to catch CCD info
				if (msgString.contains(ccdTempIndicator)) { 	// the line - CCD Temp:182 195
					// E.g. "CCD Temp:182 195" leaves "182 195", which is split on spaces or commas
					// into primary 182 and secondary 195.
					String str = msgString.substring(msgString.indexOf(ccdTempIndicator) + ccdTempIndicator.length());
        			String[] params = str.split("[\\s,]+");
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("ccdPrimaryTemp",params[0]));			
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("ccdSecondaryTemp",params[1]));							
				} else if (msgString.contains(filterPositionsIndicator)) { 	// the line - HIPO Filter Wheel is at Position=1 
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("filterPosition",msgString.substring(msgString.indexOf(filterPositionsIndicator) + filterPositionsIndicator.length())));				
				} else if (msgString.contains(focusPositionsIndicator)) { 	// the line - HIPO Focus Stage is at Position=1 
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("focusPosition",msgString.substring(msgString.indexOf(focusPositionsIndicator) + focusPositionsIndicator.length())));				
				} else if (msgString.contains(rrLedIndicator)) {  //hipo RR_LEDSET 2585
					// The whole rest of the line must parse as an integer; 2585 is sent as "0%".
					int num = Integer.parseInt(msgString.substring(msgString.indexOf(rrLedIndicator) + rrLedIndicator.length()));
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("rrLedValue",getLedLevelInPercent(num)));				
				} else if (msgString.contains(shLedIndicator)) {
					int num = Integer.parseInt(msgString.substring(msgString.indexOf(shLedIndicator) + shLedIndicator.length()));
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("shLedValue",getLedLevelInPercent(num)));						
				} else if (msgString.contains(oneHzLedIndicator)) {  //hipo ONEHZLED_ON
					// A window of up to three characters after the indicator, trimmed.
					Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("oneHzLedValue",msgString.substring(msgString.indexOf(oneHzLedIndicator) + oneHzLedIndicator.length(), Math.min(msgString.length(), msgString.indexOf(oneHzLedIndicator) + oneHzLedIndicator.length()+3)).trim()));				
				}			
			}  // end of HIPO specific
			
			// LMI specific
			if (productId.contains("lmi")) {				
				// Whole Level_9 lines are forwarded, independently of the HIPO checks above.
				if (msgString.contains("Level_9")) {        	
					Messenger.sendInternalMessage("lmiLogInfo", msgString);
				}
			}

			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
    }
	/**
	 * Maps an LED setting to a percent string: 2047 or less gives "0%", otherwise (num-2585)/15.1
	 * rounded. E.g. 4095 gives 1510/15.1 = 100, so "100%"; 3340 gives 755/15.1 = 50, so "50%".
	 */
	private String getLedLevelInPercent(int num) {
		
		if (logger.isTraceEnabled()){
			logger.trace(new StringBuilder().append("getLedLevelInPercent(int num=").append(num).append(") - start").toString());
		}
    	
    	// 2047 and below - led is off
    	if (num <= 2047) {
    		
    		if (logger.isTraceEnabled()){
				logger.trace("getLedLevelInPercent(int) - end - return value=0%");
			}
      		return "0%";
    	}
    	// 2585 is 0 and 4095 is 100
    	// perc=(n-2585)/15.1, round to integer, return string
    	final String returnString = new StringBuilder(Integer.toString(Math.round(((float)(num - 2585))/15.1f))).append("%").toString();
    	if (logger.isTraceEnabled()){
			logger.trace(new StringBuilder().append("getLedLevelInPercent(int) - end - return value=").append(returnString).toString());
		}
    	return returnString;
	}

}
