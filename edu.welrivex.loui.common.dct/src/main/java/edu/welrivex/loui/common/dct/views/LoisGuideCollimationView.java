/*
 * Relays offsets from LOIS analysis messages to the TCS as XML. A science-target subscription
 * keeps the trackID field filled. Two On/Off toggle pairs each subscribe to the topic
 * "LOUI.<machine name>.loisAnalysis". On that topic the guide listener turns GUIDEOFFS lines into
 * a GuiderMeasuredError, and the coll listener turns COLLOFFS lines into a CollOffset. Both
 * listeners write with the shared serializer built in createPartControl. The active topic names
 * are kept in fields so that Off and dispose can unsubscribe.
 */
package edu.welrivex.loui.common.dct.views;

import TCSDataDefinitions.TCSCommand.GuiderCommands.Guide;
import TCSDataDefinitions.TCSCommand.GuiderCommands.GuideAutoclearState;
import TCSDataDefinitions.TCSCommand.GuiderCommands.GuideClear;
import TCSDataDefinitions.TCSCommand.OffsetCommands.CollOffset;
import TCSDataDefinitions.TCSGuiderCommand.GuiderMeasuredError;
import TCSDataDefinitions.TCSGuiderStatus.GuideTargetPosition;
import TCSDataDefinitions.TCSPublicStatus.NewScienceTarget;
import TCSDataDefinitions.TCSPublicStatus.TCSTcsStatus;

import edu.welrivex.lig.common.utils.DateTimeConverter;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.io.StringWriter;

import javax.jms.Message;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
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

public class LoisGuideCollimationView extends ViewPart {	
	
	// Static data:
	public static final String ID = "edu.welrivex.loui.common.views.LoisGuideCollimation"; 

	// LOUI data:
	private Composite cMain;

	// Messaging data:
	public class MsgListenerGuideOffset extends MessageListenerForRCP {
		/**
		 * Takes the oldest queued message and splits it on runs of whitespace and commas. It acts
		 * only when the third token is GUIDEOFFS: token 3 is the time and tokens 6 and 7 are the x
		 * and y errors. A leading separator makes an empty first token and shifts every index by
		 * one. A short line or a non-numeric token throws, the exception is printed, and nothing
		 * is sent.
		 */
		public void run() {
			Message msg = message.removeFirst();
			String msgString = this.getMessageString(msg);
			try {
				System.out.println(msgString);
				String pattern = "[\\s,]+";
				String[] fields = msgString.split(pattern);
				System.out.println(fields[2]);
				if ("GUIDEOFFS".equals(fields[2])) {
					// The trackID comes from the text field, not from the message. It holds ""
					// until a science target arrives, and parsing "" throws, so no offset is sent
					// before then.
					tcsGuiderMeasuredError.setTrackID(Double.parseDouble(idText.getText().trim()));
					tcsGuiderMeasuredError.setxError_mm(Double.parseDouble(fields[6]));
					tcsGuiderMeasuredError.setyError_mm(Double.parseDouble(fields[7]));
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
					// The shared serializer has the DateTime converter bound, which the correction
					// time needs. The one error object is overwritten and re-sent for each
					// matching message.
					StringWriter xmlWriter = new StringWriter();
					serializer.write(tcsGuiderMeasuredError, xmlWriter);
					Messenger.sendDistributedMessage("TCS.TCSSharedVariables.TCSSubData.TCSGuiderCommandSV", xmlWriter.toString(), false);
				}
			}
			catch(Exception e) {e.printStackTrace();}
		}
	}
	/**
	 * A Persister with a registry strategy and an indent of 2. It is created in createPartControl,
	 * and both offset listeners use it.
	 */
	Serializer serializer;
	TCSTcsStatus tcsPublicStatus;
	GuideTargetPosition tcsGuideTargetPosition;
	NewScienceTarget scienceTarget;
	Guide guide;
	GuideAutoclearState guideAutoclearState;
	GuideClear guideClear;
	CollOffset collOffset;
	String msg = "";
	/**
	 * idText is written by the science-target listener and read by the guide listener. The two
	 * machine-name fields are read only when On or Off is clicked.
	 */
	private Text idText, guideMachineNameText, collMachineNameText;
	/**
	 * Set when On is clicked, and reset to null by Off or dispose. A null topic means no live
	 * subscription for that pair.
	 */
	private String guideTopicName, guideListenerId, collTopicName, collListenerId;
	/**
	 * One instance is reused for every guide message, so its fields always hold the latest values.
	 */
	private GuiderMeasuredError tcsGuiderMeasuredError = new GuiderMeasuredError(); 
	MsgListenerScienceTarget msgListenerScienceTarget;
	public class MsgListenerScienceTarget extends MessageListenerForRCP {
		/**
		 * Reads the message with a plain Persister that has no DateTime converter. The trackID is
		 * shown via Double.toString, so 42 appears as "42.0", which the guide listener parses back
		 * to 42.0.
		 */
		public void run() {
			Message msg = message.removeFirst();
			try {
				Serializer serializer = new Persister(new Format(2));
				NewScienceTarget tcsNewScienceTarget = serializer.read(NewScienceTarget.class, this.getMessageString(msg));
				idText.setText(Double.toString(tcsNewScienceTarget.getTrackID()));
			}
			catch(Exception e) {e.printStackTrace();}
		}
	}


