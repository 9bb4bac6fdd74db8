/*
 * Shows one colored status-line label per OMS card and turns each green or red by how recently a
 * StageResult message arrived for that card. fill builds the labels, registers a listener on the
 * joeStageResult destination and starts a single-thread scheduler. The listener records each
 * message's JMS timestamp under the matching card name, and the periodic monitor compares those
 * times with the current clock and recolors the labels on the UI thread. The label and timestamp
 * maps are static, so every instance of the item shares them, and dispose removes the listener and
 * stops the scheduler.
 */
package edu.welrivex.loui.common.dct.model;

import edu.welrivex.lig.common.dct.model.OMSCard;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.dct.utils.OMSCardUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * StatusLine item to monitor the health of the OMS cards.
 * */

public class OmsCardStatusItem extends ContributionItem {

	private static final Logger logger = Logger.getLogger(OmsCardStatusItem.class);

	/**
	 * The card list is read once, when the class loads, and both the label setup and the monitor
	 * loop iterate this same list.
	 */
	private static List<OMSCard> omsCardList = HelperUtilities.getOmsCardList();

	/**
	 * Keyed by card name; a second card with the same name would replace the first card's label in
	 * this map.
	 */
	private static Map<String, Label> omsCardStatus = new HashMap<String, Label>();

	/**
	 * Last message time per card name in milliseconds, written by the listener thread and read by
	 * the monitor thread.
	 */
	private static Map<String, Long> messageTime = new HashMap<String, Long>();

	/**
	 * Colors come from Display.getCurrent(), which SWT only provides on the UI thread, so the item
	 * has to be constructed there.
	 */
	private Color goodState = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);

	private Color badState = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);

	private Color unknownState = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);

	private ScheduledExecutorService scheduler;

	XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
	/**
	 * Readout period in milliseconds, read from the instrument configuration with 2000 as the
	 * default; it sets both the monitor interval and the staleness limit.
	 */
	long period = config.getInt("joe.readout-period", 2000); // every 2 sec by default
	/**
	 * The staleness limit is period * waitCycle, which is 2000 * 5 = 10000 ms with the defaults.
	 */
	long waitCycle = 5; // wait this many readout cycles before marking a card as bad

	private Runnable omsCardStatusMonitor;

	/**
	 * Constructor for OmsCardStatusItem.
	 */
	public OmsCardStatusItem(String id) {
		super(id);
		if (logger.isTraceEnabled()) {
			logger.trace(new StringBuilder("FoldMirrorInstrumentCoverStatusItem(String id=").append(id).append(") - start").toString());
		}

		if (logger.isTraceEnabled()) {
			logger.trace("FoldMirrorInstrumentCoverStatusItem(String) - end");
		}
	}

	/**
	 * Create the monitor for the status event and the job to check the message time of the last status. 
	 * 
	 * 
	 * @see org.eclipse.jface.action.ContributionItem#fill(Composite)
	 */
	@Override
	public void fill(Composite parent) {
		if (logger.isTraceEnabled()) {
			logger.trace(new StringBuilder("fill(Composite parent=").append(parent).append(") - start").toString());
		}

		Messenger.addDistributedMessageListener("joeStageResult", new MsgListenerStageResult(), this.getClass().getName(), false);
		
		for(OMSCard card : omsCardList){
			// Each label starts in the unknown color and keeps it until the monitor runs for the
			// first time.
			omsCardStatus.put(card.getName(), new Label(parent, SWT.LEFT));
			omsCardStatus.get(card.getName()).setFont(JFaceResources.getTextFont());
			omsCardStatus.get(card.getName()).setForeground(unknownState);
			omsCardStatus.get(card.getName()).setText(card.getName());
			// set the space for each label 
			GC gc = new GC(omsCardStatus.get(card.getName()));
		       FontMetrics fm = gc.getFontMetrics();
		       // Width is the name length times the average character width plus 10%, rounded; for
		       // example, 6 characters at 7 px give 46.2, so the hint is 46.
		       int widthHint = Math.round( card.getName().length()  
		                                     * fm.getAverageCharWidth() * 1.1f );   
		       gc.dispose();
			StatusLineLayoutData statusLineLayoutData = new StatusLineLayoutData();
			statusLineLayoutData.widthHint = widthHint;
			omsCardStatus.get(card.getName()).setLayoutData(statusLineLayoutData);
			// Seeding 0 makes a card that has sent no message look stale at the first check, so it
			// turns red rather than green.
			messageTime.put(card.getName(), 0L);
		}

		omsCardStatusMonitor = new Runnable() {
		
			public void run() {
				if (logger.isTraceEnabled()){
					logger.trace("run() - start");
				}
		
				for(final OMSCard card : omsCardList){
					// With the defaults, a card whose last timestamp is 4000 ms old is under the
					// 10000 ms limit and turns green, while one that is 12000 ms old turns red.
					if(System.currentTimeMillis() - messageTime.get(card.getName()) < period*waitCycle){
						// syncExec moves the widget change onto the UI thread, because the
						// scheduler thread may not touch SWT widgets; the call blocks until the UI
						// thread has run it.
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
		
							public void run() {
								if (logger.isTraceEnabled()){
									logger.trace("run() - start");
								}
		
								omsCardStatus.get(card.getName()).setForeground(goodState);
		
								if (logger.isTraceEnabled()){
									logger.trace("run() - end");
								}
							}
						});
					} 
					else {
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
		
							public void run() {
								if (logger.isTraceEnabled()){
									logger.trace("run() - start");
								}
		
								omsCardStatus.get(card.getName()).setForeground(badState);
		
								if (logger.isTraceEnabled()){
									logger.trace("run() - end");
								}
							}
						});
					}
				}
				if (logger.isTraceEnabled()){
					logger.trace("run() - end");
				}
		
			}
		};

		// Stops any monitor from an earlier fill so that two schedulers are not recoloring the
		// same labels.
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		scheduler = Executors.newScheduledThreadPool(1);
		// The first check runs after 10 s and later checks run every period milliseconds at a
		// fixed rate.
		scheduler.scheduleAtFixedRate(omsCardStatusMonitor, 10*1000, period, TimeUnit.MILLISECONDS);

		if (logger.isTraceEnabled()){
			logger.trace("fill(Composite) - end");
		}
	}

	@Override
	public void dispose() {
		// The destination and the listener name must match the values used when the listener was
		// added, or no listener is removed.
		Messenger.removeDistributedMessageListener("joeStageResult", this.getClass().getName(), false);
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		super.dispose();
	}

	/**
	 * Listen for StageResult messages and put the message time in the hashmap.
	 * 
	 */
	private class MsgListenerStageResult extends MessageListenerForRCP {

		private final Logger logger = Logger.getLogger(MsgListenerStageResult.class);

		public void run() {
			// Takes the oldest queued message from the listener's inherited queue.
			Message msg = message.removeFirst();

			String msgString = getMessageString(msg);
			// The card address is the text before the first space; when no card has that address,
			// the lookup gives null and the message is ignored.
			OMSCard card = OMSCardUtilities.findCardByAddress(omsCardList, msgString.substring(0, msgString.indexOf(' ')));

			if(card != null){
				try {
					// Stores the sender's JMS timestamp, which the monitor later compares with the
					// local clock.
					messageTime.put(card.getName(), msg.getJMSTimestamp());
				} catch (JMSException e) {
					logger.error("run()", e);
				}
			}
		}
	}
}
