/*
 * Shows the telescope status as labelled rows, one for each field of a TelescopeStructure, inside
 * a scrollable area. createPartControl registers a listener for "loisTelescopeReport" messages and
 * builds a header, a Refresh button and a four-column grid. It then fills the grid from an empty
 * structure, reading each field by reflection through the label map. Refresh sends "tel_status" on
 * "loisCommand" and disables itself. The listener parses each reply with Simple XML, rebuilds the
 * rows, resizes the scroll area and re-enables the button. dispose removes the listener under the
 * same class-name key used to add it.
 */
package edu.welrivex.loui.common.views;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.model.TelescopeStructure;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.ViewPart;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The Telescope Telemetry View
 */
public class TelescopeTelemetryView extends ViewPart {
	private static final Logger logger = Logger.getLogger(TelescopeTelemetryView.class);

	public static final String ID = "edu.welrivex.loui.common.views.TelescopeTelemetry"; //$NON-NLS-1$

	private Composite cMain;
	private ScrolledComposite sc;
	private Composite cTelescope;
	private Label header;
	private Button refresh;
	/**
	 * Replaced by a freshly parsed instance on each report, so the rows always reflect the latest
	 * message only.
	 */
	private TelescopeStructure telescope;
	/**
	 * Maps a field name to its row label, which may carry "|"-separated style settings. Built once
	 * in createPartControl and reused for every report, so the labels and row order never change.
	 */
	private Map<String, String> telescopeFieldLabelMap;

	public TelescopeTelemetryView() {
		// Uses the platform line separator so the tooltip shows on three lines.
		StringBuilder sb = new StringBuilder();
		sb.append("Most Recent Available MOVE Status").append(System.getProperty("line.separator"));
		sb.append("NOTE: only at time of last exposure or move view command,").append(System.getProperty("line.separator"));
		sb.append("will not necessarily reflect MOVE console activity.");
		super.setTitleToolTip(sb.toString());
	}

