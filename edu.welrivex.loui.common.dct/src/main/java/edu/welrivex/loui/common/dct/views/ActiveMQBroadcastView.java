/*
 * Builds an Eclipse view whose buttons and text fields produce XML messages and send them to
 * distributed topics through Messenger. It sends periodic status and guide-position broadcasts,
 * guide on/off and auto-clear commands, guide corrections, collimator offsets and target offsets.
 * createPartControl sets up one Simple XML serializer with a DateTime converter and then wires
 * every widget; the handlers, timer tasks and both LOIS listeners use that serializer, and the UI
 * handlers and timer tasks put their output in the msg field before sending. The science-target
 * listener keeps tcsNewScienceTarget current so guide corrections carry its track ID, while the
 * two LOIS listeners, switched by toggle pairs, turn incoming text lines into guider or collimator
 * commands. dispose stops both timers and the science-target subscription.
 */
package edu.welrivex.loui.common.dct.views;

import TCSDataDefinitions.TCSCommand.GuiderCommands.Guide;
import TCSDataDefinitions.TCSCommand.GuiderCommands.GuideAutoclearState;
import TCSDataDefinitions.TCSCommand.GuiderCommands.GuideAutoclearStateTypes;
import TCSDataDefinitions.TCSCommand.GuiderCommands.GuideClear;
import TCSDataDefinitions.TCSCommand.GuiderCommands.GuideStateTypes;
import TCSDataDefinitions.TCSCommand.OffsetCommands.AbsorbOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.ClearCollOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.ClearOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.CollOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.GuideTargetAbsorbOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.GuideTargetClearOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.GuideTargetOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.Offset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.OffsetDef;
import TCSDataDefinitions.TCSCommand.OffsetCommands.ScienceTargetAbsorbOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.ScienceTargetClearOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.ScienceTargetOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.WavefrontTargetAbsorbOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.WavefrontTargetClearOffset;
import TCSDataDefinitions.TCSCommand.OffsetCommands.WavefrontTargetOffset;
import TCSDataDefinitions.TCSGuiderCommand.GuiderMeasuredError;
import TCSDataDefinitions.TCSGuiderStatus.GuideTargetPosition;
import TCSDataDefinitions.TCSPublicStatus.NewScienceTarget;
import TCSDataDefinitions.TCSPublicStatus.TCSTcsStatus;

import edu.welrivex.lig.common.utils.DateTimeConverter;
import edu.welrivex.lig.common.utils.JodaTime;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.dct.ScienceTargetDialog;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.Message;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.joda.time.chrono.ISOChronology;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;

public class ActiveMQBroadcastView extends ViewPart {

	private Composite cMain;
	public static final String ID = "edu.welrivex.loui.common.views.activeMQBroadcast";

	/**
	 * Shared scratch for the most recent serialized XML; each handler or timer task writes it and
	 * passes it to sendDistributedMessage right after.
	 */
	String msg = "";
	int delay = 0; // no initial delay
	int period = 1000; // repeat in 1 sec.
	/**
	 * timerStatus drives the one-second status broadcast and timerGuidePos the 50 ms
	 * guide-position broadcast; both stay null until their Start button is pressed, which is why
	 * dispose checks them first.
	 */
	Timer timerStatus, timerGuidePos;

	/**
	 * Built once in createPartControl with the DateTime converter registry; used by the UI
	 * handlers, both timer tasks and the two LOIS listeners.
	 */
	Serializer serializer;

	TCSTcsStatus tcsPublicStatus;
	GuideTargetPosition tcsGuideTargetPosition;
	NewScienceTarget scienceTarget;
	Guide guide;
	GuideAutoclearState guideAutoclearState;
	GuideClear guideClear;
	private Text caText;
	private Text ceText;
	private Text idText;
	/**
	 * Reused for every guide correction, from both the manual Send button and the LOIS guide
	 * listener; each send overwrites track ID, errors and time before serializing.
	 */
	private GuiderMeasuredError tcsGuiderMeasuredError = new GuiderMeasuredError();
	/**
	 * Replaced whenever a science-target message arrives; it starts as an empty NewScienceTarget,
	 * so reading its track ID before any message doesn't meet null.
	 */
	private NewScienceTarget tcsNewScienceTarget;
	private Text deltaXText;

	private Text deltaYText;

	/**
	 * Collimator offset command edited in place by the CA/CE fields, and replaced by a new object
	 * each time a LOIS COLLOFFS line is forwarded.
	 */
	CollOffset collOffset;

	MsgListenerScienceTarget msgListenerScienceTarget;
	
	private Text raOffset;

	private Text decOffset;

	private Combo offsetTargetType;
	
	/**
	 * targetOffset, targetClearOffset and targetAbsorbOffset are the command objects for the
	 * target type chosen in the combo; its selection listener swaps all three to the Science,
	 * Guide or WFS subclasses together.
	 */
	private Offset targetOffset;
	
	private OffsetDef offsetDef;

	private ClearOffset targetClearOffset;
	
	private AbsorbOffset targetAbsorbOffset;
	
