/*
 * Shows log lines from the distributed "loisLog" topic in an Eclipse console, printing each line
 * as soon as the listener takes it, coloured by the level parsed from its "Level_N:" prefix and
 * filtered by a console log level from 0 to 4. The same pass turns selected lines into internal
 * messages for CCD readout, automation, guider, blocked-exposure and HIPO consumers. There is no
 * queue or timer, so lines are displayed in the order run takes them. The listener is created
 * inline and not kept, and dispose only unsubscribes by this class's name.
 */
package edu.welrivex.loui.common;

import edu.welrivex.lig.common.utils.HelperUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class LogConsoleOld extends MessageConsole {
	  private static final Logger logger = Logger.getLogger(LogConsoleOld.class);

      private static final Color COLOR_ORANGE = new Color(Display.getDefault(), ColorNames.ORANGE);
      private int num = 5;
      /**
       * Filter level, read for each message. It must stay within 0..4 because updateName uses it
       * as an index into logLevelLabels.
       */
      private int logLevel=4;
      private String[] logLevelLabels = {"Fatal (0)", "Error (0+1)", "Script (0+1+11)", "Warning (0+1+2+11)",  "All"};
      private String baseName = "LOIS log";
      private MessageConsoleStream[] messageStream = new MessageConsoleStream[num];
      /**
       * Read once at construction; a "hipo" product id enables the HIPO parsing in the listener.
       */
      private String productId=Platform.getProduct().getId();

		/**
		 * Must be created on the SWT UI thread, because the colours come from
		 * Display.getCurrent(), which returns null on other threads.
		 */
		public LogConsoleOld() {
			super("", null);
			
			if (logger.isTraceEnabled()){
				logger.trace("LogConsole() - start");
			}
			

			// from most important (0) and down to the least
			super.setName(baseName);
		    // Stream index follows the level: 0 red, 1 orange, 2 blue, 3 dark green for level-11
		    // lines, 4 black for the rest.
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
		    Messenger.addDistributedMessageListener("loisLog", new MsgListenerLog(), this.getClass().getName(), true);
		    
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

	    	// The value is not range-checked and applies from the next received message.
	    	this.logLevel=logLevel;
	    	
	    	if (logger.isTraceEnabled()){
				logger.trace("setLogLevel(int) - end");
			}
	    }
	    
		public void updateName() {
			StringBuilder sb = new StringBuilder();
			sb.append(baseName);
			sb.append(" - ");
			// E.g. logLevel 3 gives "LOIS log - Warning (0+1+2+11)".
			sb.append(logLevelLabels[logLevel]);
			super.setName(sb.toString());
		}
		
	public class MsgListenerLog extends MessageListenerForRCP {

		private final Logger logger = Logger.getLogger(MsgListenerLog.class);

		private final String ccdTempIndicator = "CCD Temp:";
		private final String filterPositionsIndicator = "HIPO Filter Wheel is at Position=";
		private final String focusPositionsIndicator = "HIPO Focus Stage is at Position=";
		private final String rrLedIndicator = "hipo RR_LEDSET ";
		private final String shLedIndicator = "hipo SH_LEDSET ";
		private final String oneHzLedIndicator = "hipo ONEHZLED_";

		
				
		/**
		 * Runs once per received message and prints to the console streams directly, so printing
		 * happens on whichever thread calls run.
		 */
		@Override
		public void run() {
				// removeLast takes the entry at the end of the inherited message collection.
				Message msg = message.removeLast();
				String msgString = getMessageString(msg);
				
				if (msgString.endsWith("\n")) msgString = msgString.substring(0,msgString.length()-1);  // remove last newline if any
				// E.g. "Level_2:Num Pixels..." gives ind1 6 and ind2 7, so the level is 2. If
				// parsing throws, the level stays 10, which only console level 4 shows.
				int ind1 = msgString.indexOf("Level_") + 6;
				int ind2 = msgString.indexOf(':', ind1);
				int loisLogLevel = 10;
				try {
					loisLogLevel = Integer.parseInt(msgString.substring(
							ind1,
							ind2));
				} catch (Exception e) {}

				// Level 0, or any unlisted value, shows only level 0. Level 1 prints level 1 and
				// then falls through to show level 0. Level 2 adds level 11 in green, level 3 adds
				// level 2 in blue, and level 4 also prints everything else in black.
				switch (logLevel) {
				case 1:
					if (loisLogLevel == 1)
						messageStream[1].println(msgString);
				default:
					if (loisLogLevel == 0)
						messageStream[0].println(msgString);
					break;
				case 2:
					if (loisLogLevel < 2)
						messageStream[Math.min(1, loisLogLevel)].println(msgString);
					else if (loisLogLevel == 11)
						messageStream[3].println(msgString);
					break;
				case 3:
					if (loisLogLevel <= 2)
						messageStream[Math.min(2, loisLogLevel)].println(msgString);
					else if (loisLogLevel == 11)
						messageStream[3].println(msgString);
					break;
				case 4:
					if (loisLogLevel <= 2)
						messageStream[Math.min(2, loisLogLevel)].println(msgString);
					else if (loisLogLevel == 11)
						messageStream[3].println(msgString);
					else
						messageStream[4].println(msgString);
					break;
				}

				
				// Small routines to catch two-phase signals sent by LOIS.
				// Have we entered the second CCD readout phase?
				if (msgString.contains("Level_2:Num Pixels")) {
					// Only the first matching check in this chain fires. E.g. "(42.0%)" gives
					// "42.0".
					int idx1 = msgString.lastIndexOf('(')+1;
					int idx2 = msgString.indexOf('%',idx1);
					String percentage = msgString.substring(idx1,idx2).trim();
					Messenger.sendInternalMessage("loisCCDReadout", percentage);
				// Did we finish the second CCD readout phase?
				} else if (msgString.contains("Level_2:Final Num Pixels")) {
					Messenger.sendInternalMessage("loisCCDReadout", "100.0");			
				// Is the first pixel readout progress timer on its first value?
				} else if (msgString.contains("Level_1:readi: 1st pxl progtimer is 15")) {
					// The line that resets readout progress to 0.0 also reports a completed
					// exposure.
					Messenger.sendInternalMessage("loisCCDReadout", "0.0");			
					// Report the completed exposure to the automation
					Messenger.sendInternalMessage("automationLogInfo", HelperUtilities.generateNameValueInfo("COMPLETED_ACTION", "EXPOSURE"));
				// Guider messages
				} else if (msgString.contains("Level_5:Adjusting row count per")) {
					// E.g. "... (8)" gives "8" frames.
					int idx1 = msgString.lastIndexOf('(')+1;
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
						// E.g. "CCD Temp:182,195" splits on commas or whitespace into primary 182
						// and secondary 195.
						String str = msgString.substring(msgString.indexOf(ccdTempIndicator) + ccdTempIndicator.length());
	        			String[] params = str.split("[\\s,]+");
						Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("ccdPrimaryTemp",params[0]));			
						Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("ccdSecondaryTemp",params[1]));							
					} else if (msgString.contains(filterPositionsIndicator)) { 	// the line - HIPO Filter Wheel is at Position=1 
						Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("filterPosition",msgString.substring(msgString.indexOf(filterPositionsIndicator) + filterPositionsIndicator.length())));				
					} else if (msgString.contains(focusPositionsIndicator)) { 	// the line - HIPO Focus Stage is at Position=1 
						Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("focusPosition",msgString.substring(msgString.indexOf(focusPositionsIndicator) + focusPositionsIndicator.length())));				
					} else if (msgString.contains(rrLedIndicator)) {  //hipo RR_LEDSET 2585
						// The rest of the line must parse as an integer; 2585 maps to "0%".
						int num = Integer.parseInt(msgString.substring(msgString.indexOf(rrLedIndicator) + rrLedIndicator.length()));
						Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("rrLedValue",getLedLevelInPercent(num)));				
					} else if (msgString.contains(shLedIndicator)) {
						int num = Integer.parseInt(msgString.substring(msgString.indexOf(shLedIndicator) + shLedIndicator.length()));
						Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("shLedValue",getLedLevelInPercent(num)));						
					} else if (msgString.contains(oneHzLedIndicator)) {  //hipo ONEHZLED_ON
						// A window of up to three characters after the indicator, trimmed. It
						// stops at the end of the line.
						Messenger.sendInternalMessage("hipoLogInfo", HelperUtilities.generateNameValueInfo("oneHzLedValue",msgString.substring(msgString.indexOf(oneHzLedIndicator) + oneHzLedIndicator.length(), Math.min(msgString.indexOf(oneHzLedIndicator) + oneHzLedIndicator.length()+3, msgString.length())).trim()));				
					}			
				}  // end of HIPO specific
				
				if (logger.isTraceEnabled()){
					logger.trace("run() - end");
				}
		}
    }
	/**
	 * Returns "0%" for 2047 or less, otherwise (num-2585)/15.1 rounded with "%" appended. E.g.
	 * 2888 gives 303/15.1 ≈ 20.07, so "20%"; 4095 gives "100%".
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
