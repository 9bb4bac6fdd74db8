/*
 * Formats one-line log texts for broker traffic by plain concatenation: topic "X" and message "Y"
 * give "Sent to topic [X]: Y". Null arguments print as "null".
 */
package edu.welrivex.lig.common.utils;

/**
 * Builds the log lines written for broker traffic.
 */
public final class LoggerUtilities {

	private LoggerUtilities() {
	}

	/**
	 * @param topic the topic the message was sent to
	 * @param message the message text
	 * @return one line of log text
	 */
	public static String generateBrokerSendLogMessage(String topic, String message) {
		return "Sent to topic [" + topic + "]: " + message;
	}

	/**
	 * @param topic the topic the message came from
	 * @param message the message text
	 * @return one line of log text
	 */
	public static String generateBrokerReceiveLogMessage(String topic, String message) {
		return "Received from topic [" + topic + "]: " + message;
	}
}
