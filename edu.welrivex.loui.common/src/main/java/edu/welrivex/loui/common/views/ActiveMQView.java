/*
 * Builds a view for publishing typed text to a message topic through Messenger: an editable topic
 * combo, "Single Message" and "Internal Message" checkboxes, a multi-line text area and a Send
 * button. Picking one of five listed topics from the combo checks the internal box, and picking
 * any other clears it. The Send handler branches on the internal box (sendInternalMessage, or
 * sendDistributedMessage with true) and on the single box (the whole text as one message, or one
 * message per line). The widgets are final locals captured by the anonymous listeners, so cMain is
 * the only widget field.
 */
package edu.welrivex.loui.common.views;

import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.Messenger;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 *
 * The ActiveMQView displays a Combo of topics along with a textbox for
 * sending the typed data to the chosen topic, either as a single message
 * or one message per line, internally or distributed.
 *
 */
public class ActiveMQView extends ViewPart {
/**
 * Every log call is guarded by an isTraceEnabled or isDebugEnabled check, so no message strings
 * are built when the level is off.
 */
private static final Logger logger = Logger.getLogger(ActiveMQView.class);


	public static final String ID = "edu.welrivex.loui.common.views.ActiveMQ";

	private Composite cMain;

	public ActiveMQView() {
		this.setTitleToolTip("Engineering Only");
	}


	@Override public void createPartControl(final Composite parent) {
		if(logger.isTraceEnabled()){logger.trace("createPartControl(Composite) - start");}

		cMain = new Composite(parent, SWT.NONE);
		// Three columns, filled in creation order: the column of topic and options, the text area,
		// then the Send button.
		final GridLayout gl_compositeRoot = new GridLayout(3, false);
		cMain.setLayout(gl_compositeRoot);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		final Composite qc = new Composite(cMain, SWT.NONE);
		qc.setLayout(new GridLayout());
		qc.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		final String[] topicList = new String[] {"loisCommand", "loisCommandResult", "loisLog", "loisTelemetry",
		"loisImage", "loisGuideEnable", "automationLogInfo", "guiderLogInfo",
		"loisCameraReportProgressBar", "loisCCDReadout", "loisInitializationResult"};

		// Without SWT.READ_ONLY the combo is editable, so any typed topic name can be sent, not
		// only the entries in topicList.
		final Combo queueCombo = new Combo(qc, SWT.BORDER);
		queueCombo.setItems(topicList);
		queueCombo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		final Button singleMessage = new Button(qc, SWT.CHECK);
		singleMessage.setText("Single Message");
		// Sending the whole text as one message is the default.
		singleMessage.setSelection(true);

		final Button internalMessage = new Button(qc, SWT.CHECK);
		internalMessage.setText("Internal Message");
		internalMessage.setSelection(false);


		// topics that are only sent internally get the internal box checked
		queueCombo.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(final Event e) {
				if(logger.isTraceEnabled()){logger.trace("handleEvent(Event) - start");}

				// Blank combo text leaves the checkbox as it was; the trace "end" line is logged
				// only inside this branch.
				if(queueCombo.getText().trim().length() > 0) {
					if(queueCombo.getText().trim().equals("loisCameraReportProgressBar") ||
												   queueCombo.getText().trim().equals("loisGuideEnable") ||
												   queueCombo.getText().trim().equals("automationLogInfo") ||
												   queueCombo.getText().trim().equals("loisCCDReadout") ||
												   queueCombo.getText().trim().equals("guiderLogInfo")) {
						// The user can still change the box by hand after the topic is picked.
						internalMessage.setSelection(true);
					} else {
						internalMessage.setSelection(false);
					}
				if(logger.isTraceEnabled()){logger.trace("handleEvent(Event) - end");}
				}
			}
		});

		final Text tq = new Text(cMain, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		final GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		final int columns = 50;
		// A temporary GC reads the text widget's font metrics so the hint is sized in characters
		// and lines, e.g. a 7 px average width gives 50 × 7 = 350 px; the GC holds a native
		// resource and is disposed right after.
		final GC gc = new GC(tq);
		final FontMetrics fm = gc.getFontMetrics();
		gridData.widthHint = columns * fm.getAverageCharWidth();
		gridData.heightHint = 20 * fm.getHeight();
		gc.dispose();
		tq.setLayoutData(gridData);

		final Button bq = new Button(cMain, SWT.PUSH);
		bq.setText("Send");
		bq.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		bq.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(final Event e) {
				if(logger.isTraceEnabled()){logger.trace("handleEvent(Event) - start");}

				// With a blank topic nothing is sent and nothing is shown to the user.
				if(queueCombo.getText().trim().length() > 0) {
					if(internalMessage.getSelection()) {
						if(!singleMessage.getSelection()) {
							// The whole text is trimmed, split on \n or \r\n, and each line is
							// trimmed. Blank inner lines are still sent, e.g. "a\r\n\r\nb" sends
							// "a", "" and "b". An empty text area sends one empty message, because
							// splitting "" yields [""].
							for(final String line : tq.getText().trim().split("\\r?\\n")) {
								Messenger.sendInternalMessage(queueCombo.getText().trim(), line.trim());
								if(logger.isDebugEnabled()){logger.debug(LoggerUtilities.generateBrokerSendLogMessage(queueCombo.getText().trim(), line.trim()));}
							}
						}

						else {
							// Single mode keeps the inner line breaks and trims only the ends.
							Messenger.sendInternalMessage(queueCombo.getText().trim(), tq.getText().trim());
							if(logger.isDebugEnabled()){logger.debug(LoggerUtilities.generateBrokerSendLogMessage(queueCombo.getText().trim(), tq.getText().trim()));}
						}
					} else {
						if(!singleMessage.getSelection()) {
							for(final String line : tq.getText().trim().split("\\r?\\n")) {
								Messenger.sendDistributedMessage(queueCombo.getText().trim(), line.trim(), true);
								if(logger.isDebugEnabled()){logger.debug(LoggerUtilities.generateBrokerSendLogMessage(queueCombo.getText().trim(), line.trim()));}
							}
						}
						else {
							Messenger.sendDistributedMessage(queueCombo.getText().trim(), tq.getText().trim(), true);
							if(logger.isDebugEnabled()){logger.debug(LoggerUtilities.generateBrokerSendLogMessage(queueCombo.getText().trim(), tq.getText().trim()));}
						}
					}
				}
			if(logger.isTraceEnabled()){logger.trace("handleEvent(Event) - end");}
			}
		});

		if(logger.isTraceEnabled()){logger.trace("createPartControl(Composite) - end");}
	}

	/**
	 * Focus is not forwarded to any widget.
	 */
	@Override
	public void setFocus() {
	}

}
