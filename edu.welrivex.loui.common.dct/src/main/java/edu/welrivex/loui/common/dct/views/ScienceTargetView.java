/*
 * Shows a two-column grid of labelled values for a science target and keeps it current from
 * messages on a distributed topic. createPartControl registers the listener and builds a
 * placeholder ScienceTarget from an empty NewScienceTarget. It then gets a map from field names to
 * labels and adds one row per entry, reading the field of the same name by reflection.
 * DisplayUtilities.displayRow is handed the labels map, and the listener later looks up Text
 * widgets there by field name. For each message the listener parses the XML into a new
 * NewScienceTarget, replaces both target fields and rewrites each widget's text. dispose removes
 * the listener by the class name it was registered under.
 */
package edu.welrivex.loui.common.dct.views;

import TCSDataDefinitions.TCSPublicStatus.NewScienceTarget;

import edu.welrivex.lig.common.dct.model.ScienceTarget;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class ScienceTargetView extends ViewPart {
	private static final Logger logger = Logger.getLogger(ScienceTargetView.class);

	public static final String ID = "edu.welrivex.loui.common.views.scienceTarget";

	private Composite cMain;

	/**
	 * Both are replaced by the listener on every message that parses; until then they hold the
	 * empty placeholder built in createPartControl.
	 */
	private NewScienceTarget tcsNewScienceTarget;
	private ScienceTarget scienceTarget;

	/**
	 * Keys are field names declared on ScienceTarget, values are the row labels; some values are
	 * null, and both the layout loop and the listener walk this same map.
	 */
	private Map<String, String> fieldLabelMap;
	/**
	 * Text widgets keyed by field name, filled through displayRow and only read by the listener.
	 */
	private Map<String, Text> labels;

	/**
	 * The constructor.
	 */
	public ScienceTargetView() {
		labels = new Hashtable<String, Text>();
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		if (logger.isTraceEnabled()) {
			logger.trace("createPartControl(Composite parent=" + parent + ") - start");
		}

		// Registered under the class name, which dispose passes to remove it again.
		Messenger.addDistributedMessageListener("TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV",
				new MsgListenerScienceTarget(), getClass().getName(), false);

		// An empty NewScienceTarget gives every row a starting value before any message arrives.
		tcsNewScienceTarget = new NewScienceTarget();
		scienceTarget = new ScienceTarget(tcsNewScienceTarget);
		fieldLabelMap = getFieldLabels(scienceTarget);

		cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout singleTextLayout = new GridLayout(2, false);
		singleTextLayout.verticalSpacing = 0;
		cMain.setLayout(singleTextLayout);

		Set<Entry<String, String>> entrySet = fieldLabelMap.entrySet();
		Iterator<Entry<String, String>> it = entrySet.iterator();

		while (it.hasNext()) {
			Entry<String, String> entry = it.next();

			try {
				// getDeclaredField sees only fields declared on ScienceTarget itself. A key naming
				// an inherited or unknown field throws NoSuchFieldException, which is logged, and
				// that row is skipped.
				Field field = scienceTarget.getClass().getDeclaredField(entry.getKey());

				// Needed because the fields are read directly rather than through getters; without
				// it a private field throws IllegalAccessException.
				field.setAccessible(true);

				// Null values show as "---", so the row is still laid out with a placeholder.
				if (field.get(scienceTarget) == null) {
					DisplayUtilities.displayRow(cMain, entry.getKey(), entry.getValue(), "---", labels);
				} else {
					DisplayUtilities.displayRow(cMain, entry.getKey(), entry.getValue(), field.get(scienceTarget).toString(), labels);
				}
			} catch (NoSuchFieldException e) {
				logger.error("createPartControl(Composite parent=" + parent + ")", e);
			} catch (IllegalAccessException e) {
				logger.error("createPartControl(Composite parent=" + parent + ")", e);
			} catch (Exception e) {
				logger.error("createPartControl(Composite parent=" + parent + ")", e);
			}
		}

		if (logger.isTraceEnabled()) {
			logger.trace("createPartControl(Composite) - end");
		}
	}

	public void setFocus() {
	}

	public void dispose() {
		Messenger.removeDistributedMessageListener("TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV",
				getClass().getName(), false);
		super.dispose();
	}

	public class MsgListenerScienceTarget extends MessageListenerForRCP {
		private final Logger logger = Logger.getLogger(MsgListenerScienceTarget.class);

		public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("run() - start");
			}

			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			String topicName = getTopic(msg);

			if (logger.isInfoEnabled()) {
				logger.info(LoggerUtilities.generateBrokerReceiveLogMessage(topicName, msgString));
			}

			try {
				// A parse failure is caught below and logged, so the previous values stay on
				// screen.
				Serializer serializer = new Persister(new Format(2));

				tcsNewScienceTarget = serializer.read(NewScienceTarget.class, msgString);
				scienceTarget = new ScienceTarget(tcsNewScienceTarget);

				Set<Entry<String, String>> entrySet = fieldLabelMap.entrySet();
				Iterator<Entry<String, String>> it = entrySet.iterator();

				while (it.hasNext()) {
					Entry<String, String> entry = it.next();

					// Only keys that got a Text widget when the view was built are updated; others
					// are passed over without reflection.
					if (labels.get(entry.getKey()) != null) {
						try {
							Field field = scienceTarget.getClass().getDeclaredField(entry.getKey());

							field.setAccessible(true);

							// Same null rule as at creation: a field that became null shows "---"
							// again.
							if (field.get(scienceTarget) == null) {
								labels.get(entry.getKey()).setText("---");
							} else {
								labels.get(entry.getKey()).setText(field.get(scienceTarget).toString());
							}
						} catch (NoSuchFieldException e) {
							logger.error("run()", e);
						} catch (IllegalAccessException e) {
							logger.error("run()", e);
						} catch (Exception e) {
							logger.error("run()", e);
						}
					}
				}
			} catch (Exception e) {
				logger.error("run()", e);

				e.printStackTrace();
			}

			if (logger.isTraceEnabled()) {
				logger.trace("run() - end");
			}
		}
	}

	private Map<String, String> getFieldLabels(ScienceTarget target) {
		if (logger.isTraceEnabled()) {
			logger.trace("getFieldLabels(ScienceTarget target=" + target + ") - start");
		}

		// put replaces any base entry with the same key, so the lines below add or override labels
		// for ScienceTarget's own fields.
		Map<String, String> map = DisplayUtilities.getBaseFieldLabels(target);

		map.put("name", "Name");
		map.put("trackId", "Track ID");
		// The two demand entries append |key=value settings for bold weight and dark red text
		// colour after the label text.
		map.put("rightAscension", "Demand \u03B1|weight=SWT.BOLD|text-color=SWT.COLOR_DARK_RED");
		map.put("declination", "Demand \u03B4|weight=SWT.BOLD|text-color=SWT.COLOR_DARK_RED");
		map.put("properMotionRightAscension", "Proper Motion (\u03B1)");
		map.put("properMotionDeclination", "Proper Motion (\u03B4)");
		map.put("equinox", "Equinox");
		map.put("targetFrame", "Target Frame");
		map.put("wavelength", "Wavelength");

		map.put("pointingOriginX", "Pointing Origin X");
		map.put("pointingOriginY", "Pointing Origin Y");

		// Entered with null labels, position and offset still take part in both loops, and the
		// null label is handed to displayRow.
		map.put("position", null);
		map.put("offset", null);

		map.put("rotation", "Target Rotation");

		if (logger.isTraceEnabled()) {
			logger.trace("getFieldLabels(ScienceTarget) - end - return value=" + map);
		}

		return map;
	}
}
