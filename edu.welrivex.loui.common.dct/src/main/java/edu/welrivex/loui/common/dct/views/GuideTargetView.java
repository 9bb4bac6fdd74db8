/*
 * An Eclipse view for entering a guider target's RA and Dec, which sends that target's TCS
 * configuration XML when Send is pressed. Edits in either text field are parsed and stored into
 * the shared guideWfsTarget. Incoming new-science-target messages are read from XML and moved to a
 * random nearby guide position. That position is written into the same fields, so it reaches
 * guideWfsTarget through the same parse path. The broker listener is registered in
 * createPartControl and removed in dispose under the same topic and class-name key.
 */
package edu.welrivex.loui.common.dct.views;

import TCSDataDefinitions.TCSPublicStatus.NewScienceTarget;

import edu.welrivex.lig.common.dct.model.GuideWfsTarget;
import edu.welrivex.lig.common.dct.model.ProbeState;
import edu.welrivex.lig.common.dct.model.ScienceTarget;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import javax.jms.Message;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class GuideTargetView extends ViewPart
{

	public static final String ID = "edu.welrivex.loui.common.views.guideTarget";

	private Composite cMain;
	private Text raText;
	private Text decText;
	private ScienceTarget scienceTarget;
	private GuideWfsTarget guideWfsTarget;
	/**
	 * Holds the last deserialized new-science-target message; scienceTarget is built from it and
	 * then offset.
	 */
	private NewScienceTarget tcsNewScienceTarget;


	public void createPartControl( Composite parent )
	{
		// listen to topic-based broker messages
		MsgListenerDCT msgListener = new MsgListenerDCT();
		// The class name is the registration key, so dispose must pass the same topic and name to
		// unregister this listener.
		Messenger.addDistributedMessageListener("TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV", msgListener, this.getClass().getName(), false);
		
		// Created before any Modify or Selection listener is added, since every handler below
		// reads or writes it.
		guideWfsTarget = new GuideWfsTarget();
		guideWfsTarget.setName("Test Guide Target");

		// initialize
		final int columns = 20;				// text fields will be 20 char wide

		// standard widths
		final GC gc = new GC( parent );			// for measuring standard widths
		final FontMetrics fm = gc.getFontMetrics();
		// Approximate pixel width for 20 characters; for example, an average character width of 7
		// px gives a hint of 140 px.
		final int widthHint = columns * fm.getAverageCharWidth();
		gc.dispose();

		// build the panel
		cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout singleTextLayout = new GridLayout(2, false);
		singleTextLayout.verticalSpacing = 5;
		cMain.setLayout(singleTextLayout);
		Label title = new Label(cMain, SWT.NONE);
		title.setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));
		title.setText("Guider Coordinates");
		title.setForeground(cMain.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
		title.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false, 2, 1));

		// 1st Row - RA
		Label l = new Label(cMain, SWT.NONE);
		l.setText("RA (hh:mm:ss.s): ");
		l.setLayoutData(DisplayUtilities.rightGD());

		raText = new Text(cMain, SWT.NONE);
		raText.setLayoutData(DisplayUtilities.leftGD(widthHint));
		raText.setText("");
		raText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				HMS ra = new HMS();
				// Empty text stores a default HMS, while text that fails to parse returns early,
				// so the target keeps its last valid RA.
				if (raText.getText().trim().length() > 0) {
					try { ra = new HMS(raText.getText().trim()); } catch (Exception ex) { return; }
				}
				guideWfsTarget.setRightAscension(ra);
			}
		});

		// 2nd Row - Dec
		l = new Label(cMain, SWT.NONE);
		l.setText("Dec (+dd:mm:ss): ");
		l.setLayoutData(DisplayUtilities.rightGD());

		decText = new Text(cMain, SWT.NONE);
		decText.setLayoutData(DisplayUtilities.leftGD(widthHint));
		decText.setText("");
		decText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				DMS dec = new DMS();
				// Same rule as RA: empty text stores a default DMS, and unparsable text leaves the
				// previous declination in place.
				if (decText.getText().trim().length() > 0) {
					try { dec = new DMS(decText.getText().trim()); } catch (Exception ex) { return; }
				}
				guideWfsTarget.setDeclination(dec);
			}
		});

		// 3rd Row - Buttons
		Button bSend = new Button(cMain, SWT.PUSH);
		bSend.setText("Send");
		bSend.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1));
		bSend.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event e) {
				// Sends whatever RA and Dec the target last accepted, which may differ from the
				// visible text if that text did not parse.
				Messenger.sendDistributedMessage("TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV",
						guideWfsTarget.getTcsTargetConfigXML(ProbeState.GDR), false);
			}
		});

		Button bReset = new Button(cMain, SWT.PUSH);
		bReset.setText("Reset");
		bReset.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1));
		bReset.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event e) {
				// Clearing the fields fires their Modify listeners, which reset the target's RA
				// and Dec to the defaults.
				raText.setText("");
				decText.setText("");
			}
		});

	}

	public class MsgListenerDCT extends MessageListenerForRCP
	{

		public void run()
		{
			// Takes the oldest queued message and handles one message per run.
			Message msg = message.removeFirst();
			
			try
			{
				Serializer serializer = new Persister(new Format(2));
				tcsNewScienceTarget = serializer.read(NewScienceTarget.class, getMessageString(msg));
				scienceTarget = new ScienceTarget(tcsNewScienceTarget);
				// The guide star is placed a random 14 to 18 arcmin from the science target, at a
				// random position angle.
				double guideOffsetArcmin = 14.0 + 4.0*Math.random();
				double guideOffsetAngleRad = 2.0*Math.PI*Math.random();
				// Arcminutes divided by 60 give degrees, and dividing by 15 more gives hours of
				// RA; for example, 15 arcmin at 90 degrees adds 15/60/15 ≈ 0.0167 h to RA and
				// leaves Dec unchanged.
				scienceTarget.setRightAscension( new HMS( scienceTarget.getRightAscension().getVal() + (guideOffsetArcmin/60.0/15.0)*Math.sin(guideOffsetAngleRad) ) );
				scienceTarget.setDeclination( new DMS( scienceTarget.getDeclination().getVal() + (guideOffsetArcmin/60.0)*Math.cos(guideOffsetAngleRad) ) );
				// Setting the text fires the Modify listeners, which is how the offset position
				// reaches guideWfsTarget.
				raText.setText(scienceTarget.getRightAscension().toString());
				decText.setText(scienceTarget.getDeclination().toString());
			}
			catch (Exception e)
			{
				// Parse or conversion failures are only printed, so a bad message leaves the panel
				// as it was up to the failing step.
				e.printStackTrace();	
			}
		}
	}
	

	public void setFocus( )
	{

	}

	public void dispose()
	{
		Messenger.removeDistributedMessageListener("TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV", this.getClass().getName(), false);
		super.dispose();
	}
}
