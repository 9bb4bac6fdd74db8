/*
 * Moves each JMS message from the delivering thread onto the SWT UI thread. onMessage picks a
 * display, then either delivers at once, when already on that thread, or posts the delivery with
 * asyncExec. Delivery appends the message and its BytesMessage flag to the two shared lists and
 * calls the subclass run, which takes the oldest entry. All list access happens on the one UI
 * thread, so the lists need no locking. The helper getters turn a message into text, a topic name
 * or bytes, and log a JMSException instead of throwing it.
 */
package edu.welrivex.lig.jms.core;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Message listener whose {@link #run()} handles the messages on the SWT UI thread. Each delivered
 * message is appended to {@link #message} (and its kind to {@link #bytesMessageType}) on the UI
 * thread, and then {@link #run()} is called once, in arrival order for the broker's messages.
 * Construct listeners on the UI thread.
 */
public abstract class MessageListenerForRCP implements MessageListener, Runnable {

	private static final Logger logger = Logger.getLogger(MessageListenerForRCP.class);

	/** Messages not yet handled, oldest first. Touch only on the UI thread. */
	protected final LinkedList<Message> message = new LinkedList<Message>();

	/** Parallel to {@link #message}: true for a {@link BytesMessage}. */
	protected final LinkedList<Boolean> bytesMessageType = new LinkedList<Boolean>();

	private final Display ownerDisplay;

	public MessageListenerForRCP() {
		// Display.getCurrent returns null off a UI thread; a listener built elsewhere then depends
		// on the workbench display that findDisplay falls back to.
		ownerDisplay = Display.getCurrent();
	}

	/**
	 * Hands the message to the UI thread and returns at once; a message sent on the UI thread itself
	 * (an internal message) is handled before this returns.
	 */
	public void onMessage(final Message msg) {
		Display d = findDisplay();
		if (d == null || d.isDisposed()) {
			logger.warn("onMessage(Message) - no display, message dropped: " + getClass().getName());
			return;
		}
		// Delivering directly instead of through asyncExec means a message sent from UI code is
		// handled before the send returns; asyncExec would run it only after the current event is
		// done.
		if (d.getThread() == Thread.currentThread()) {
			deliverOnUiThread(msg);
			return;
		}
		try {
			d.asyncExec(new Runnable() {
				public void run() {
					deliverOnUiThread(msg);
				}
			});
		} catch (SWTException e) {
			logger.warn("onMessage(Message) - display disposed, message dropped: " + getClass().getName());
		}
	}

	/**
	 * Handles the oldest message of {@link #message}. Called on the UI thread, once per message.
	 */
	public abstract void run();

	/**
	 * @param msg the message
	 * @return the text of a TextMessage exactly as received (not trimmed); a short description for
	 *         other messages; "" on error; never null
	 */
	public String getMessageString(Message msg) {
		try {
			if (msg instanceof TextMessage) {
				String text = ((TextMessage) msg).getText();
				return (text == null) ? "" : text;
			}
			if (msg instanceof BytesMessage) {
				// Only the length is reported, e.g. "BytesMessage[12 bytes]"; getByteArray gives
				// the content.
				return "BytesMessage[" + ((BytesMessage) msg).getBodyLength() + " bytes]";
			}
			if (msg instanceof ObjectMessage) {
				return String.valueOf(((ObjectMessage) msg).getObject());
			}
			return String.valueOf(msg);
		} catch (JMSException e) {
			logger.error("getMessageString(Message)", e);
			return "";
		}
	}

	/**
	 * @param msg the message
	 * @return the name of the topic the message came from (with any LOIS prefix); "" when unknown;
	 *         never null
	 */
	public String getTopic(Message msg) {
		try {
			Destination destination = msg.getJMSDestination();
			if (destination instanceof Topic) {
				String name = ((Topic) destination).getTopicName();
				return (name == null) ? "" : name;
			}
			return (destination == null) ? "" : destination.toString();
		} catch (JMSException e) {
			logger.error("getTopic(Message)", e);
			return "";
		}
	}

	/**
	 * @param msg the message
	 * @return the whole body of a BytesMessage (UTF-8 bytes of the text for a TextMessage); an empty
	 *         array otherwise or on error; never null
	 */
	public byte[] getByteArray(Message msg) {
		try {
			if (msg instanceof BytesMessage) {
				BytesMessage bm = (BytesMessage) msg;
				// reset rewinds the body to its start, so every call returns the whole body even
				// if it was read before.
				bm.reset();
				byte[] bytes = new byte[(int) bm.getBodyLength()];
				bm.readBytes(bytes);
				return bytes;
			}
			if (msg instanceof TextMessage) {
				String text = ((TextMessage) msg).getText();
				return (text == null) ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
			}
		} catch (JMSException e) {
			logger.error("getByteArray(Message)", e);
		}
		return new byte[0];
	}

	private void deliverOnUiThread(Message msg) {
		// Both lists are filled before run, so run can reach the new entry; older unhandled
		// entries stay ahead of it.
		message.addLast(msg);
		bytesMessageType.addLast(Boolean.valueOf(msg instanceof BytesMessage));
		try {
			run();
		} catch (RuntimeException e) {
			logger.error("run() - " + getClass().getName(), e);
		}
		// A subclass that takes its message without the flag leaves the flag behind: drop it, so
		// the two lists stay paired and do not grow.
		while (bytesMessageType.size() > message.size()) {
			// E.g. a run that removed its message but not its flag leaves sizes 0 and 1, so one
			// flag is removed.
			bytesMessageType.removeFirst();
		}
	}

	/**
	 * @return the display captured at construction, else the workbench display; null when none
	 */
	private Display findDisplay() {
		if (ownerDisplay != null && !ownerDisplay.isDisposed()) {
			return ownerDisplay;
		}
		try {
			if (PlatformUI.isWorkbenchRunning()) {
				return PlatformUI.getWorkbench().getDisplay();
			}
		} catch (RuntimeException e) {
			// Outside a running workbench, or without the workbench classes (LinkageError), there
			// is no fallback, and onMessage drops the message.
			logger.debug("findDisplay()", e);
		} catch (LinkageError e) {
			logger.debug("findDisplay()", e);
		}
		return null;
	}
}