	@Override
	public void createPartControl(Composite parent) {
		
		// begin listening for distributed actions
		msgListenerScienceTarget = new MsgListenerScienceTarget();
		// Subscribes before any widget exists so science-target updates are taken from the start;
		// the class name given here is the key dispose uses to remove this subscription.
		Messenger.addDistributedMessageListener("TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV",
												msgListenerScienceTarget, getClass().getName(), false);
		
		// initialize target locally
		tcsNewScienceTarget = new NewScienceTarget();

		// set up XML serializer
		Registry registry = new Registry();
		Strategy strategy = new RegistryStrategy(registry);
		// Format(2) indents the written XML by two spaces; the converter is bound to the same
		// registry object just after, so it applies to this serializer too.
		serializer = new Persister(strategy, new Format(2));

		try {
			// Routes Joda DateTime fields through DateTimeConverter for both reading and writing;
			// if binding fails the trace is printed and the serializer carries on without it.
			registry.bind(DateTime.class, DateTimeConverter.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		GridLayout mainLayout = new GridLayout(3, false);
		// Negative spacing packs the rows tighter than the default; cToggle later reuses this same
		// layout object, so the setting applies there as well.
		mainLayout.verticalSpacing = -5;
		cMain.setLayout(mainLayout);
		
		// Each pair holds the On button at index 0 and Off at index 1; the arrays are final so the
		// toggle listeners, created before the buttons, can reach the sibling button to deselect
		// it.
		final Button[] bGuide = new Button[2];
		final Button[] bGuideAuto = new Button[2];
		final Button[] bCollOffset = new Button[2];
		final Button[] bGuideOffset = new Button[2];

		
		Label lbl = new Label(cMain, SWT.NONE);
		lbl.setText("TCS Status: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		Button bStartStatus = new Button(cMain, SWT.PUSH);
		bStartStatus.setText("Start");
		bStartStatus.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		bStartStatus.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {

				try {
					// Each Start reloads the status from its XML file, so the heartbeat counts up
					// again from the value stored in that file; a failed read is printed and the
					// timer is still started.
					tcsPublicStatus = serializer.read(TCSTcsStatus.class, readPublicStatus());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Every Start first cancels any earlier Timer, so the field always holds the only
				// one running and Stop cancels it.
				if (timerStatus != null) {
					timerStatus.cancel();
				}
				timerStatus = new Timer();
				timerStatus.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							// The heartbeat rises by one per tick, so with period 1000 a stored
							// value of 41 goes out as 42, 43, and so on once a second; the rest of
							// the status is sent unchanged.
							long hb = tcsPublicStatus.getHeartbeat();
							tcsPublicStatus.setHeartbeat(++hb);
	
							StringWriter xmlWriter = new StringWriter();
							serializer.write(tcsPublicStatus, xmlWriter);
							msg = xmlWriter.toString();
	
							Messenger.sendDistributedMessage(
									"TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSTcsStatusSV", msg, false);
							
						} catch (Exception e) {e.printStackTrace();	}
					}
				}, delay, period);
			}
		});

		Button bStopStatus = new Button(cMain, SWT.PUSH);
		bStopStatus.setText("Stop");
		bStopStatus.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		bStopStatus.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {				
				// A cancelled Timer can't be rescheduled, which is why Start always builds a new
				// one rather than reusing this one.
				timerStatus.cancel();
			}
		});

		// open the ScienceTargetDialog
		Button bSendScience = new Button(cMain, SWT.PUSH);
		bSendScience.setText("Send Science Target");
		// Spans all three columns so the button takes a row of its own.
		bSendScience.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 3, 1));
		bSendScience.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				ScienceTargetDialog dia = new ScienceTargetDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
				dia.open();
			}
		});

		lbl = new Label(cMain, SWT.NONE);
		lbl.setText("Guide Position: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		Button bStartGuidePos = new Button(cMain, SWT.PUSH);
		bStartGuidePos.setText("Start");
		bStartGuidePos.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		bStartGuidePos.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {

				try {
					// Like the status Start, this reloads the base position from its XML file on
					// each press, discarding the jittered values of the previous run.
					tcsGuideTargetPosition = serializer.read(GuideTargetPosition.class, readGuideTargetPopsition());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (timerGuidePos != null) {
					timerGuidePos.cancel();
				}
				timerGuidePos = new Timer();
				timerGuidePos.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							double x = tcsGuideTargetPosition.getTarget().getxPosition_mm();
							double y = tcsGuideTargetPosition.getTarget().getyPosition_mm();
							DateTime time = new DateTime();
							// Each tick adds up to plus or minus 5% of the current value: (random
							// - 0.5) lies in [-0.5, 0.5) and is scaled by 0.1 * x, so x = 10.0
							// with random 0.8 becomes 10.0 + 0.3 * 10.0 * 0.1 = 10.3. The new
							// value is stored back, so changes accumulate tick to tick, and a zero
							// coordinate stays zero.
							x += (Math.random() - 0.5) * x * 0.1 ;
							y += (Math.random() - 0.5) * y * 0.1 ;
							
							tcsGuideTargetPosition.getTarget().setxPosition_mm(x);
							tcsGuideTargetPosition.getTarget().setyPosition_mm(y);
							// Stamps each position with the time of the tick in the default time
							// zone.
							tcsGuideTargetPosition.getTarget().setgTargTime(time);
							
							StringWriter xmlWriter = new StringWriter();
							serializer.write(tcsGuideTargetPosition, xmlWriter);
							msg = xmlWriter.toString();

							Messenger.sendDistributedMessage(
									"TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSGuiderStatusSV", msg, false);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, delay, 50);
			}
		});

		Button bStopGuidePos = new Button(cMain, SWT.PUSH);
		bStopGuidePos.setText("Stop");
		bStopGuidePos.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		bStopGuidePos.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				timerGuidePos.cancel();
			}
		});
		
		// Empty full-width label used as a spacer row across the three columns.
		lbl = new Label(cMain, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		
		Composite cToggle = new Composite(cMain, SWT.BORDER);
		// A temporary GC reads the widget's current font so a bold font with the same face and
		// height can be built; the GC is disposed at once while the bold font is used by every
		// toggle button below.
		GC gc = new GC(cToggle);
		FontData fd = gc.getFont().getFontData()[0];
		Font font = new Font(gc.getDevice(),
				fd.getName(), fd.getHeight(),
				SWT.BOLD);
		gc.dispose();
		cToggle.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 3, 1));
		// Shares mainLayout with cMain, so this group also has three columns: each row is a label
		// followed by its On and Off buttons.
		cToggle.setLayout(mainLayout);
		lbl = new Label(cToggle, SWT.NONE);
		lbl.setText("Guide: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		
		Listener guideListener = new Listener() {
			public void handleEvent(Event e) {

				// SWT flips a toggle's selection before the Selection event, so true here means
				// the button was just pressed down; pressing an already-selected button arrives as
				// false and goes to the else branch, which makes each pair behave like radio
				// buttons.
				if (((Button) e.widget).getSelection()) {

					((Button) e.widget).setSelection(true); // must reassert
															// toggle state

					guide = new Guide();
					// The button's text decides the state: "On" clears the Off button and sends
					// GuideStateTypes.On, any other text clears On and sends Off. A new Guide
					// object is built for each press.
					if ("On".equals(((Button) e.widget).getText())) {
						bGuide[1].setSelection(false);
						guide.setGuideState(GuideStateTypes.On);
					} else {
						bGuide[0].setSelection(false);
						guide.setGuideState(GuideStateTypes.Off);
					}

					System.out.println("generating and sending the GUIDE command");

					try {
						StringWriter xmlWriter = new StringWriter();
						serializer.write(guide, xmlWriter);
						msg = xmlWriter.toString();

						Messenger.sendDistributedMessage(
								"TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false);
						
					} catch (Exception e1) {	e1.printStackTrace(); }
					
				} else {
					// user may only turn on, not off
					((Button) e.widget).setSelection(true);
				} // if (((Button) e.widget).getSelection()) {
			} // handleEvent(Event e) {
		}; // Listener guideListener = new Listener() {

		bGuide[0] = new Button(cToggle, SWT.TOGGLE);
		bGuide[0].setText("On");
		// Off starts selected; nothing is sent at startup, only when a button is pressed.
		bGuide[0].setSelection(false);
		bGuide[0].setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_DARK_GREEN));
		bGuide[0].setFont(font);
		bGuide[0].addListener(SWT.Selection, guideListener);

		bGuide[1] = new Button(cToggle, SWT.TOGGLE);
		bGuide[1].setText("Off");
		bGuide[1].setSelection(true);
		bGuide[1].setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_DARK_RED));
		bGuide[1].setFont(font);
		bGuide[1].addListener(SWT.Selection, guideListener);
		
		lbl = new Label(cToggle, SWT.NONE);
		lbl.setText("Guide Auto Clear: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());

		Listener guideAutoListener = new Listener() {
			public void handleEvent(Event e) {

				if (((Button) e.widget).getSelection()) {

					((Button) e.widget).setSelection(true); // must reassert
															// toggle state

					guideAutoclearState = new GuideAutoclearState();
					// Same pattern as the guide pair: the "On" text selects
					// GuideAutoclearStateTypes.On, any other text selects Off.
					if ("On".equals(((Button) e.widget).getText())) {
						bGuideAuto[1].setSelection(false);
						guideAutoclearState.setState(GuideAutoclearStateTypes.On);
					} else {
						bGuideAuto[0].setSelection(false);
						guideAutoclearState.setState(GuideAutoclearStateTypes.Off);
					}

					System.out
					.println("generating and sending the GUIDE_AUTOCLEAR_STATE command");

					try {
						StringWriter xmlWriter = new StringWriter();
						serializer.write(guideAutoclearState, xmlWriter);
						msg = xmlWriter.toString();

						Messenger.sendDistributedMessage(
								"TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false);
						
					} catch (Exception e1) {	e1.printStackTrace();	}
					
				} else {
					// user may only turn on, not off
					((Button) e.widget).setSelection(true);
				} // if (((Button) e.widget).getSelection()) {
			} // handleEvent(Event e) {
		}; // Listener guideAutoListener = new Listener() {

		bGuideAuto[0] = new Button(cToggle, SWT.TOGGLE);
		bGuideAuto[0].setText("On");
		bGuideAuto[0].setSelection(false);
		bGuideAuto[0].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		bGuideAuto[0].setFont(font);
		bGuideAuto[0].addListener(SWT.Selection, guideAutoListener);

		bGuideAuto[1] = new Button(cToggle, SWT.TOGGLE);
		bGuideAuto[1].setText("Off");
		bGuideAuto[1].setSelection(true);
		bGuideAuto[1].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
		bGuideAuto[1].setFont(font);
		bGuideAuto[1].addListener(SWT.Selection, guideAutoListener);
		
		lbl = new Label(cToggle, SWT.NONE);
		lbl.setText("Clear Corretions: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		Button bGuideClear = new Button(cToggle, SWT.PUSH);
		bGuideClear.setText("Execute");
		// Spans the two button columns so the Execute button fills the space the On/Off pairs take
		// in the rows above.
		bGuideClear.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		bGuideClear.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {

				// GuideClear is sent with whatever its constructor sets; nothing from the UI goes
				// into it.
				guideClear = new GuideClear();

				System.out.println("generating and sending the GUIDE_CLEAR command");

				try {
					StringWriter xmlWriter = new StringWriter();
					serializer.write(guideClear, xmlWriter);
					msg = xmlWriter.toString();

					Messenger.sendDistributedMessage(
							"TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false);
					
				} catch (Exception e1) {	e1.printStackTrace();	}
			}
		});

		lbl = new Label(cMain, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		
/**********************************************************************************************************************************************
***************************************   Guide Correction  ***********************************************************************************
***********************************************************************************************************************************************/
		
		Composite cGuide = new Composite(cMain, SWT.BORDER);
		cGuide.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 3, 1));
		cGuide.setLayout(new GridLayout(3,false));

		lbl = new Label(cGuide, SWT.NONE);
		lbl.setText("trackID: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		idText = new Text(cGuide, SWT.NONE);
		idText.setLayoutData(DisplayUtilities.spanGD());
		// Only the LOIS guide listener reads this field, as the track ID it sends; the manual Send
		// button takes the track ID from the latest science target instead.
		idText.setText("000.0");
		
		// LOIS Guide Offset
		lbl = new Label(cGuide, SWT.NONE);
		lbl.setText("LOIS Guide Offset: ");

		Listener guideOffsetListener = new Listener() {
			public void handleEvent(Event e) {

				if (((Button) e.widget).getSelection()) {

					((Button) e.widget).setSelection(true); // must reassert
															// toggle state

					if ("On".equals(((Button) e.widget).getText())) {
						bGuideOffset[1].setSelection(false);
						System.out.println("Transmitting Guide Offsets");
						// A new MsgListenerGuideOffset is registered on each switch to On; a press
						// on the already-selected On button takes the else path, so another
						// registration only follows a press of Off. Inside this anonymous
						// Listener, this.getClass() is the anonymous class, and its name is the
						// key for both adding here and removing in the Off branch.
						MsgListenerGuideOffset msgListener = new MsgListenerGuideOffset();
						Messenger.addDistributedMessageListener(
								"LOUI.gwaves.loisAnalysis",
								msgListener,
								this.getClass().getName(),
								false);
					} else {
						bGuideOffset[0].setSelection(false);
						System.out.println("Stopping Guide Offsets");
						Messenger.removeDistributedMessageListener(
								"LOUI.gwaves.loisAnalysis",
								this.getClass().getName(),
								false);
					}
				} else {
					// user may only turn on, not off
					((Button) e.widget).setSelection(true);
				} // if (((Button) e.widget).getSelection()) {
			} // handleEvent(Event e) {
		}; // Listener guideOffsetListener = new Listener() {
		
		bGuideOffset[0] = new Button(cGuide, SWT.TOGGLE);
		bGuideOffset[0].setText("On");
		bGuideOffset[0].setSelection(false);
		bGuideOffset[0].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		bGuideOffset[0].setFont(font);
		bGuideOffset[0].addListener(SWT.Selection, guideOffsetListener);

		bGuideOffset[1] = new Button(cGuide, SWT.TOGGLE);
		bGuideOffset[1].setText("Off");
		bGuideOffset[1].setSelection(true);
		bGuideOffset[1].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
		bGuideOffset[1].setFont(font);
		bGuideOffset[1].addListener(SWT.Selection, guideOffsetListener);

		lbl = new Label(cGuide, SWT.NONE);
		lbl.setText("deltaX (mm): ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		deltaXText = new Text(cGuide, SWT.NONE);
		deltaXText.setLayoutData(DisplayUtilities.spanGD());
		// The Send handler parses these fields only when pressed, so the initial "+000.0" goes out
		// as 0.0 if left untouched.
		deltaXText.setText("+000.0");
		
		lbl = new Label(cGuide, SWT.NONE);
		lbl.setText("deltaY (mm): ");
		lbl.setLayoutData(DisplayUtilities.rightGD());

		deltaYText = new Text(cGuide, SWT.NONE);
		deltaYText.setLayoutData(DisplayUtilities.spanGD());
		deltaYText.setText("+000.0");
		
		Composite cGuideButtons = new Composite(cGuide, SWT.NONE);
		cGuideButtons.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true, 3, 1));
		cGuideButtons.setLayout(new GridLayout(2, true));

		Button bSendGuide = new Button(cGuideButtons, SWT.PUSH);
		bSendGuide.setText("Send");
		bSendGuide.setLayoutData(DisplayUtilities.fillGD());
		bSendGuide.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					// The track ID comes from the latest science-target message, or from the empty
					// NewScienceTarget if none has arrived; non-numeric delta text makes
					// parseDouble throw, the trace is printed and nothing is sent.
					tcsGuiderMeasuredError.setTrackID((tcsNewScienceTarget.getTrackID()));
					tcsGuiderMeasuredError.setxError_mm((Double.parseDouble(deltaXText.getText().trim())));
					tcsGuiderMeasuredError.setyError_mm((Double.parseDouble(deltaYText.getText().trim())));
					// The correction time is the current instant in UTC.
					tcsGuiderMeasuredError.setTcsGuideCorrectionTime(new DateTime(ISOChronology.getInstance(DateTimeZone.UTC)));
					StringWriter xmlWriter = new StringWriter();
					serializer.write(tcsGuiderMeasuredError, xmlWriter);
					msg = xmlWriter.toString();
	
					System.out.println("Guide Correction: \n" + msg);
					Messenger.sendDistributedMessage(
							"TCS.TCSSharedVariables.TCSSubData.TCSGuiderCommandSV",
							msg, false);
					
				} catch (Exception e1) {	e1.printStackTrace();	}
			} 
		}); 
		
		Button bResetGuide = new Button(cGuideButtons, SWT.PUSH);
		bResetGuide.setText("Reset");
		bResetGuide.setLayoutData(DisplayUtilities.fillGD());
		bResetGuide.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Reset writes "0.0" rather than empty text, so the next Send still parses.
				deltaXText.setText("0.0");
				deltaYText.setText("0.0");
			} 
		});

		
		lbl = new Label(cMain, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));

		/**********************************************************************************************************************************************
		***************************************   Collimator Offset  *************************************************************************************
		***********************************************************************************************************************************************/
		
		collOffset = new CollOffset();
		
		Composite cOffset = new Composite(cMain, SWT.BORDER);
		cOffset.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 3, 1));
		GridLayout offsetLayout = new GridLayout(2,false);
		offsetLayout.verticalSpacing = 2;
		cOffset.setLayout(offsetLayout);
		lbl = new Label(cOffset, SWT.NONE);
		lbl.setText("CA (arcsec): ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		caText = new Text(cOffset, SWT.NONE);
		caText.setLayoutData(DisplayUtilities.leftGD());
		// The text is set before the Modify listener is added, so this initial value never reaches
		// collOffset; it keeps its constructor values until the field is edited.
		caText.setText("+000.0");
		caText.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Runs on every keystroke; empty text is skipped, so clearing the field leaves the
				// last parsed value in collOffset, and text that isn't a number makes parseDouble
				// throw out of this handler.
				if (caText.getText().trim().length() > 0) {
					collOffset.setCa(Double.parseDouble(caText.getText().trim()));
				}	
			} 
		}); 
		
		lbl = new Label(cOffset, SWT.NONE);
		lbl.setText("CE (arcsec): ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		ceText = new Text(cOffset, SWT.NONE);
		ceText.setLayoutData(DisplayUtilities.leftGD());
		ceText.setText("+000.0");
		ceText.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (ceText.getText().trim().length() > 0) {
					collOffset.setCe(Double.parseDouble(ceText.getText().trim()));
				}	
			} 
		}); 

		Composite cOffsetButtons = new Composite(cOffset, SWT.NONE);
		cOffsetButtons.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true, 2, 1));
		cOffsetButtons.setLayout(new GridLayout(3, true));

		Button bSend = new Button(cOffsetButtons, SWT.PUSH);
		bSend.setText("Send");
		bSend.setLayoutData(DisplayUtilities.fillGD());
		bSend.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					StringWriter xmlWriter = new StringWriter();
					// A fresh command ID is stamped on every send, so repeated sends of the same
					// offset carry distinct IDs.
					collOffset.setCommandID(JodaTime.getTcsCommandId());
					serializer.write(collOffset, xmlWriter);
					msg = xmlWriter.toString();
	
					Messenger.sendDistributedMessage(
							"TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false);
					
				} catch (Exception e1) {	e1.printStackTrace();	}
			} 
		}); 
		
		Button bReset = new Button(cOffsetButtons, SWT.PUSH);
		bReset.setText("Reset");
		bReset.setLayoutData(DisplayUtilities.fillGD());
		bReset.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Only the text is cleared; the Modify listeners skip empty text, so collOffset
				// keeps the last values and a following Send repeats them.
				caText.setText("");
				ceText.setText("");
			} 
		});
		Button bClearColl = new Button(cOffsetButtons, SWT.PUSH);
		bClearColl.setText("Clear");
		bClearColl.setLayoutData(DisplayUtilities.fillGD());
		bClearColl.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					StringWriter xmlWriter = new StringWriter();
					// A new ClearCollOffset is built per press; no UI value or command ID is set
					// on it here.
					serializer.write(new ClearCollOffset(), xmlWriter);
					msg = xmlWriter.toString();

					Messenger.sendDistributedMessage(
							"TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false);
					
				} catch (Exception e1) {	e1.printStackTrace();	}
			} 
		});
		
		//****************************** LOIS Coll Offset ************************************************
		
		lbl = new Label(cMain, SWT.NONE);
		lbl.setText("LOIS Coll Offset: ");

		Listener collOffsetListener = new Listener() {
			public void handleEvent(Event e) {

				if (((Button) e.widget).getSelection()) {
					
					((Button) e.widget).setSelection(true); // must reassert
															// toggle state
					
					if ("On".equals(((Button) e.widget).getText())) {
						bCollOffset[1].setSelection(false);
						System.out.println("Transmitting Coll Offsets");
						// As with the guide-offset toggle, registration happens only on a switch
						// from Off to On, keyed by this anonymous listener's own class name, which
						// differs from the guide-offset listener's key on the same topic.
						MsgListenerCollOffset msgListener = new MsgListenerCollOffset();
						Messenger.addDistributedMessageListener(
								"LOUI.gwaves.loisAnalysis",
								msgListener,
								this.getClass().getName(),
								false);
					} else {
						bCollOffset[0].setSelection(false);
						System.out.println("Stopping Coll Offsets");
						Messenger.removeDistributedMessageListener(
								"LOUI.gwaves.loisAnalysis",
								this.getClass().getName(),
								false);
					}
				} else {
					// user may only turn on, not off
					((Button) e.widget).setSelection(true);
				} // if (((Button) e.widget).getSelection()) {
			} // handleEvent(Event e) {
		}; // Listener collOffsetListener = new Listener() {
		
		// These buttons sit directly in cMain's three-column grid right after their label, so
		// label and both buttons fill one row.
		bCollOffset[0] = new Button(cMain, SWT.TOGGLE);
		bCollOffset[0].setText("On");
		bCollOffset[0].setSelection(false);
		bCollOffset[0].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		bCollOffset[0].setFont(font);
		bCollOffset[0].addListener(SWT.Selection, collOffsetListener);

		bCollOffset[1] = new Button(cMain, SWT.TOGGLE);
		bCollOffset[1].setText("Off");
		bCollOffset[1].setSelection(true);
		bCollOffset[1].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
		bCollOffset[1].setFont(font);
		bCollOffset[1].addListener(SWT.Selection, collOffsetListener);


		lbl = new Label(cMain, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		
		/**********************************************************************************************************************************************
		***************************************   Target movement Offset  *************************************************************************************
		***********************************************************************************************************************************************/

		targetOffset = new ScienceTargetOffset();
		// One OffsetDef is shared across target types. It is attached to targetOffset from the
		// RA/DEC modify listeners and whenever the target type changes.
		offsetDef = new OffsetDef();
		// Clear and absorb commands get only a command ID on send; the RA/DEC values in offsetDef
		// go only into targetOffset.
		targetClearOffset = new ScienceTargetClearOffset();
		targetAbsorbOffset = new ScienceTargetAbsorbOffset();

		Composite cTargetOffset = new Composite(cMain, SWT.BORDER);
		cTargetOffset.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 3, 1));
		// Reuses offsetLayout from the collimator group, so both groups have two columns with the
		// same spacing.
		cTargetOffset.setLayout(offsetLayout);
		lbl = new Label(cTargetOffset, SWT.NONE);
		lbl.setText("Target Type: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		
		offsetTargetType = new Combo(
				cTargetOffset,
				SWT.DROP_DOWN | SWT.READ_ONLY);
		offsetTargetType.setItems(new String[] { "Science","Guide","WFS" });
		offsetTargetType.select(0);
		offsetTargetType.setLayoutData(
				DisplayUtilities.leftGDH());

		offsetTargetType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The indices follow the order given to setItems: 0 is Science, 1 is Guide, and
				// anything else is WFS. The new offset object created here is given the shared
				// OffsetDef.
				if (offsetTargetType.getSelectionIndex() == 0){
					targetOffset = new ScienceTargetOffset();
					targetClearOffset = new ScienceTargetClearOffset();
					targetAbsorbOffset = new ScienceTargetAbsorbOffset();
					
				} else if (offsetTargetType.getSelectionIndex() == 1){
					targetOffset = new GuideTargetOffset();
					targetClearOffset = new GuideTargetClearOffset();
					targetAbsorbOffset = new GuideTargetAbsorbOffset();
					
				}else {
					targetOffset = new WavefrontTargetOffset();
					targetClearOffset = new WavefrontTargetClearOffset();
					targetAbsorbOffset = new WavefrontTargetAbsorbOffset();
				}
				targetOffset.setOffsetDef(offsetDef);
				
			}

		});

		lbl = new Label(cTargetOffset, SWT.NONE);
		lbl.setText("RA Offset (s): ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		raOffset = new Text(cTargetOffset, SWT.NONE);
		raOffset.setLayoutData(DisplayUtilities.leftGD());
		// Set before the listener is added, so this text isn't parsed; until an RA/DEC field is
		// edited or the combo changes, the initial targetOffset has had no setOffsetDef call.
		raOffset.setText("+000.000");
		raOffset.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (raOffset.getText().trim().length() > 0) {
					// off1 takes the RA field and off2 the DEC field; re-attaching offsetDef on
					// every edit keeps targetOffset pointing at it even right after a type change.
					offsetDef.setOff1(Double.parseDouble(raOffset.getText().trim()));
					targetOffset.setOffsetDef(offsetDef);
				}	
			} 
		}); 
		lbl = new Label(cTargetOffset, SWT.NONE);
		lbl.setText("DEC Offset (arcsec): ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		decOffset = new Text(cTargetOffset, SWT.NONE);
		decOffset.setLayoutData(DisplayUtilities.leftGD());
		decOffset.setText("+000.000");
		decOffset.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (decOffset.getText().trim().length() > 0) {
					offsetDef.setOff2(Double.parseDouble(decOffset.getText().trim()));
					targetOffset.setOffsetDef(offsetDef);
				}	
			} 
		}); 


		Composite cTargetOffsetButtons = new Composite(cTargetOffset, SWT.NONE);
		cTargetOffsetButtons.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true, 2, 1));
		cTargetOffsetButtons.setLayout(new GridLayout(4, true));

		Button bSendOffset = new Button(cTargetOffsetButtons, SWT.PUSH);
		bSendOffset.setText("Send");
		bSendOffset.setLayoutData(DisplayUtilities.fillGD());
		bSendOffset.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					StringWriter xmlWriter = new StringWriter();
					// Stamps a new command ID, then serializes the offset object of the currently
					// chosen type, which holds the shared offsetDef.
					targetOffset.setCommandID(JodaTime.getTcsCommandId());
					serializer.write(targetOffset, xmlWriter);
					msg = xmlWriter.toString();
	
					Messenger.sendDistributedMessage(
							"TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false);
					
				} catch (Exception e1) {	e1.printStackTrace();	}
			} 
		}); 
		
		Button bClearOffset = new Button(cTargetOffsetButtons, SWT.PUSH);
		bClearOffset.setText("Clear");
		bClearOffset.setLayoutData(DisplayUtilities.fillGD());
		bClearOffset.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					StringWriter xmlWriter = new StringWriter();
					// Uses whichever clear subclass the combo last selected, with a new command ID
					// per press.
					targetClearOffset.setCommandID(JodaTime.getTcsCommandId());

					serializer.write(targetClearOffset, xmlWriter);
					msg = xmlWriter.toString();

					Messenger.sendDistributedMessage(
							"TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false);
					
				} catch (Exception e1) {	e1.printStackTrace();	}
			} 
		});
		Button bAbsorbOffset = new Button(cTargetOffsetButtons, SWT.PUSH);
		bAbsorbOffset.setText("Absorb");
		bAbsorbOffset.setLayoutData(DisplayUtilities.fillGD());
		bAbsorbOffset.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					StringWriter xmlWriter = new StringWriter();
					// Uses whichever absorb subclass the combo last selected, with a new command
					// ID per press.
					targetAbsorbOffset.setCommandID(JodaTime.getTcsCommandId());
					serializer.write(targetAbsorbOffset, xmlWriter);
					msg = xmlWriter.toString();

					Messenger.sendDistributedMessage(
							"TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", msg, false);
					
				} catch (Exception e1) {	e1.printStackTrace();	}
			} 
		});
		Button bResetOffset = new Button(cTargetOffsetButtons, SWT.PUSH);
		bResetOffset.setText("Reset");
		bResetOffset.setLayoutData(DisplayUtilities.fillGD());
		bResetOffset.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// As with the collimator Reset, the Modify listeners ignore empty text, so
				// offsetDef keeps its last off1 and off2 and a following Send repeats them.
				raOffset.setText("");
				decOffset.setText("");
			} 
		});
	}
	
	// listener forwarding LOIS guide offsets as guider corrections
	public class MsgListenerGuideOffset extends MessageListenerForRCP {
		
		/**
		 * Handles one incoming LOIS line per call: it splits the text on runs of whitespace and
		 * commas and acts only when the third field is GUIDEOFFS, using fields 3, 6 and 7.
		 */
		@SuppressWarnings("unused")
		public void run() {
			// Removes and handles the first entry of the inherited message list.
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			
			try {
			      System.out.println(msgString);
				  String pattern = "[\\s,]+";
			      // The pattern treats any run of spaces, tabs and commas as one separator, so "a,
			      // b  c" gives a, b and c; leading whitespace yields an empty first field, and a
			      // line with fewer than eight fields throws an ArrayIndexOutOfBoundsException
			      // that the catch prints.
			      String fields[] = msgString.split(pattern);
			      System.out.println(fields[2]);
			      if ( "GUIDEOFFS".equals(fields[2])) {
			    	  tcsGuiderMeasuredError.setTrackID(tcsNewScienceTarget.getTrackID());
			    	  // This second setTrackID replaces the first, so the track ID sent is the
			    	  // number typed in the trackID field; non-numeric text there throws and
			    	  // nothing is sent.
			    	  tcsGuiderMeasuredError.setTrackID(Double.parseDouble(idText.getText().trim()));
			    	  tcsGuiderMeasuredError.setxError_mm(Double.parseDouble(fields[6]));
				      tcsGuiderMeasuredError.setyError_mm(Double.parseDouble(fields[7]));
				      // fields[3] carries only a time of day; it is parsed as a UTC LocalTime and
				      // joined with today's UTC date, so "12:34:56.789" becomes today at
				      // 12:34:56.789 UTC.
				      LocalTime time = new LocalTime(fields[3], ISOChronology.getInstance(DateTimeZone.UTC));
				      DateTime dt = new DateTime(ISOChronology.getInstance(DateTimeZone.UTC));
				      tcsGuiderMeasuredError.setTcsGuideCorrectionTime(new DateTime(dt.year().get(),
																				    dt.monthOfYear().get(),
																				    dt.dayOfMonth().get(),
																				    time.hourOfDay().get(),
																				    time.minuteOfHour().get(),
																				    time.secondOfMinute().get(),
																				    time.millisOfSecond().get(),
																				    ISOChronology.getInstance(DateTimeZone.UTC)));
				      
				      StringWriter xmlWriter = new StringWriter();
				      serializer.write(tcsGuiderMeasuredError, xmlWriter);
					// Sent on the same guider-command topic as the manual Send button.
					Messenger.sendDistributedMessage("TCS.TCSSharedVariables.TCSSubData.TCSGuiderCommandSV", xmlWriter.toString(), false);
			    }				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// listener forwarding LOIS collimator offsets as CollOffset commands
	public class MsgListenerCollOffset extends MessageListenerForRCP {
		
		/**
		 * Uses the same split as the guide listener and acts only when the third field is
		 * COLLOFFS, taking CE from fields[5] and CA from fields[6].
		 */
		@SuppressWarnings("unused")
		public void run() {
			Message msg = message.removeFirst();
			String msgString = getMessageString(msg);
			
			try {
			      System.out.println(msgString);
				  String pattern = "[\\s,]+";
			      String fields[] = msgString.split(pattern);
			      if ( "COLLOFFS".equals(fields[2])) {
			    	  // Replaces the shared collOffset, so the collimator Send button afterwards
			    	  // sends these values rather than what the CA/CE fields show, until a field
			    	  // is edited again.
			    	  collOffset = new CollOffset();
				      collOffset.setCe(Double.parseDouble(fields[5]));
				      collOffset.setCa(Double.parseDouble(fields[6]));
				      				      
				      StringWriter xmlWriter = new StringWriter();
				      serializer.write(collOffset, xmlWriter);
				      // Prints the Message object itself, not the XML that is sent.
				      System.out.println(msg);
				      Messenger.sendDistributedMessage("TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", xmlWriter.toString(), false);
			    }				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// listener keeping the current science target up to date
	public class MsgListenerScienceTarget extends MessageListenerForRCP {

		public void run() {
			Message msg = message.removeFirst();

			try {
				// A plain Persister without the DateTime converter registry that the shared
				// serializer has; if parsing fails, tcsNewScienceTarget keeps the previous target.
				Serializer serializer = new Persister(new Format(2));				
				tcsNewScienceTarget = serializer.read(NewScienceTarget.class, getMessageString(msg));
			} catch (Exception e) {
				e.printStackTrace(); 		
			}
		}
	}
	
	@Override
	public void dispose() {
		// The timers are null if Start was never pressed, hence the checks; cancel stops any
		// further runs.
		if (timerStatus != null) {
			timerStatus.cancel();
		}
		if (timerGuidePos != null) {
			timerGuidePos.cancel();
		}
		// Removes the science-target subscription with the same class-name key used when it was
		// added.
		Messenger.removeDistributedMessageListener("TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV",
				getClass().getName(), false);
		super.dispose();
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Reads the status XML file line by line, rejoining lines with the platform line separator; on
	 * IOException it returns whatever was read so far, possibly empty, and the caller's
	 * serializer.read then fails and prints its trace.
	 */
	private String readPublicStatus() {
		StringBuilder result = new StringBuilder();

		try {
			BufferedReader in = new BufferedReader(
					new FileReader(
							"/data/Users/observer/projects/LOUI_Prototype/edu.welrivex.activemq.tcs/src/TcsTCSStatus.xml"));
			String str;
			while ((str = in.readLine()) != null) {
				result.append(str).append(System.getProperty("line.separator"));
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result.toString();
	}

	/**
	 * Works like readPublicStatus, but for the guide-target position file, and feeds the
	 * guide-position Start button.
	 */
	private String readGuideTargetPopsition() {
		StringBuilder result = new StringBuilder();

		try {
			BufferedReader in = new BufferedReader(
					new FileReader(
							"/data/Users/observer/projects/LOUI_Prototype/edu.welrivex.activemq.tcs/src/GuideTargetPosition.xml"));
			String str;
			while ((str = in.readLine()) != null) {
				result.append(str).append(System.getProperty("line.separator"));
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result.toString();
	}
}
