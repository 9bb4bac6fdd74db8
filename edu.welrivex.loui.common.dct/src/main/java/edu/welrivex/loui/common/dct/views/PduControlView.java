/*
 * Shows one bordered control panel for each configured power distribution unit. Each panel has
 * login and logout buttons, a toggle button for each outlet, and five command buttons. Each button
 * sends a text command as a distributed message with the address "<full address>^^<command>".
 * Replies come back on a separate topic to MsgListenerPduResult, which finds the unit by its
 * address and updates that unit's outlet toggles, outlet names, last-update time and status text.
 * A scheduled monitor for each unit turns the time label dark red when no reply has arrived for
 * the configured timeout. All per-unit lists share one index, taken from the position of the unit
 * in pduList.
 */
package edu.welrivex.loui.common.dct.views;

import edu.welrivex.lig.common.dct.model.Pdu;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.dct.utils.PduUtilities;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Class for the PDU control view GUI.
 */

public class PduControlView extends ViewPart {
	
	/* Log4j logger */
	private static final Logger logger = Logger.getLogger(PduControlView.class);


	// ID string for view
	public static final String ID = "edu.welrivex.loui.common.views.PduControl";

	/** Number of milliseconds to pause between a command and the follow-up status request */
	public static final int COMMAND_DELAY = 2000;	// 2 seconds

	private Composite cMain;
	/**
	 * Set to true by every DN0 status request. While it is true, replies may rename outlet
	 * buttons. It is static, so every open instance of this view shares it.
	 */
	private static boolean statusCommand = false;
	/**
	 * Counts the outlet renames made since the last reset. When it reaches Pdu.NUMBER_OF_OUTLETS,
	 * it returns to zero and statusCommand is cleared.
	 */
	private static int outletUpdateCount = 0;

	private static int numPDUs;
	/**
	 * Index i here matches index i in outletList, timestampLabel, statusLabel and jmsTimestamp,
	 * and the value stored under the unit's name in pduNameIndex.
	 */
	private static List<Pdu> pduList = new ArrayList<Pdu>();
	private static List<Button[]> outletList = new ArrayList<Button[]>();
	private List<Label> timestampLabel = new ArrayList<Label>();
	private List<Label> statusLabel = new ArrayList<Label>();
	/**
	 * Maps a unit name to its index in pduList. The reply listener uses it to go from a matched
	 * Pdu back to that unit's widgets.
	 */
	private static Map<String, Integer> pduNameIndex = new HashMap<String, Integer>();
	XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();

	/**
	 * The monitor period in milliseconds. It defaults to 60000 when the key is absent.
	 */
	final long period = config.getLong("joe.time-between-active-socket-probes", 60*1000); // One minute by default
	final long waitCycle = config.getLong("joe.socket-probes-frequency-timeout", 5);
	/**
	 * The staleness threshold, and also the monitor's initial delay. With the defaults it is 5 *
	 * 60000 = 300000 ms, which is five minutes.
	 */
	final long delay = (waitCycle * period);

	/**
	 * The JMS timestamp, in epoch milliseconds, of the last reply for each unit. Entries start at
	 * 0, so a unit with no reply counts as stale at the first monitor run.
	 */
	private long[] jmsTimestamp;

	/**
	 * Holds one scheduler for each unit panel, so that dispose can stop them all.
	 */
	private List<ScheduledExecutorService> schedulers = new ArrayList<ScheduledExecutorService>();

	/**
	 * Runs once per class load, before any constructor. The outlet arrays are allocated here, but
	 * their buttons are filled in later by createPartControl.
	 */
	static
	{
		// Determine how many PDUs are connected and create data structures based
		// on the number. Assume 8 outlets per PDU
		pduList = HelperUtilities.getPduList();
		numPDUs = pduList.size();
		for (int i=0; i<numPDUs; i++)
		{
			outletList.add(new Button[Pdu.NUMBER_OF_OUTLETS]);
			pduNameIndex.put(pduList.get(i).getName(), i);
		}
	}