	public void createPartControl(Composite parent) {
		if (logger.isTraceEnabled()) {
			logger.trace("createPartControl(Composite) - start");
		}

		MsgListenerTelescope msgListenerTelescope = new MsgListenerTelescope();
		// Keyed by this class's name; dispose removes it with the same key.
		Messenger.addInternalMessageListener("loisTelescopeReport", msgListenerTelescope, this.getClass().getName());

		telescope = new TelescopeStructure();
		telescopeFieldLabelMap = getTelescopeFieldLabels(telescope);

		cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		cMain.setLayout(new GridLayout(1, false));

		header = new Label(cMain, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		header.setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));
		header.setText("Telescope Status as of ---");
		header.setForeground(cMain.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));

		refresh = new Button(cMain, SWT.PUSH);
		refresh.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));
		refresh.setText("&Refresh");
		refresh.setToolTipText("Send a command to LOIS to get the most recent telescope status.");
		refresh.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {

				StringBuilder command = new StringBuilder();
				command.append("tel_status");
				Messenger.sendDistributedMessage("loisCommand", command.toString(), true);

				// Stays disabled until a report arrives, because only the listener's run
				// re-enables it.
				refresh.setEnabled(false);
			}
		});

		sc = new ScrolledComposite(cMain, SWT.V_SCROLL | SWT.H_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		sc.setLayout(new GridLayout());

		cTelescope = new Composite(sc, SWT.NONE);
		sc.setContent(cTelescope);
		cTelescope.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout singleTextLayoutTelescope = new GridLayout(4, false);

		// Zero vertical spacing keeps the rows packed tightly.
		singleTextLayoutTelescope.verticalSpacing = 0;
		cTelescope.setLayout(singleTextLayoutTelescope);

		// Display the telescope fields
		Iterator<Map.Entry<String, String>> it = telescopeFieldLabelMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			try {
				// The map key must match a declared field name exactly. A null field value is
				// shown as "---" instead of being passed to toString.
				Field field = telescope.getClass().getDeclaredField(entry.getKey());
				field.setAccessible(true);
				if (field.get(telescope) == null) {
					DisplayUtilities.displayRow(cTelescope, entry.getValue(), "---");
				} else {
					DisplayUtilities.displayRow(cTelescope, entry.getValue(), field.get(telescope).toString());
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Without a minimum size the scrolled composite would shrink the content rather than show
		// scroll bars.
		sc.setMinSize(cTelescope.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		if (logger.isTraceEnabled()) {
			logger.trace("createPartControl(Composite) - end");
		}
	}

	/**
	 * Each run consumes one message from the inherited message list, taking the oldest first.
	 */
	public class MsgListenerTelescope extends MessageListenerForRCP {
		public void run() {
			Message msg = message.removeFirst();
			try {
				long messageTime = msg.getJMSTimestamp();
				// The JMS timestamp is milliseconds since the epoch, so new Date shows when the
				// report was sent.
				header.setText("Telescope Status as of " + new Date(messageTime));

				Serializer serializer = new Persister();
				telescope = serializer.read(TelescopeStructure.class, getMessageString(msg));

				// Old rows must be disposed first; otherwise the new rows would be appended below
				// the stale ones in the grid.
				for (Control c : cTelescope.getChildren()) {
					c.dispose();
				}

				Iterator<Map.Entry<String, String>> it = telescopeFieldLabelMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					try {
						Field field = telescope.getClass().getDeclaredField(entry.getKey());
						field.setAccessible(true);
						if (field.get(telescope) == null) {
							DisplayUtilities.displayRow(cTelescope, entry.getValue(), "---");
						} else {
							DisplayUtilities.displayRow(cTelescope, entry.getValue(), field.get(telescope).toString());
						}
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Packing and recomputing the minimum size lets the scroll bars fit the rebuilt
				// content.
				cTelescope.update();
				cTelescope.pack();
				sc.setMinSize(cTelescope.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				refresh.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Uses the same key as the registration in createPartControl, so this view's listener is
		// the one removed.
		Messenger.removeInternalMessageListener("loisTelescopeReport", this.getClass().getName());
		super.dispose();
	}

	/**
	 * First seeds the map with every declared field name mapped to null, then overwrites the
	 * entries that have labels. A LinkedHashMap keeps a key's first insertion position, so rows
	 * follow the getDeclaredFields order, not the order of the puts below. Declared fields with no
	 * later put keep a null label.
	 */
	private Map<String, String> getTelescopeFieldLabels(TelescopeStructure telescope) {
		Map<String, String> map = new LinkedHashMap<String, String>();

		final String SEPARATOR = "|";
		final String EQUALS = "=";
		StringBuilder bolds = null;
		StringBuilder larges = null;
		String bold = "SWT.BOLD";
		String large = "1.2";

		for (Field field : telescope.getClass().getDeclaredFields()) {
			String fieldName = field.getName();
			map.put(fieldName, null);
		}

		// Gives each coordinate row a spec such as
		// "RA|label-weight=SWT.BOLD|text-weight=SWT.BOLD|label-size=1.2|text-size=1.2". The
		// builders are recreated before each entry so one entry's text doesn't carry into the
		// next.
		bolds = new StringBuilder();
		larges = new StringBuilder();
		bolds.append("label-weight").append(EQUALS).append(bold).append(SEPARATOR).append("text-weight").append(EQUALS).append(bold);
		larges.append("label-size").append(EQUALS).append(large).append(SEPARATOR).append("text-size").append(EQUALS).append(large);
		map.put("ra", "RA" + SEPARATOR + bolds.toString() + SEPARATOR + larges.toString());

		bolds = new StringBuilder();
		larges = new StringBuilder();
		bolds.append("label-weight").append(EQUALS).append(bold).append(SEPARATOR).append("text-weight").append(EQUALS).append(bold);
		larges.append("label-size").append(EQUALS).append(large).append(SEPARATOR).append("text-size").append(EQUALS).append(large);
		map.put("dec", "DEC" + SEPARATOR + bolds.toString() + SEPARATOR + larges.toString());

		bolds = new StringBuilder();
		larges = new StringBuilder();
		bolds.append("label-weight").append(EQUALS).append(bold).append(SEPARATOR).append("text-weight").append(EQUALS).append(bold);
		larges.append("label-size").append(EQUALS).append(large).append(SEPARATOR).append("text-size").append(EQUALS).append(large);
		map.put("obsra", "Requested RA" + SEPARATOR + bolds.toString() + SEPARATOR + larges.toString());

		bolds = new StringBuilder();
		larges = new StringBuilder();
		bolds.append("label-weight").append(EQUALS).append(bold).append(SEPARATOR).append("text-weight").append(EQUALS).append(bold);
		larges.append("label-size").append(EQUALS).append(large).append(SEPARATOR).append("text-size").append(EQUALS).append(large);
		map.put("obsdec", "Requested DEC" + SEPARATOR + bolds.toString() + SEPARATOR + larges.toString());

		// The remaining entries are plain labels with no style settings.
		map.put("raRate", "RA Rate");
		map.put("decRate", "DECRate");
		map.put("date", "UT Date");
		map.put("ut", "UT Time");
		map.put("ha", "HA");
		map.put("lst", "LST");
		map.put("airmass", "Airmass");
		map.put("zd", "ZD");
		map.put("filtpos", "Filter");
		map.put("focus", "Focus");
		map.put("domestat", "Dome Stat");
		map.put("dome", "Dome Pos");
		map.put("tracking", "Tracking");
		map.put("lockMode", "Lock Mode");
		map.put("epoch", "Equinox");
		map.put("scale", "Plate Scale");
		map.put("longitude", "Longitude");
		map.put("latitude", "Latitude");
		map.put("altitude", "Altitude");
		map.put("rotangle", "Rot Angle");
		map.put("telname", "Telescope");
		map.put("observatory", "Observatory");

		return map;
	}
}
