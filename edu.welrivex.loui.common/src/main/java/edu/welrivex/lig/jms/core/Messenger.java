package edu.welrivex.lig.jms.core;

import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.jms.utils.ConnectionDetails;
import edu.welrivex.lig.jms.utils.JmsSession;
import edu.welrivex.lig.jms.utils.JmsUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.thread.TaskRunnerFactory;
import org.apache.log4j.Logger;

/**
 * Publish/subscribe messaging of LOUI.
 * <p>
 * Distributed messages go through JMS topics on the ActiveMQ broker at
 * {@link JmsUtilities#getBrokerAddress()}. The connection is made on first use, by one daemon
 * thread that does all broker work in call order, so the callers never wait for the broker. When
 * the connection is lost it is made again and the listeners are subscribed again. A topic flagged
 * {@code lois} is a topic of our LOIS instance: on the broker it is named
 * {@code LOUI.<loisMachineName>.<topic>} when a LOIS machine name is configured, else
 * {@code <topic>}.
 * <p>
 * Internal messages stay in this JVM: they are TextMessages delivered to the listeners of the
 * topic of the internal bus, a namespace separate from the broker topics.
 * <p>
 * Listeners are registered under (topic, owner id): registering again under the same key replaces
 * the listener, and removing a key that is not registered does nothing.
 */
public final class Messenger {

	private static final Logger logger = Logger.getLogger(Messenger.class);

	/** Delay before a new connection attempt after a failure. */
	private static final long RETRY_DELAY_MS = 5000;

	/** Longest time {@link #testBroker()} waits for the broker. */
	private static final long TEST_TIMEOUT_MS = 5000;

	private static final String ID_PREFIX = "LOUI-" + UUID.randomUUID() + "-";
	private static final AtomicLong correlationCounter = new AtomicLong();
	private static final AtomicInteger internalSequence = new AtomicInteger();

	/** Internal bus: topic to (owner id to listener). */
	private static final Map<String, Map<String, MessageListenerForRCP>> internalListeners = new ConcurrentHashMap<String, Map<String, MessageListenerForRCP>>();

	/** The only thread that touches the broker state below. */
	private static final ScheduledExecutorService brokerThread = new ScheduledThreadPoolExecutor(1,
			daemonThreads("LOUI Messenger"));

	/** Distributed listeners by (physical topic, owner id). */
	private static final Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();
	private static Connection connection;
	private static Session producerSession;
	private static MessageProducer producer;
	private static long nextConnectAttempt;
	private static boolean retryScheduled;

	private Messenger() {
	}

	/**
	 * Publishes a text message on a broker topic. Returns at once; the message is sent in the
	 * background and dropped (with a log entry) when the broker cannot be reached.
	 * 
	 * @param topic the topic name
	 * @param text the message text
	 * @param lois true for a topic of our LOIS instance
	 * @return the JMSCorrelationID set on the message, unique; never null
	 */
	public static String sendDistributedMessage(String topic, final String text, boolean lois) {
		final String correlationId = ID_PREFIX + correlationCounter.incrementAndGet();
		final String physicalTopic = physicalTopic(topic, lois);
		submit(new Runnable() {
			public void run() {
				if (!ensureConnected()) {
					logger.warn("Not connected to the broker; message to " + physicalTopic + " dropped");
					return;
				}
				try {
					TextMessage msg = producerSession.createTextMessage(text);
					msg.setJMSCorrelationID(correlationId);
					producer.send(producerSession.createTopic(physicalTopic), msg);
				} catch (JMSException e) {
					logger.error("sendDistributedMessage - message to " + physicalTopic + " failed", e);
					connectionLost(connection);
				}
			}
		});
		return correlationId;
	}

	/**
	 * Subscribes a listener to a broker topic, replacing any listener of the same topic and owner.
	 * The subscription is kept and made again after a reconnection. Own messages are received too.
	 * 
	 * @param topic the topic name
	 * @param listener the listener
	 * @param ownerId the owner, usually the class name of the caller
	 * @param lois true for a topic of our LOIS instance
	 */
	public static void addDistributedMessageListener(String topic, MessageListenerForRCP listener, String ownerId,
			boolean lois) {
		final String physical = physicalTopic(topic, lois);
		final String key = key(physical, ownerId);
		final Subscription subscription = new Subscription(physical, listener);
		submit(new Runnable() {
			public void run() {
				unsubscribe(subscriptions.put(key, subscription));
				ensureConnected();
				subscribe(subscription);
			}
		});
	}

