/*
 * An Eclipse workbench view for entering, sending and displaying 47 Zernike coefficients plus an
 * RMS value, and for sending focus-offset commands. createPartControl builds two tabs and an AOS
 * command panel, and wires each button to a distributed message on the Messenger. It also
 * registers two listeners: one on WFSDataJOE fills the editable fields, and one on
 * WFSAccumulatedDataJOE fills the read-only labels. The autoRouteMessage flag links the
 * confirmation checkbox to the WFSDataJOE listener, which can then trigger the accumulated-values
 * send without a click. dispose removes both listeners by the same class-name key used to add
 * them.
 */
package edu.welrivex.loui.common.dct.views;

import edu.welrivex.lig.common.dct.model.WfsAccumulatorCommand;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.HelperUtilities;
import edu.welrivex.lig.common.utils.LoggerUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.common.utils.DisplayUtilities;
import edu.welrivex.loui.common.utils.NumberUtilities;

import java.util.Map;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The view's widgets and listeners exist only between createPartControl and dispose; every field
 * below except the constants is assigned inside createPartControl.
 */
public class ZernikeCoefficientsView extends ViewPart
{
	private static final Logger logger =
		Logger.getLogger(ZernikeCoefficientsView.class);

	/**
	 * Unique name/id of this view used for the {@link org.eclipse.ui.IWorkbenchPage#showView(String)}
	 * method.  Should match corresponding id used in plugin.xml file.
	 */
	public static final String ID = "edu.welrivex.loui.common.views.zernikeCoefficients";

	/**
	 * Root content of the scrolled composite; its computed size becomes the scroll minimum at the
	 * end of createPartControl.
	 */
	private Composite cMain;

	/**
	 * Free text for the Comma Delimited tab, passed to the XML helper exactly as typed.
	 */
	private Text zernikesText;
	/**
	 * Editable values in microns; index i holds coefficient i+1. The WFSDataJOE listener writes
	 * them, and the accumulated send handler reads them.
	 */
	private Text[] tz = new Text[47];
	/**
	 * Read-only labels parallel to tz, showing accumulated values converted to microns by the
	 * WFSAccumulatedDataJOE listener.
	 */
	private Label[] laz = new Label[47];

	private Text tRMS;
	private Label laRMS;

	/**
	 * bGetAD is used inside handlers that are created before it is assigned. This works because
	 * those handlers run only on later events, after createPartControl has finished.
	 */
	private Button bGetAD, bSendAccumulatedValues;

	/**
	 * Becomes true only after the user confirms the dialog. It is read on each WFSDataJOE message.
	 */
	private boolean autoRouteMessage = false;

	/**
	 * Text written into every coefficient and RMS field at creation, on Reset, and before each
	 * WFSDataJOE update.
	 */
	private static final String Z_DEFAULT_VAL = "0.0";

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		if (logger.isTraceEnabled())
			logger.trace("createPartControl(Composite parent=" + parent + ") - start");

		// Both listeners are registered under this class name each time the part is created, and
		// removed in dispose. They update widgets on this view.
		Messenger.addDistributedMessageListener(
			"WFSDataJOE", new MsgListenerWFSDataJOE(),
			this.getClass().getName(), false);
		Messenger.addDistributedMessageListener(
			"WFSAccumulatedDataJOE", new MsgListenerWFSAccumulatedDataJOE(),
			this.getClass().getName(), false);

		// Get the tooltips content
		Map<String, String> tooltipInfoMap = HelperUtilities.getTooltipsContent(
			JmsUtilities.getInstrumentId() );

		// Widget size hints in pixels, derived from the parent's current font so that they follow
		// the font size.
		int columns, labelAD, heightHint;
		int widthHint, widthHintLabelAD;

		// calculate width and height of text box

