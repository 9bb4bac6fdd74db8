/*
 * Immutable pair of broker user id and password, read when a connection factory is built; both
 * values are returned exactly as passed, null included.
 */
package edu.welrivex.lig.jms.utils;

/**
 * User id and password for the message broker connection.
 */
public class ConnectionDetails {

	private final String userId;
	private final String password;

	/**
	 * @param userId the broker user id
	 * @param password the broker password
	 */
	public ConnectionDetails(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	/**
	 * @return the user id, as given
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the password, as given
	 */
	public String getPassword() {
		return password;
	}
}