	/**
	 * This creates the SWT control for this workbench part.
	 * 
	 */
	public void createPartControl(Composite parent) {
		
		// Deal with NewScienceTarget message:
		msgListenerScienceTarget = new MsgListenerScienceTarget();		
		// The listener id is the view's class name. dispose uses the same name to remove this
		// subscription.
		Messenger.addDistributedMessageListener("TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV",
				   								msgListenerScienceTarget,
				   								this.getClass().getName(),
				   								false);	
		// Get the ball rolling with Simple:
		Registry registry = new Registry();
       	// The strategy holds a reference to the registry, so the DateTime binding added after the
       	// Persister is built still applies.
       	Strategy strategy = new RegistryStrategy(registry);
		serializer = new Persister(strategy, new Format(2));
		
		try {
			// I have to do the following for every class to be serialized/deserialized:
			registry.bind(DateTime.class, DateTimeConverter.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The main area is a two-column grid. Spacers and groups span both columns (horizontal
		// span 2).
		cMain.setLayout(new GridLayout(2, false));
		
		// A temporary GC gives the default font. A bold Font with the same name and height is
		// built for the toggle buttons, and then the GC is released.
		GC gc = new GC(cMain);
		FontData fd = gc.getFont().getFontData()[0];
		Font font = new Font(gc.getDevice(), fd.getName(), fd.getHeight(), SWT.BOLD);
		gc.dispose();		
		
		// Spacer
		Label lbl = new Label(cMain, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		// id # display:
		lbl = new Label(cMain, SWT.NONE);
		lbl.setText("trackID: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		idText = new Text(cMain, SWT.NONE);
		idText.setLayoutData(DisplayUtilities.fillGD());
		idText.setText("");
		
		// Spacer
		lbl = new Label(cMain, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		Composite cGuide = new Composite(cMain, SWT.BORDER);
		cGuide.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		// Three columns: label then name field spanning two, and label then the On and Off
		// toggles.
		cGuide.setLayout(new GridLayout(3, false));
		lbl = new Label(cGuide, SWT.NONE); 
		lbl.setText("Guide LOIS Machine Name: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		guideMachineNameText = new Text(cGuide, SWT.NONE);
		guideMachineNameText.setLayoutData(DisplayUtilities.spanGD(2));
		guideMachineNameText.setText("");
		lbl = new Label(cGuide, SWT.NONE); 
		lbl.setText("LOIS Guide Offset: ");		
		lbl.setLayoutData(DisplayUtilities.rightGD());
		final Button [] bGuideOffset = new Button[2];
		Listener guideOffsetListener = new Listener() {
			public void handleEvent(Event e) {
				// The toggles work as a radio pair. Clicking the selected button clears its
				// selection, and the else branch restores it. So clicking On while on, or Off
				// while off, does nothing, and only the other button switches state.
				if(((Button) e.widget).getSelection()) {
					((Button) e.widget).setSelection(true);
					// The topic is rebuilt from the machine name on every click. Off removes the
					// topic that On registered, and an empty name gives
					// "LOUI..loisAnalysis".
					String topicName = "LOUI." + guideMachineNameText.getText().trim() + ".loisAnalysis";
					// On clears Off, creates a new listener and records the topic and id for Off
					// and dispose to use.
					if("On".equals(((Button) e.widget).getText())) {							
						bGuideOffset[1].setSelection(false);
						System.out.println("Transmitting Guide Offsets");						
						MsgListenerGuideOffset msgListener = new MsgListenerGuideOffset();
						guideTopicName = topicName;
						// Inside the anonymous Listener, getClass() names the anonymous class, not
						// the view. The id differs from the science-target one but matches the id
						// that Off passes when removing.
						guideListenerId = this.getClass().getName();
						Messenger.addDistributedMessageListener(topicName,
																msgListener,
																this.getClass().getName(),
																false);
					} else {
						bGuideOffset[0].setSelection(false);
						System.out.println("Stopping Guide Offsets");
						topicName = guideTopicName;
						guideTopicName = null;
						Messenger.removeDistributedMessageListener(topicName,
																   this.getClass().getName(),
																   false);						
					}
				}
				else {	
					((Button) e.widget).setSelection(true);
				}
			}
		};
		
		// The pair starts in the Off state: On is unselected and Off is selected.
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
		
		// Spacer
		lbl = new Label(cMain, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		Composite cColl = new Composite(cMain, SWT.BORDER);
		cColl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		cColl.setLayout(new GridLayout(3, false));
		lbl = new Label(cColl, SWT.NONE); 
		lbl.setText("Guide LOIS Machine Name: ");
		lbl.setLayoutData(DisplayUtilities.rightGD());
		collMachineNameText = new Text(cColl, SWT.NONE);
		collMachineNameText.setLayoutData(DisplayUtilities.spanGD(2));
		collMachineNameText.setText("");
		lbl = new Label(cColl, SWT.NONE); 
		lbl.setText("LOIS Coll Offset: ");		
		lbl.setLayoutData(DisplayUtilities.rightGD());
		final Button [] bCollOffset = new Button[2];
		Listener collOffsetListener = new Listener() {
			public void handleEvent(Event e) {
				if(((Button) e.widget).getSelection()) {
					((Button) e.widget).setSelection(true);
					// Same logic as the guide pair, using the coll machine name. This anonymous
					// class has its own name, so its listener id differs from the guide one even
					// when both point at the same machine.
					String topicName = "LOUI." + collMachineNameText.getText().trim() + ".loisAnalysis";
					if("On".equals(((Button) e.widget).getText())) {							
						bCollOffset[1].setSelection(false);
						System.out.println("Transmitting Coll Offsets");						
						MsgListenerCollOffset msgListener = new MsgListenerCollOffset();
						collTopicName = topicName;
						collListenerId = this.getClass().getName();
						Messenger.addDistributedMessageListener(topicName,
																msgListener,
																this.getClass().getName(),
																false);
					} else {
						bCollOffset[0].setSelection(false);
						System.out.println("Stopping Coll Offsets");
						// Removes the topic recorded by On, even if the name field has been edited
						// since.
						topicName = collTopicName;
						collTopicName = null;
						Messenger.removeDistributedMessageListener(topicName,
																   this.getClass().getName(),
																   false);						
					}
				}
				else {	
					((Button) e.widget).setSelection(true);
				}
			}
		};
		
		bCollOffset[0] = new Button(cColl, SWT.TOGGLE);
		bCollOffset[0].setText("On");		
		bCollOffset[0].setSelection(false);
		bCollOffset[0].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));		
		bCollOffset[0].setFont(font);
		bCollOffset[0].addListener(SWT.Selection, collOffsetListener);
		
		bCollOffset[1] = new Button(cColl, SWT.TOGGLE);
		bCollOffset[1].setText("Off");
		bCollOffset[1].setSelection(true);
		bCollOffset[1].setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));		
		bCollOffset[1].setFont(font);
		bCollOffset[1].addListener(SWT.Selection, collOffsetListener);
	}
	
	public void setFocus() {
	}
	
	/**
	 * Removes the science-target listener under the view's class name. Any guide or coll
	 * subscription still recorded is then removed with its stored id, before the part itself is
	 * disposed.
	 */
	public void dispose() {
		Messenger.removeDistributedMessageListener("TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV",
												   this.getClass().getName(),
												   false);
		if (guideTopicName != null) {
			Messenger.removeDistributedMessageListener(guideTopicName, guideListenerId, false);
			guideTopicName = null;
		}
		if (collTopicName != null) {
			Messenger.removeDistributedMessageListener(collTopicName, collListenerId, false);
			collTopicName = null;
		}
		super.dispose();
	}
	
	public class MsgListenerCollOffset extends MessageListenerForRCP {
		/**
		 * Same parsing as the guide listener, but it acts only on COLLOFFS. Tokens 5 and 6 become
		 * the ce and ca values of a new CollOffset, which is sent as XML on the TCS command topic.
		 */
		public void run() {
			Message msg = message.removeFirst();
			String msgString = this.getMessageString(msg);
			try {
				System.out.println(msgString);
				String pattern = "[\\s,]+";
				String[] fields = msgString.split(pattern);
				if ("COLLOFFS".equals(fields[2])) {
					collOffset = new CollOffset();
					collOffset.setCe(Double.parseDouble(fields[5]));
					collOffset.setCa(Double.parseDouble(fields[6]));
					StringWriter xmlWriter = new StringWriter();
					serializer.write(collOffset, xmlWriter);
					// Prints the JMS Message object, not the parsed text.
					System.out.println(msg);
					Messenger.sendDistributedMessage("TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", xmlWriter.toString(), false);
				}
			}
			catch(Exception e) {e.printStackTrace();}
		}
	}
}
