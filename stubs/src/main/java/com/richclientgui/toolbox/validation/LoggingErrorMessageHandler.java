// Stand-in for the RCP Toolbox validation kit: an error message handler that writes to the log4j log.
package com.richclientgui.toolbox.validation;

import org.apache.log4j.Logger;

/** Writes field errors and warnings to the log rather than to a dialog or a status line. */
public class LoggingErrorMessageHandler implements IFieldErrorMessageHandler {

	private static final Logger logger = Logger.getLogger(LoggingErrorMessageHandler.class);

	public void handleErrorMessage(String message, String input) {
		logger.warn("Invalid input \"" + input + "\": " + message);
	}

	public void handleWarningMessage(String message, String input) {
		logger.info("Input \"" + input + "\": " + message);
	}

	public void clearMessage() {
	}
}