	/**
	 * Removes the listener registered under the topic and owner; does nothing when there is none.
	 * 
	 * @param topic the topic name
	 * @param ownerId the owner given when adding
	 * @param lois the flag given when adding
	 */
	public static void removeDistributedMessageListener(String topic, String ownerId, boolean lois) {
		final String key = key(physicalTopic(topic, lois), ownerId);
		submit(new Runnable() {
			public void run() {
				unsubscribe(subscriptions.remove(key));
			}
		});
	}

	/**
	 * Delivers a text message to the listeners of an internal topic, in this JVM only. The message
	 * is a javax.jms TextMessage with the topic as destination, a time stamp and an id ending in
	 * ":&lt;sequence number&gt;". Without listeners it is dropped.
	 * 
	 * @param topic the internal topic name
	 * @param text the message text
	 */
	public static void sendInternalMessage(String topic, String text) {
		Map<String, MessageListenerForRCP> listeners = internalListeners.get(topic);
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		ActiveMQTextMessage msg = new ActiveMQTextMessage();
		try {
			msg.setText(text);
			msg.setJMSDestination(new ActiveMQTopic(topic));
			msg.setJMSTimestamp(System.currentTimeMillis());
			msg.setJMSMessageID("ID:loui-internal:1:1:1:" + internalSequence.incrementAndGet());
			msg.setJMSCorrelationID(ID_PREFIX + correlationCounter.incrementAndGet());
		} catch (JMSException e) {
			logger.error("sendInternalMessage(String, String)", e);
			return;
		}
		for (MessageListenerForRCP listener : listeners.values()) {
			try {
				listener.onMessage(msg);
			} catch (RuntimeException e) {
				logger.error("sendInternalMessage(String, String) - listener failed", e);
			}
		}
	}

	/**
	 * Registers a listener on an internal topic, replacing any listener of the same topic and owner.
	 * 
	 * @param topic the internal topic name
	 * @param listener the listener
	 * @param ownerId the owner, usually the class name of the caller
	 */
	public static void addInternalMessageListener(String topic, MessageListenerForRCP listener, String ownerId) {
		Map<String, MessageListenerForRCP> listeners = internalListeners.get(topic);
		if (listeners == null) {
			internalListeners.putIfAbsent(topic, new ConcurrentHashMap<String, MessageListenerForRCP>());
			listeners = internalListeners.get(topic);
		}
		listeners.put(ownerId, listener);
	}

	/**
	 * Removes the internal listener registered under the topic and owner; does nothing when there
	 * is none.
	 * 
	 * @param topic the internal topic name
	 * @param ownerId the owner given when adding
	 */
	public static void removeInternalMessageListener(String topic, String ownerId) {
		Map<String, MessageListenerForRCP> listeners = internalListeners.get(topic);
		if (listeners != null) {
			listeners.remove(ownerId);
		}
	}