		columns = 100;
		labelAD = 15;
		// A GC is needed only to read font metrics. It is disposed right after because it holds a
		// native graphics resource.
		GC gc = new GC(parent);
		FontMetrics fm = gc.getFontMetrics();
		// For example, with an average character width of 7 px, the comma-delimited box is 700 px
		// wide, the accumulated labels are 105 px wide, and with a 16 px line height the box is
		// 192 px tall.
		widthHint = columns * fm.getAverageCharWidth();	// Text widgets are measured
		widthHintLabelAD = labelAD	* fm.getAverageCharWidth();
		heightHint = fm.getHeight() * 12;	// and height in pixels
		gc.dispose();

		// Both expand flags let the content stretch to the view, while setMinSize below makes
		// scroll bars appear when the view is smaller than the content.
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sc.setLayout( new GridLayout() );

		cMain = new Composite(sc, SWT.NONE);
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl_container = new GridLayout(1, false);

		cMain.setLayout(gl_container);

		sc.setContent(cMain);

		Label title = new Label( cMain, SWT.NONE );
		title.setFont( JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT) );
		title.setText( "Zernike Coefficients" );
		title.setForeground( cMain.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE) );
		title.setLayoutData( new GridData(SWT.CENTER, SWT.CENTER, false, false) );

		TabFolder tabFolder = new TabFolder( cMain, SWT.BORDER );
		tabFolder.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );

		// Created first, so Individual Fields is the first tab; the Comma Delimited tab is added
		// after the buttons.
		TabItem tab2 = new TabItem(tabFolder, SWT.BORDER);
		tab2.setText("Individual Fields");

		Composite c2 = new Composite( tabFolder, SWT.NONE );
		c2.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );
		c2.setLayout( new GridLayout(1, false) );

		tab2.setControl(c2);

		// Each entry uses three cells (number label, text, accumulated label), so 12 columns hold
		// four entries per row. The 47 coefficients plus RMS give 48 entries, which makes 12 rows.
		GridLayout gl1 = new GridLayout(12, false);	gl1.verticalSpacing = 5;

		c2.setLayout(gl1);

		Label l = new Label(c2, SWT.NONE);
		l.setText("Enter All values in microns.");
		l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 18, 1) );
		l.setFont( JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT) );
		l.setForeground( cMain.getDisplay().getSystemColor(SWT.COLOR_DARK_RED) );

		// The number labels are kept only locally, since they are never updated after creation.
		Label[] lz = new Label[47];

		// Coefficient numbers shown to the user are 1-based, while the array index is 0-based.
		for (int i=0; i < 47; i++) {
			lz[i] = new Label(c2, SWT.NONE);
			lz[i].setText((i+1) + ": ");
			lz[i].setLayoutData(DisplayUtilities.rightGD());
			tz[i] = new Text(c2, SWT.RIGHT | SWT.SINGLE);
			tz[i].setText( Z_DEFAULT_VAL );
			tz[i].setLayoutData(DisplayUtilities.fillGD());

			laz[i] = new Label(c2, SWT.NONE);
			laz[i].setText(" --- ");
			laz[i].setLayoutData(DisplayUtilities.leftGD(widthHintLabelAD));
		}

		// RMS fills the 48th slot of the grid, so it ends the last row of four.
		l = new Label(c2, SWT.NONE);
		l.setText("RMS: ");
		l.setLayoutData(DisplayUtilities.rightGD());
		tRMS = new Text(c2, SWT.RIGHT | SWT.SINGLE);
		tRMS.setText( Z_DEFAULT_VAL );
		tRMS.setLayoutData(DisplayUtilities.fillGD());

		laRMS = new Label(c2, SWT.NONE);
		laRMS.setText(" --- ");
		laRMS.setLayoutData(DisplayUtilities.leftGD(widthHintLabelAD));

		Composite cButtons2 = new Composite(c2, SWT.NONE);
		cButtons2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 18, 1) );
		cButtons2.setLayout( new GridLayout(6, false) );

		bSendAccumulatedValues = new Button(cButtons2, SWT.PUSH);
		bSendAccumulatedValues.setText("Send Accumulated Values");
		DisplayUtilities.setDefaultTooltip(bSendAccumulatedValues,
			"ZernikesSendAccumulatedValues", tooltipInfoMap);
		bSendAccumulatedValues.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		bSendAccumulatedValues.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				// Builds a message of the form "SAD|z1, z2, ..., z47, rms". Each value is divided
				// by 1e6 to turn microns into meters; for example, "2.5" becomes 2.5E-6.
				StringBuilder sb = new StringBuilder();
				sb.append(WfsAccumulatorCommand.SAD).append("|");

				try {
					for (int i=0; i < 47; i++) {
						// A blank or non-numeric field throws NumberFormatException. The whole
						// message is then dropped before anything is sent.
						double val = Double.parseDouble( tz[i].getText().trim() ) / 1.e6;
						sb.append(val).append(", ");
					}
					sb.append( Double.parseDouble( tRMS.getText().trim() ) / 1.e6 );
					Messenger.sendDistributedMessage("WFSAccumulatorCommandJOE",
						sb.toString(), false);
				} catch (NumberFormatException e1) {
					// The error is both logged and shown, and nothing partial goes to the
					// messenger.
					logger.error("handleEvent(Event e=" + e + ")", e1);
					DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(),
						"Error Sending Message", e1.toString() );
				}

				// Runs the Display JOE's Accumulator handler, which sends a GAD command. It runs
				// even when parsing failed above.
				bGetAD.notifyListeners(SWT.Selection, null);

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});

		Button bClearJoe = new Button(cButtons2, SWT.PUSH);
		bClearJoe.setText("Clear JOE's Accumulator");
		DisplayUtilities.setDefaultTooltip(bClearJoe, "ZernikesClearJoeAccumulator",
			tooltipInfoMap);
		bClearJoe.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		bClearJoe.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				StringBuilder sb = new StringBuilder();
				// The clear command has no payload; the message is just the command followed by
				// "|".
				sb.append(WfsAccumulatorCommand.CJA).append("|");
				Messenger.sendDistributedMessage("WFSAccumulatorCommandJOE",
					sb.toString(), false);

				bGetAD.notifyListeners(SWT.Selection, null);

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});

		Button bClearAll = new Button(cButtons2, SWT.PUSH);
		bClearAll.setText("Clear All");
		DisplayUtilities.setDefaultTooltip(bClearAll, "ZernikesClearAll", tooltipInfoMap);
		bClearAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		bClearAll.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				StringBuilder sb = new StringBuilder();
				// Same layout as the SAD message, but with the CAZ command and 48 zeros: 47
				// coefficients, then RMS.
				sb.append(WfsAccumulatorCommand.CAZ).append("|");

				for (int i=0; i < 47; i++) {
					double val = 0.0;
					sb.append(val).append(", ");
				}
				sb.append( 0.0 );
				Messenger.sendDistributedMessage("WFSAccumulatorCommandJOE",
					sb.toString(), false);

				bGetAD.notifyListeners(SWT.Selection, null);

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});

		bGetAD = new Button(cButtons2, SWT.PUSH);
		bGetAD.setText("Display JOE's Accumulator");
		DisplayUtilities.setDefaultTooltip(bGetAD, "ZernikesDisplayJoeAccumulator",
			tooltipInfoMap);
		bGetAD.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		bGetAD.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				StringBuilder sb = new StringBuilder();
				// Requests the accumulator contents. The handler only sends the request; it
				// updates no widget itself.
				sb.append(WfsAccumulatorCommand.GAD).append("|");
				Messenger.sendDistributedMessage("WFSAccumulatorCommandJOE",
					sb.toString(), false);

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});


		Button bReset2 = new Button(cButtons2, SWT.PUSH);
		bReset2.setText("Reset");
		DisplayUtilities.setDefaultTooltip(bReset2, "ZernikesReset", tooltipInfoMap);
		bReset2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		bReset2.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				// Resets only the local fields; no message is sent.
				for (int i=0; i < 47; i++)
					tz[i].setText( Z_DEFAULT_VAL );
				tRMS.setText( Z_DEFAULT_VAL );

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});

		// Declared final because the anonymous listener reads its selection state.
		final Button autoRoutingCheck = new Button(cButtons2, SWT.CHECK);
		autoRoutingCheck.setText("Auto Route the Message");
		autoRoutingCheck.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		autoRoutingCheck.setSelection(false);
		autoRoutingCheck.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (logger.isTraceEnabled())
					logger.trace("widgetSelected(SelectionEvent e=" + e + ") - start");

				// Checking the box asks for confirmation. Unchecking clears the flag at once
				// without asking.
				if (autoRoutingCheck.getSelection()) {
					MessageDialog dialog = new MessageDialog(
						ZernikeCoefficientsView.this.getSite().getShell(),
						"Are you sure?", null,
						"Are you sure you want to send " + ApplicationConstants.CR +
						"the WFS message to the AOS automatically?",
						MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL,
						IDialogConstants.NO_LABEL }, 0);
					// Button index 0 is the Yes label. Any other result leaves auto-routing off
					// and unchecks the box again, so the checkbox and the flag stay in step.
					int dialogResult = dialog.open();
					if (dialogResult == 0)
						autoRouteMessage = true;
					else {
						autoRouteMessage = false;
						autoRoutingCheck.setSelection(false);
					}
				}
				else
					autoRouteMessage = false;

				if (logger.isTraceEnabled())
					logger.trace("widgetSelected(SelectionEvent) - end");
			}
		} );

		final TabItem tab1 = new TabItem(tabFolder, SWT.BORDER);
		tab1.setText("Comma Delimited");

		Composite c1 = new Composite( tabFolder, SWT.NONE );
		c1.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );
		c1.setLayout( new GridLayout(1, false) );

		tab1.setControl( c1 );

		l = new Label(c1, SWT.NONE);
		// Unlike the Individual Fields tab, this tab expects meters, and the RMS comes after the
		// 47 coefficients.
		l.setText("Enter 47 Zernike Coefficients plus 1 RMS value (in meters) separated by commas");
		l.setLayoutData( DisplayUtilities.leftGD() );
		l.setFont( JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT) );
		l.setForeground( cMain.getDisplay().getSystemColor(SWT.COLOR_DARK_RED) );

		zernikesText = new Text(c1, SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP);
		zernikesText.setLayoutData( DisplayUtilities.leftGD(widthHint, heightHint) );
		zernikesText.setText("");

		Composite cButtons1 = new Composite( c1, SWT.NONE );
		cButtons1.setLayoutData( new GridData(SWT.FILL, SWT.BEGINNING, true, false) );
		cButtons1.setLayout( new GridLayout(2, false) );

		Button bSend1 = new Button(cButtons1, SWT.PUSH);
		bSend1.setText("Send");
		bSend1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		bSend1.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				// The text is not checked or scaled here; the helper turns it into wavefront XML,
				// which is published on the WFS wavefront topic.
				String wfdXML = edu.welrivex.lig.common.dct.utils.HelperUtilities.getWavefrontDataAsXML(
					zernikesText.getText());
				Messenger.sendDistributedMessage("WFS.WFSPubDataSV.WavefrontData", wfdXML, false);

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});

		Button bReset1 = new Button(cButtons1, SWT.PUSH);
		bReset1.setText("Reset");
		bReset1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		bReset1.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				// Clears only the comma-delimited text, not the individual fields.
				zernikesText.setText("");

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});

		Composite cAosCommands = new Composite(cMain, SWT.NONE);
		cAosCommands.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		GridLayout singleText3 = new GridLayout(3, false);
		// Negative vertical spacing packs the three command rows tighter than the default.
		singleText3.verticalSpacing = -5;
		cAosCommands.setLayout(singleText3);

		title = new Label(cAosCommands, SWT.NONE);
		title.setFont( JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT) );
		title.setText("AOS Commands");
		title.setForeground( cMain.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE) );
		GridData gd = new GridData(SWT.CENTER, SWT.BEGINNING, false, false, 3, 1);
		title.setLayoutData(gd);

		l = new Label(cAosCommands, SWT.NONE);
		l.setText("Absolute Focus Offset (\u03BCm):");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Declared final so the Send handler can read it.
		final Text afoText = new Text(cAosCommands, SWT.SINGLE);
		afoText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		Button bSendAFO = new Button(cAosCommands, SWT.PUSH);
		bSendAFO.setText("Send");
		bSendAFO.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		bSendAFO.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				String msg = afoText.getText().trim();
				// Validation runs first, so parseDouble below only sees text the validator
				// accepted. Otherwise an error dialog is shown and nothing is sent.
				if( NumberUtilities.validateFloatTextFields( new String[] {msg}, false ) ) {
					double temp = Double.parseDouble(msg);
					// For example, an entry of 15 microns is sent as the string "1.5E-5".
					temp = temp * 1.e-6;	// convert from microns to meters
					msg = Double.toString(temp);

					Messenger.sendDistributedMessage("AOS.AOSSubDataSV.AbsoluteFocusOffset", msg, false);
					if (logger.isInfoEnabled())
						logger.info( LoggerUtilities.generateBrokerSendLogMessage(
							"AOS.AOSSubDataSV.AbsoluteFocusOffset", msg) );
				}
				else
					DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(),
						"Validation Error", "Relevant text field has invalid content." );

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});

		l = new Label( cAosCommands, SWT.NONE );
		l.setText( "Relative Focus Offset (\u03BCm):" );
		l.setLayoutData( new GridData(SWT.BEGINNING, SWT.CENTER, false, false) );
		final Text rfoText = new Text( cAosCommands, SWT.SINGLE );
		rfoText.setLayoutData( new GridData(SWT.BEGINNING, SWT.CENTER, false, false) );
		Button bSendRFO = new Button( cAosCommands, SWT.PUSH );
		bSendRFO.setText( "Send" );
		bSendRFO.setLayoutData( new GridData(SWT.BEGINNING, SWT.CENTER, false, false) );
		bSendRFO.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				String msg = rfoText.getText().trim();
				// Same validation and micron-to-meter conversion as the absolute offset, but sent
				// on the relative focus topic.
				if( NumberUtilities.validateFloatTextFields( new String[] {msg}, false ) ) {
					double temp = Double.parseDouble(msg);
					temp = temp * 1.e-6;	// convert from microns to meters
					msg = Double.toString(temp);

					Messenger.sendDistributedMessage("AOS.AOSSubDataSV.RelativeFocusOffset", msg, false);
					if (logger.isInfoEnabled())
						logger.info( LoggerUtilities.generateBrokerSendLogMessage(
							"AOS.AOSSubDataSV.RelativeFocusOffset", msg) );
				}
				else
					DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(),
							"Validation Error", "Relevant text field has invalid content." );

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});

		Button bSendCFO = new Button(cAosCommands, SWT.PUSH);
		bSendCFO.setText("Clear Focus Offset");
		bSendCFO.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 3, 1));
		bSendCFO.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event e=" + e + ") - start");

				// Clearing the offset carries no value; the literal "true" is the whole payload.
				String msg = "true";
				Messenger.sendDistributedMessage("AOS.AOSSubDataSV.ClearFocusOffset", msg, false);
				if (logger.isInfoEnabled())
					logger.info( LoggerUtilities.generateBrokerSendLogMessage(
						"AOS.AOSSubDataSV.ClearFocusOffset", msg) );

				if (logger.isTraceEnabled())
					logger.trace("handleEvent(Event) - end");
			}
		});

		// Computed after every child exists, so the minimum covers the full content, including the
		// AOS panel.
		sc.setMinSize( cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT) );

		if (logger.isTraceEnabled())
			logger.trace("createPartControl(Composite) - end");
	}

	/**
	 * Not used
	 */
	@Override
	public void setFocus()
	{
	}

	@Override
	public void dispose()
	{
		// The keys must match the topic names and class name used when the listeners were added in
		// createPartControl, or the listeners would stay registered after the view closes.
		Messenger.removeDistributedMessageListener("WFSDataJOE", this.getClass().getName(), false);
		Messenger.removeDistributedMessageListener("WFSAccumulatedDataJOE", this.getClass().getName(), false);
		super.dispose();
	}

	/**
	 * Handles a 12-field WFS result: fields 1 to 11 fill coefficients 1 to 11, and field 12 fills
	 * RMS. Any other count only shows an error dialog. With auto-routing on, a correct message is
	 * then sent on as an accumulated-values command.
	 */
	private class MsgListenerWFSDataJOE extends MessageListenerForRCP
	{
		private final Logger logger =
			Logger.getLogger(MsgListenerWFSDataJOE.class);

		@Override
		public void run()
		{
			if (logger.isTraceEnabled())
				logger.trace("run() - start");

			// Takes the oldest queued message from the inherited message list, so each run handles
			// exactly one message.
			Message msg = message.removeFirst();
			final String pattern = "[\\s,]+";
			// Trimming first stops leading whitespace from giving an empty first field. The
			// pattern treats any run of commas and whitespace as one separator, so "1, 2,3  4"
			// gives four fields.
			String[] fields = getMessageString(msg).trim().split(pattern);

			if (fields.length != 12) {
				StringBuilder sb = new StringBuilder();
				sb.append("Need 12, Got ").append( fields.length ).append(ApplicationConstants.CR);
				for (int i=0; i < fields.length; i++) {
					sb.append("field ").append(i+1).append(": ").append( fields[i] ).append("     ");
					// Puts a line break after every fourth listed field, so 12 fields would fill
					// three lines of the dialog.
					if ((i+1) % 4 == 0)
						sb.append(ApplicationConstants.CR);
				}

				DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(),
					"Wrong Number of Parameters", sb.toString() );
			} else {
				// Every field is reset first, so coefficients 12 to 47 do not keep values from an
				// earlier message.
				for (int i=0; i < 47; i++)
					tz[i].setText( Z_DEFAULT_VAL );
				tRMS.setText( Z_DEFAULT_VAL );

				// Fields are copied as text without numeric checks. A bad value only shows up when
				// the accumulated-values handler parses it.
				for (int i=0; i < 11; i++)
					tz[i].setText( fields[i] );
				tRMS.setText( fields[11] );

				// Runs the Send Accumulated Values handler, which parses all fields and then
				// requests the accumulator display.
				if (autoRouteMessage) bSendAccumulatedValues.notifyListeners(SWT.Selection, null);
			}

			if (logger.isTraceEnabled())
				logger.trace("run() - end");
		}
	}

	/**
	 * Handles the accumulator contents: 48 values in meters (47 coefficients, then RMS), shown in
	 * microns on the read-only labels. Any other count shows the same field-listing error dialog.
	 */
	private class MsgListenerWFSAccumulatedDataJOE extends MessageListenerForRCP
	{
		private final Logger logger =
			Logger.getLogger(MsgListenerWFSAccumulatedDataJOE.class);

		@Override
		public void run()
		{
			if (logger.isTraceEnabled())
				logger.trace("run() - start");

			Message msg = message.removeFirst();
			final String pattern = "[\\s,]+";
			String[] fields = getMessageString(msg).trim().split(pattern);

			if (fields.length != 48) {
				StringBuilder sb = new StringBuilder();
				sb.append("Need 48, Got ").append( fields.length ).append(ApplicationConstants.CR);
				for (int i=0; i < fields.length; i++) {
					sb.append("field ").append(i+1).append(": ").append( fields[i] ).append("     ");
					if ((i+1) % 4 == 0)
						sb.append(ApplicationConstants.CR);
				}

				DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(),
					"Wrong Number of Parameters", sb.toString() );
			} else {
				// Each value is multiplied by 1e6 before formatting; for example, 2.5E-6 is shown
				// as 2.5 in the formatter's pattern.
				for (int i=0; i < 47; i++)
					laz[i].setText(
						ApplicationConstants.minuteFormatter.format( Double.parseDouble( fields[i] ) * 1.e6 ) );
				// The 48th field, index 47, is the RMS value.
				laRMS.setText(
					ApplicationConstants.minuteFormatter.format( Double.parseDouble( fields[47] ) * 1.e6 ) );
			}

			if (logger.isTraceEnabled())
				logger.trace("run() - end");
		}
	}
}
