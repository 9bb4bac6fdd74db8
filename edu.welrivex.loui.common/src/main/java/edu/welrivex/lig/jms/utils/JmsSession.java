/*
 * Holds one process-wide ConnectionDetails in a volatile field, so a value set on any thread is
 * seen by the next factory build on the broker thread. Null means the factory is built without
 * credentials.
 */
package edu.welrivex.lig.jms.utils;

/**
 * Process-wide holder of the broker credentials. The Messenger uses them for its next connection.
 */
public final class JmsSession {

	private static final JmsSession instance = new JmsSession();

	private volatile ConnectionDetails connectionDetail;

	private JmsSession() {
	}

	/**
	 * @return the single instance
	 */
	public static JmsSession getInstance() {
		return instance;
	}

	/**
	 * @return the stored credentials, or null when none were set (anonymous connection)
	 */
	public ConnectionDetails getConnectionDetail() {
		return connectionDetail;
	}

	/**
	 * Stores the credentials used by the next broker connection.
	 * 
	 * @param connectionDetail the user id and password
	 */
	public void setConnectionDetail(ConnectionDetails connectionDetail) {
		this.connectionDetail = connectionDetail;
	}
}