	/**
	 * Opens and closes a fresh connection to the broker, waiting at most 5 seconds.
	 * 
	 * @return null when the broker answered, else a description of the problem
	 */
	public static String testBroker() {
		final String address = JmsUtilities.getBrokerAddress();
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			public Void call() throws Exception {
				Connection c = createFactory().createConnection();
				try {
					c.start();
					c.createSession(false, Session.AUTO_ACKNOWLEDGE).close();
				} finally {
					c.close();
				}
				return null;
			}
		});
		daemonThreads("LOUI Broker Test").newThread(task).start();
		String problem;
		try {
			task.get(TEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			return null;
		} catch (TimeoutException e) {
			task.cancel(true);
			problem = "No answer within " + (TEST_TIMEOUT_MS / 1000) + " seconds";
		} catch (ExecutionException e) {
			problem = String.valueOf(e.getCause().getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			problem = "Interrupted";
		}
		logger.warn("testBroker() - " + address + ": " + problem);
		return "Could not connect to the message broker at " + address + ApplicationConstants.CR + problem;
	}

	private static String physicalTopic(String topic, boolean lois) {
		String machine = lois ? JmsUtilities.getLoisMachineName() : null;
		return (machine == null) ? topic : "LOUI." + machine + "." + topic;
	}

	private static String key(String physicalTopic, String ownerId) {
		return physicalTopic + '\u0000' + ownerId;
	}

	private static void submit(Runnable task) {
		brokerThread.execute(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					logger.error("Broker task failed", e);
				}
			}
		});
	}

	private static ActiveMQConnectionFactory createFactory() {
		ConnectionDetails details = JmsSession.getInstance().getConnectionDetail();
		String url = JmsUtilities.getBrokerAddress();
		if (url.matches("(tcp|ssl|nio|nio\\+ssl)://.*") && !url.contains("daemon=")) {
			// the socket reader thread must not keep the JVM alive
			url += (url.contains("?") ? "&" : "?") + "daemon=true";
		}
		ActiveMQConnectionFactory factory = (details == null) ? new ActiveMQConnectionFactory(url)
				: new ActiveMQConnectionFactory(details.getUserId(), details.getPassword(), url);
		// so do the threads that deliver to the listeners
		factory.setSessionTaskRunner(new TaskRunnerFactory("ActiveMQ Session Task", Thread.NORM_PRIORITY, true, 1000,
				false));
		return factory;
	}

	/**
	 * Connects when not connected (at most once per retry delay) and subscribes every registered
	 * listener. Broker thread only.
	 * 
	 * @return true when connected
	 */
	private static boolean ensureConnected() {
		if (connection != null) {
			return true;
		}
		if (System.currentTimeMillis() < nextConnectAttempt) {
			scheduleRetry();
			return false;
		}
		Connection c = null;
		try {
			c = createFactory().createConnection();
			final Connection failing = c;
			c.setExceptionListener(new ExceptionListener() {
				public void onException(JMSException e) {
					logger.error("Connection to the broker lost", e);
					submit(new Runnable() {
						public void run() {
							connectionLost(failing);
						}
					});
				}
			});
			c.start();
			producerSession = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			producer = producerSession.createProducer(null);
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			connection = c;
			logger.info("Connected to the broker at " + JmsUtilities.getBrokerAddress());
		} catch (JMSException e) {
			logger.error("Cannot connect to the broker at " + JmsUtilities.getBrokerAddress() + ": " + e.getMessage());
			close(c);
			nextConnectAttempt = System.currentTimeMillis() + RETRY_DELAY_MS;
			scheduleRetry();
			return false;
		}
		for (Subscription subscription : subscriptions.values()) {
			subscribe(subscription);
		}
		return connection != null;
	}

	/** Drops a failed connection and schedules a new one. Broker thread only. */
	private static void connectionLost(Connection failed) {
		if (failed == null || failed != connection) {
			return;
		}
		connection = null;
		producerSession = null;
		producer = null;
		for (Subscription subscription : subscriptions.values()) {
			subscription.session = null;
		}
		close(failed);
		nextConnectAttempt = System.currentTimeMillis() + RETRY_DELAY_MS;
		scheduleRetry();
	}

	/** Schedules a connection attempt when listeners wait for one. Broker thread only. */
	private static void scheduleRetry() {
		if (retryScheduled || subscriptions.isEmpty()) {
			return;
		}
		retryScheduled = true;
		brokerThread.schedule(new Runnable() {
			public void run() {
				retryScheduled = false;
				try {
					ensureConnected();
				} catch (RuntimeException e) {
					logger.error("Reconnection failed", e);
				}
			}
		}, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	/** Subscribes when connected and not yet subscribed. Broker thread only. */
	private static void subscribe(Subscription subscription) {
		if (connection == null || subscription.session != null) {
			return;
		}
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(session.createTopic(subscription.topic));
			consumer.setMessageListener(subscription.listener);
			subscription.session = session;
		} catch (JMSException e) {
			logger.error("Cannot subscribe to " + subscription.topic, e);
			connectionLost(connection);
		}
	}

	/** Broker thread only. */
	private static void unsubscribe(Subscription subscription) {
		if (subscription != null && subscription.session != null) {
			try {
				subscription.session.close();
			} catch (JMSException e) {
				logger.warn("Cannot close the subscription to " + subscription.topic, e);
			}
			subscription.session = null;
		}
	}

	private static void close(Connection c) {
		if (c != null) {
			try {
				c.close();
			} catch (JMSException e) {
				logger.debug("close(Connection)", e);
			}
		}
	}

	private static ThreadFactory daemonThreads(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	/** A distributed listener and its session (null while not subscribed). */
	private static class Subscription {
		final String topic;
		final MessageListener listener;
		Session session;

		Subscription(String topic, MessageListener listener) {
			this.topic = topic;
			this.listener = listener;
		}
	}
}