	public PduControlView() {
		
		// numPDUs is already set by the static block at this point, so the array has one slot for
		// each unit.
		jmsTimestamp = new long[numPDUs];
	}

	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	public void createPartControl(Composite parent) {
		
		if (logger.isTraceEnabled()) {
			logger.trace("createPartControl(Composite parent="
						+ parent +") - start"); //$NON-NLS-1$
		}

		// Create the distributed message listener to listen for JMS replies
		Messenger.addDistributedMessageListener(
				"joePduResult",
				new MsgListenerPduResult(),
				getClass().getName(),
				false);

		final List<Label> topLabel = new ArrayList<Label>();

		final ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sc.setLayout(new GridLayout());

		cMain = new Composite(sc, SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cMain.setLayout(new GridLayout());
		sc.setContent(cMain);

		final List<Composite> cPdus = new ArrayList<Composite>();
		final List<Composite> cButtons = new ArrayList<Composite>();

		// Builds one panel per unit. Each listener captures the final pduIdx, so a click always
		// addresses the unit whose panel holds the button.
		for (int i=0; i<numPDUs; ++i)
		{
			final int pduIdx = i;

			// Inserting at pduIdx is the same as appending, because the loop adds exactly one
			// panel per pass, in order.
			cPdus.add(pduIdx, new Composite(cMain, SWT.BORDER));
			cPdus.get(pduIdx).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The panel uses four equal-width columns. The header label spans two of them, the
			// login and logout buttons take one each, and the outlet toggles then fill the rows
			// four per row.
			GridLayout layout = new GridLayout(4, true);
			layout.verticalSpacing = 1;
			cPdus.get(pduIdx).setLayout(layout);

			topLabel.add(new Label(cPdus.get(pduIdx), SWT.NONE));
			topLabel.get(pduIdx).setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));
			topLabel.get(pduIdx).setLayoutData(DisplayUtilities.spanGD(2));
			StringBuilder sb = new StringBuilder();
			sb.append("Info for ");
			sb.append(pduList.get(pduIdx).getName());
			sb.append(" (");
			sb.append(pduList.get(pduIdx).getFullAddress());
			sb.append(")");
			topLabel.get(pduIdx).setText(sb.toString());

			Button bLogin = new Button(cPdus.get(pduIdx), SWT.PUSH);
			bLogin.setLayoutData(DisplayUtilities.rightGD());
			bLogin.setText("Log In");
			bLogin.setFont(JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT));
			bLogin.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event e="
									+ e +") - start"); //$NON-NLS-1$
					}

					// Login to the PDU and enable the outlet and command buttons
					StringBuilder sb = new StringBuilder();
					sb.append(pduList.get(pduIdx).getUnitName());
					sb.append("^^");
					sb.append(pduList.get(pduIdx).getUnitName());

					sendMessage(pduIdx, sb.toString());

					// In the unit panel, only the outlet toggles are enabled. The login and logout
					// buttons are SWT.PUSH, so this style test leaves them untouched.
					Control[] children = (cPdus.get(pduIdx)).getChildren();
					for (int i=0; i < children.length; i++) {
						Control child = children[i];
						if (e.widget != child) {
							if (child instanceof Button) {
								if ((child.getStyle() & SWT.TOGGLE) != 0) {
									child.setEnabled(true);
								}
							}
						}
					}
					// Enables the five command buttons, which were disabled when they were
					// created.
					children = (cButtons.get(pduIdx)).getChildren();
					for (int i=0; i < children.length; i++) {
						Control child = children[i];
						if (e.widget != child) {
							if (child instanceof Button) {
								if ((child.getStyle() & SWT.PUSH) != 0) {
									child.setEnabled(true);
								}
							}
						}
					}
					
					// After a short delay, request the PDU status in a separate thread
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {Thread.sleep(COMMAND_DELAY);} catch (InterruptedException e) {}
							sendMessage(pduIdx, "DN0");
							statusCommand = true;
							if (logger.isTraceEnabled()) {
								logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
							}
							return;
						}
					});
					// Start the thread
					t.start();
					return;
				}
			});

			Button bLogoff = new Button(cPdus.get(pduIdx), SWT.PUSH);
			bLogoff.setLayoutData(DisplayUtilities.leftGD());
			bLogoff.setText("Log Out");
			bLogoff.setFont(JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT));
			bLogoff.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event e="
									+ e +") - start"); //$NON-NLS-1$
					}

					// Log out of the PDU and disable the outlet and command buttons
					sendMessage(pduIdx, "LO");
					Control[] children = (cPdus.get(pduIdx)).getChildren();
					for (int i=0; i < children.length; i++) {
						Control child = children[i];
						if (e.widget != child) {
							if (child instanceof Button) {
								if ((child.getStyle() & SWT.TOGGLE) != 0) {
									child.setEnabled(false);
								}
							}
						}
					}
					children = (cButtons.get(pduIdx)).getChildren();
					for (int i=0; i < children.length; i++) {
						Control child = children[i];
						if (e.widget != child) {
							if (child instanceof Button) {
								if ((child.getStyle() & SWT.PUSH) != 0) {
									child.setEnabled(false);
								}
							}
						}
					}
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
					}
					return;
				}
			});

			for (int j=0; j<Pdu.NUMBER_OF_OUTLETS; ++j)
			{
				final int outletIdx = j;

				// Toggles start disabled and become usable only through the login button. Their
				// initial labels are the outlet names configured on the Pdu.
				outletList.get(pduIdx)[j] = new Button(cPdus.get(pduIdx), SWT.TOGGLE);
				outletList.get(pduIdx)[j].setText(pduList.get(pduIdx).getOutletNames()[j]);
				outletList.get(pduIdx)[j].setEnabled(false);
				outletList.get(pduIdx)[j].addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event e) {
						
						if (logger.isTraceEnabled()) {
							logger.trace("handleEvent(Event e="
										+ e +") - start"); //$NON-NLS-1$
						}

						StringBuilder sb = new StringBuilder();
						
						// Checks if button is currently active or not
						if (!((Button)e.widget).getSelection())
						{
							// Outlet off command
							sb.append("F");
							((Button)e.widget).setSelection(false);
						}
						else
						{
							// Outlet on command
							sb.append("N");
							((Button)e.widget).setSelection(true);
						}
						// The outlet number is 1-based with a "0" pad. For example, turning on the
						// button at outletIdx 2 sends "N03".
						sb.append("0").append(outletIdx+1);
						sendMessage(pduIdx, sb.toString());

						if (logger.isTraceEnabled()) {
							logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
						}
						return;
					}
				});
			}

			// The bottom row spans all four columns and has three columns. The command buttons sit
			// in the middle composite, which has one column for each of its five buttons.
			Composite cBottom = new Composite(cPdus.get(pduIdx), SWT.NONE);
			cBottom.setLayoutData(DisplayUtilities.spanGD(4));
			cBottom.setLayout(new GridLayout(3, false));
			Composite cLeft = new Composite(cBottom, SWT.NONE);
			cLeft.setLayoutData(DisplayUtilities.leftGDH());
			cButtons.add(pduIdx, new Composite(cBottom, SWT.NONE));
			cButtons.get(pduIdx).setLayoutData(DisplayUtilities.fillGD());
			cButtons.get(pduIdx).setLayout(new GridLayout(5, false));

			Button bStatus = new Button(cButtons.get(pduIdx), SWT.PUSH);
			bStatus.setLayoutData(DisplayUtilities.fillGD());
			bStatus.setText("Get Status");
			bStatus.setFont(JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT));
			bStatus.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event e="
									+ e +") - start"); //$NON-NLS-1$
					}

					// Request the current state of the PDU unit
					sendMessage(pduIdx, "DN0");
					// Flags the replies that follow as a status listing, so the listener copies
					// outlet names onto the buttons.
					statusCommand = true;
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
					}
					return;
				}
			});

			Button bSeqOn = new Button(cButtons.get(pduIdx), SWT.PUSH);
			bSeqOn.setLayoutData(DisplayUtilities.fillGD());
			bSeqOn.setText("Seq. ON");
			bSeqOn.setFont(JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT));
			bSeqOn.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event e="
									+ e +") - start"); //$NON-NLS-1$
					}

					// Sequentially power on outlets and update status
					sendMessage(pduIdx, "S10");
					// As with login, the sequenced power-on is followed by a delayed status
					// request. This lets the toggles catch up once the sequence has had
					// COMMAND_DELAY to progress.
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {Thread.sleep(COMMAND_DELAY);} catch (InterruptedException e) {}
							sendMessage(pduIdx, "DN0");
							statusCommand = true;
							if (logger.isTraceEnabled()) {
								logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
							}
							return;
						}
					});
					// Start the thread
					t.start();
					return;
				}
			});

			Button bAllOn = new Button(cButtons.get(pduIdx), SWT.PUSH);
			bAllOn.setLayoutData(DisplayUtilities.fillGD());
			bAllOn.setText("All ON");
			bAllOn.setFont(JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT));
			bAllOn.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event e="
									+ e +") - start"); //$NON-NLS-1$
					}

					sendMessage(pduIdx, "A10");
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
					}
					return;
				}
			});

			Button bSeqOff = new Button(cButtons.get(pduIdx), SWT.PUSH);
			bSeqOff.setLayoutData(DisplayUtilities.fillGD());
			bSeqOff.setText("Seq. OFF");
			bSeqOff.setFont(JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT));
			bSeqOff.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event e="
									+ e +") - start"); //$NON-NLS-1$
					}

					sendMessage(pduIdx, "S00");
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
					}
					return;
				}
			});

			Button bAllOff = new Button(cButtons.get(pduIdx), SWT.PUSH);
			bAllOff.setLayoutData(DisplayUtilities.fillGD());
			bAllOff.setText("All OFF");
			bAllOff.setFont(JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT));
			bAllOff.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event e="
									+ e +") - start"); //$NON-NLS-1$
					}

					sendMessage(pduIdx, "A00");
					
					if (logger.isTraceEnabled()) {
						logger.trace("handleEvent(Event) - end"); //$NON-NLS-1$
					}
					return;
				}
			});

			timestampLabel.add(new Label(cPdus.get(pduIdx), SWT.NONE));
			// Configure the label
			timestampLabel.get(pduIdx).setFont(JFaceResources.getBannerFont());
			timestampLabel.get(pduIdx).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
			timestampLabel.get(pduIdx).setLayoutData(DisplayUtilities.spanGD(2));
			// Shows the creation time until the first reply replaces it with the reply's JMS
			// timestamp.
			timestampLabel.get(pduIdx).setText(ISODateTimeFormat.dateTimeNoMillis().print(new DateTime()));

			statusLabel.add(new Label(cPdus.get(pduIdx), SWT.RIGHT));
			statusLabel.get(pduIdx).setFont(JFaceResources.getBannerFont());
			statusLabel.get(pduIdx).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
			statusLabel.get(pduIdx).setLayoutData(DisplayUtilities.spanGD(2));

			// Command buttons are disabled until login. The login handler enables them again, and
			// the logout handler disables them.
			Control[] children = cButtons.get(pduIdx).getChildren();
			for (int j=0; j < children.length; j++) {
				Control child = children[j];
				if (child instanceof Button) {
					if ((child.getStyle() & SWT.PUSH) != 0) {
						child.setEnabled(false);
					}
				}
			}

			Composite cRight = new Composite(cBottom, SWT.NONE);
			cRight.setLayoutData(DisplayUtilities.rightGDH());
			
			// Separator label
			Label lbl = new Label(cMain, SWT.NONE);
			lbl.setLayoutData(DisplayUtilities.spanGD(4));
			lbl.setText(" ");
			// End of Separator label
			
			// Create Runnable object to periodically run to change the Label
			Runnable statusMonitor = new Runnable() {
				public void run() {
					
					if (logger.isTraceEnabled()) {
						logger.trace("run() - start"); //$NON-NLS-1$
					}

					// The elapsed time since the last reply is compared with delay. Math.abs also
					// counts a timestamp ahead of the local clock by its distance. With the
					// defaults, a reply 301000 ms old is stale, and one 299000 ms old is not.
					if (Math.abs(System.currentTimeMillis() - jmsTimestamp[pduIdx]) > delay)
					{
						// Make the syncExec method as anonymous class
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								
								if (logger.isTraceEnabled()) {
									logger.trace("run() - start"); //$NON-NLS-1$
								}

								timestampLabel.get(pduIdx).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
								// Trigger a redraw of the Label
								timestampLabel.get(pduIdx).redraw();
								
								if (logger.isTraceEnabled()) {
									logger.trace("run() - end"); //$NON-NLS-1$
								}
								return;
							}
						});
					}
					
					if (logger.isTraceEnabled()) {
						logger.trace("run() - end"); //$NON-NLS-1$
					}
					return;
				}
			};
			// Create job to run at a rate of every 'period' milliseconds
			ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
			schedulers.add(scheduler);
			// The first check comes after delay, and each later check comes every period. With the
			// defaults, that is at five minutes and then every minute.
			scheduler.scheduleAtFixedRate(statusMonitor, delay, period, TimeUnit.MILLISECONDS);
		}
		
		// Gives the scrolled composite the full preferred size of all panels, so scroll bars
		// appear when the view is smaller than that.
		sc.setMinSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		if (logger.isTraceEnabled()) {
			logger.trace("createPartControl(Composite) - end"); //$NON-NLS-1$
		}
		return;
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		
		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - start"); //$NON-NLS-1$
		}

		// Remove JMS listener for this view
		Messenger.removeDistributedMessageListener("joePduResult", this.getClass().getName(), false);

		// Stop the status monitors for this view
		for (ScheduledExecutorService scheduler : schedulers) {
			// shutdownNow stops future monitor runs for every panel. Clearing the list means a
			// second dispose finds nothing to stop.
			scheduler.shutdownNow();
		}
		schedulers.clear();

		if (logger.isTraceEnabled()) {
			logger.trace("dispose() - end"); //$NON-NLS-1$
		}
		return;
	}
	
	/**
	 * Prefixes the command with the unit's full address and "^^", then sends it on the "joePdu"
	 * topic. For example, command "A10" goes out as "<full address>^^A10".
	 */
	private void sendMessage(final int i, final String command) {
		
		if (logger.isTraceEnabled()) {
			logger.trace("sendMessage(int i="
						+ i + ", String command=" + command +") - start"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		StringBuilder sb = new StringBuilder();
		sb.append(pduList.get(i).getFullAddress());
		sb.append("^^");
		sb.append(command);

		if (logger.isInfoEnabled()) {
			logger.info("sendMessage() - Sending PDU message: " + sb.toString());
		}

		// Send the built message
		Messenger.sendDistributedMessage("joePdu", sb.toString(), false);
		
		if (logger.isTraceEnabled()) {
			logger.trace("sendMessage(int, String) - end"); //$NON-NLS-1$
		}
		return;
	}

	/**
	 * Handles one queued reply per run. The message is read and updated in this order: unit
	 * lookup, connection-terminated check, timestamp update, then outlet parsing.
	 */
	private class MsgListenerPduResult extends MessageListenerForRCP {
		
		/* Log4j logger */
		private final Logger logger = Logger.getLogger(MsgListenerPduResult.class);
		
		@Override
		public void run() {

			if (logger.isTraceEnabled()) {
				logger.trace("run() - start"); //$NON-NLS-1$
			}

			/* Get message and process it */
			Message msg = message.removeFirst();
			final String msgString = getMessageString(msg);

			if (logger.isDebugEnabled()) {
				logger.debug(LoggerUtilities.generateBrokerReceiveLogMessage(getTopic(msg), msgString));
			}

			// Find the PDU by the address at the start of the message
			Pdu pdu = PduUtilities.findPduByAddress(pduList, msgString.substring(0, msgString.indexOf(' ')));
			final int ind = pduNameIndex.get(pdu.getName());
		
			// A terminated connection only sets the status text and returns. The timestamp is left
			// alone, so the monitor can later mark the unit stale.
			if (msgString.contains("Socket Connection Terminated")) {
				statusLabel.get(ind).setText("Socket Connection Terminated");

				if (logger.isTraceEnabled()) {
					logger.trace("run() - end"); //$NON-NLS-1$
				}
				return;
			}

			// Update the 'last update time' label
			try {
				// Read JMS timestamp
				jmsTimestamp[ind] = msg.getJMSTimestamp();
				
				// Update label
				timestampLabel.get(ind).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
				timestampLabel.get(ind).setText(ISODateTimeFormat.dateTimeNoMillis().print(new DateTime(jmsTimestamp[ind])));
				// Any reply clears earlier status text, such as a terminated-connection notice.
				statusLabel.get(ind).setText("");
			}
			catch (JMSException e1) {
				logger.error("run()", e1);
			}
		
			// Outlet replies are expected to carry the 1-based outlet number in the third
			// whitespace-separated field and its state in the fourth. For example, fields "3" and
			// "ON" select the outlet at index 2 and mark it selected.
			String[] fields = msgString.split("\\s+");
		
			// Need to skip past the IPC ONLINE message
			if ((fields.length > 2) && !msgString.contains("IPC ONLINE"))
			{
				try {
		
					// Parse input	
					int outletIndex = Integer.parseInt(fields[2]) - 1;
					// BooleanUtils.toBoolean gives true for words such as on, true or yes,
					// ignoring case.
					boolean outletState = BooleanUtils.toBoolean(fields[3]);
		
					// Update the state of the button
					outletList.get(ind)[outletIndex].setSelection(outletState);
		
					// Get some substring and display it in the outlet button
					String name = msgString.substring(msgString.indexOf(')') + 1).trim();
					// Names are copied only while a status request is active. Ordinary switch
					// confirmations update the selection but never the label.
					if (statusCommand && (name.length() > 0)) {
						outletList.get(ind)[outletIndex].setText(name);
						// increment count-of-updates counter
						++outletUpdateCount;
						// after all 8 ports have been updated, reset flag & counter
						if (outletUpdateCount == Pdu.NUMBER_OF_OUTLETS) {
							statusCommand = false;
							outletUpdateCount = 0;
						}
					}
				} catch (NumberFormatException e) {
					// Only a non-numeric outlet field is caught here. The reply's timestamp has
					// already been recorded by this point.
					logger.error("run() - Error parsing the message: "+ msgString);
				}
				
				if (logger.isTraceEnabled()) {
					logger.trace("run() - end"); //$NON-NLS-1$
				}
				return;
			}
			
			if (logger.isTraceEnabled()) {
				logger.trace("run() - end"); //$NON-NLS-1$
			}
			return;
		}
	}
}
