/*
 * Gives a console for typing raw text to send as a command for a chosen stage axis, and for
 * watching stage traffic on three topics. The combo lists every axis of every card, and Enter
 * sends the typed text for the selected axis. sendMessage looks the axis up by the text before the
 * first space in the combo item, wraps the text in a GwavesGenericCommand and publishes its XML on
 * joeStage. It then records the text in a bounded history that the Up and Down keys walk through
 * commandIndex. Three listeners append lines to serverText: commands seen on joeStage in dark
 * cyan, results from joeStageResult in dark red and rejections in red. The clear icon empties only
 * serverText.
 */
package edu.welrivex.loui.common.dct.views;

import edu.welrivex.lig.common.dct.model.GwavesGenericCommand;
import edu.welrivex.lig.common.dct.model.GwavesStageCommand;
import edu.welrivex.lig.common.dct.model.OMSCard;
import edu.welrivex.lig.common.dct.model.OMSCardAxis;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.dct.utils.OMSCardUtilities;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.DateTimeMatcher;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.dct.Activator;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class SocketListenerJOEView extends ViewPart {
	private static final Logger	logger									= Logger.getLogger( SocketListenerJOEView.class );

	public static final String	ID										= "edu.welrivex.loui.common.dct.views.socketListenerJOE";
	/**
	 * History cap: addCommand drops the oldest entries once the list grows past 50.
	 */
	private static final int	MAX_COMMANDS							= 50;

	/**
	 * History, oldest first. createPartControl seeds it with an empty string, so lastElement in
	 * addCommand has an element to compare against on the first send.
	 */
	private Vector<String>		commandList								= new Vector<String>( MAX_COMMANDS );
	/**
	 * Cursor into commandList; a value equal to size() means past the newest entry, which the Down
	 * key shows as an empty line.
	 */
	private int					commandIndex;

	// The main composite for this view
	private Composite			cMain;
	private Combo				functionCombo;
	private StyledText			serverText;
	private Text				clientText;

	// The object describing the stage command
	private GwavesStageCommand	stageCommand;

	/**
	 * Shared by all instances; the static block replaces the initial empty list with the cards
	 * from HelperUtilities.
	 */
	private static List<OMSCard>	omsCardList							= new ArrayList<OMSCard>();
	static {
		// Setup the OMS Card List
		omsCardList = HelperUtilities.getOmsCardList();
	}

	public SocketListenerJOEView() {
		setTitleToolTip( "???" );
	}

	@Override
	public void createPartControl( Composite parent ) {
		if ( logger.isTraceEnabled() ) {
			logger.trace( "createPartControl(Composite parent=" + parent + ") - start" );
		}

		// All three are registered under the class name, which dispose passes to remove them.
		Messenger.addDistributedMessageListener( "joeStage", new MsgListenerStageCommand(), this.getClass().getName(), false );
		Messenger.addDistributedMessageListener( "joeStageResult", new MsgListenerStageResultCommand(), this.getClass().getName(), false );
		Messenger.addDistributedMessageListener( "stageCommandRejection", new MsgListenerStageCommandRejection(), this.getClass().getName(), false );
		// The sentinel counts toward MAX_COMMANDS and is the first entry dropped when the cap is
		// passed.
		commandList.addElement( "" );

		// Setup the main composite and layout
		cMain = new Composite( parent, SWT.NONE );
		cMain.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		cMain.setLayout( new GridLayout( 2, false ) );

		// Header Label Display
		Label lbl = new Label( cMain, SWT.NULL );
		lbl.setFont( JFaceResources.getHeaderFont() );
		lbl.setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_DARK_BLUE ) );
		lbl.setLayoutData( DisplayUtilities.leftGD() );
		lbl.setText( "Enter text to be sent over the socket" );

		// Clear Console Button
		lbl = new Label( cMain, SWT.NULL );
		lbl.setImage( Activator.getImageDescriptor( "/icons/clear.gif" ).createImage() );
		lbl.setLayoutData( DisplayUtilities.rightGDH() );
		lbl.setToolTipText( "Clear Console" );
		// Only the display is cleared; the command history is kept.
		lbl.addListener( SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent( Event e ) {
				if ( logger.isTraceEnabled() ) {
					logger.trace( "handleEvent(Event e=" + e + ") - start" );
				}

				serverText.setText( "" );

				if ( logger.isTraceEnabled() ) {
					logger.trace( "handleEvent(Event) - end" );
				}
			}
		} );

		// Function Combo
		functionCombo = new Combo( cMain, SWT.READ_ONLY );

		List<String> functionList = new ArrayList<String>();

		for ( OMSCard card : omsCardList ) {
			for ( OMSCardAxis axis : card.getAxisList() ) {
				// Each item reads function (name:description). sendMessage takes the text up to
				// the first space, so an item "F1 (X:motor)" yields the function "F1".
				functionList.add( axis.getFunction() + " (" + axis.getName() + ":" + axis.getDescription() + ")" );
			}
		}

		functionCombo.setItems( functionList.toArray( new String[ 0 ] ) );
		functionCombo.select( 0 );
		functionCombo.setLayoutData( DisplayUtilities.leftGD() );

		// Need a client/server socket to allow users enter in raw data
		clientText = new Text( cMain, SWT.SINGLE | SWT.H_SCROLL );
		clientText.setLayoutData( DisplayUtilities.fillGD() );
		clientText.addKeyListener( new KeyAdapter() {
			@Override
			public void keyPressed( KeyEvent event ) {
				if ( logger.isTraceEnabled() ) {
					logger.trace( "keyPressed(KeyEvent event=" + event + ") - start" );
				}

				// Setting doit to false stops the key from also reaching the widget.
				if ( event.character == '\r' ) {
					// Enter Event
					sendMessage();
					event.doit = false;
				}

				if ( event.keyCode == SWT.ARROW_UP ) {
					// UP Arrow
					clientText.setText( getPreviousCommand() );
					// Moves the caret to the end of the recalled text.
					clientText.setSelection( clientText.getCharCount() );

					event.doit = false;
				}

				if ( event.keyCode == SWT.ARROW_DOWN ) {
					// DOWN Arrow
					clientText.setText( getNextCommand() );
					clientText.setSelection( clientText.getCharCount() );

					event.doit = false;
				}

				if ( logger.isTraceEnabled() ) {
					logger.trace( "keyPressed(KeyEvent) - end" );
				}
			}
		} );

		lbl = new Label( cMain, SWT.NULL );
		lbl.setFont( JFaceResources.getHeaderFont() );
		lbl.setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_DARK_BLUE ) );
		lbl.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false, 2, 1 ) );
		lbl.setText( "Server Communication" );

		// The informational display text label
		serverText = new StyledText( cMain, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
		serverText.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 2, 1 ) );

		if ( logger.isTraceEnabled() ) {
			logger.trace( "createPartControl(Composite) - end" );
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		if ( logger.isTraceEnabled() ) {
			logger.trace( "dispose() - start" );
		}

		// Make sure to remove listeners again
		Messenger.removeDistributedMessageListener( "joeStageResult", this.getClass().getName(), false );
		Messenger.removeDistributedMessageListener( "joeStage", this.getClass().getName(), false );
		Messenger.removeDistributedMessageListener( "stageCommandRejection", this.getClass().getName(), false );

		if ( logger.isTraceEnabled() ) {
			logger.trace( "dispose() - end" );
		}
	}

	private void sendMessage() {
		if ( logger.isTraceEnabled() ) {
			logger.trace( "sendMessage() - start" );
		}

		String body = clientText.getText();

		// Newlines are stripped before the empty check, so text made only of newlines counts as
		// empty.
		if( body.contains("\n") )
		{
			body = body.replace("\n", "");
		}

		// Empty input is neither sent nor recorded. Whitespace-only input has length above zero,
		// so it is still sent, but addCommand does not record it because of its trim check.
		if ( body.length() == 0 ) {
			clientText.setText( "" );

			if ( logger.isTraceEnabled() ) {
				logger.trace( "sendMessage() - end" );
			}

			return;
		}

		// Worked example: "F1 (X:motor)" has its first space at index 2, giving substring(0, 2),
		// which is "F1".
		String function = functionCombo.getText().substring( 0, functionCombo.getText().indexOf( " " ) );

		OMSCardAxis axis = OMSCardUtilities.findAxisByFunction( omsCardList, function );

		// Create a Generic Command object, set axis, and compose command
		GwavesGenericCommand stageCommand = new GwavesGenericCommand();
		stageCommand.setAxis( axis );
		stageCommand.composeCommand( body );

		try {
			// A failed send is only logged; the text is still added to the history and the field
			// is cleared below.
			Messenger.sendDistributedMessage( "joeStage", stageCommand.toXml(), false );
		} catch ( Exception e1 ) {
			logger.error( "sendMessage()", e1 );

			e1.printStackTrace();
		}

		addCommand( body );

		clientText.setText( "" );

		if ( logger.isTraceEnabled() ) {
			logger.trace( "sendMessage() - end" );
		}
	}

	private void addCommand( String command ) {
		if ( logger.isTraceEnabled() ) {
			logger.trace( "addCommand(String command=" + command + ") - start" );
		}

		// Strips one trailing newline, so the history holds the text as typed.
		if ( command.endsWith( "\n" ) ) {
			command = command.substring( 0, command.length() - 1 );
		}

		if ( command.trim().length() > 0 ) {
			// A repeat of the newest entry is not stored again, but commandIndex is still reset
			// below.
			if ( !commandList.lastElement().equals( command ) ) {
				commandList.addElement( command );

				// Worked example: with 50 entries, adding one makes 51, so index 0 is removed and
				// the size returns to 50.
				while ( commandList.size() > MAX_COMMANDS && !commandList.isEmpty() ) {
					commandList.remove( 0 );
				}
			}
		}

		// Puts the cursor just past the newest entry, so the next Up arrow shows the most recent
		// command.
		commandIndex = commandList.size();

		if ( logger.isTraceEnabled() ) {
			logger.trace( "addCommand(String) - end" );
		}
	}

	private String getPreviousCommand() {
		if ( logger.isTraceEnabled() ) {
			logger.trace( "getPreviousCommand() - start" );
		}

		String result = "";

		// Pre-decrements and then clamps at 0. With ["", "a", "b"] and index 3, successive Up
		// presses give "b", then "a", then "" for the blank sentinel, then stay at 0.
		commandIndex = Math.max( --commandIndex, 0 );

		if ( commandList.get( commandIndex ) != null ) {
			if ( commandList.get( commandIndex ).trim().length() > 0 ) {
				result = commandList.get( commandIndex );
			}
		}

		if ( logger.isTraceEnabled() ) {
			logger.trace( "getPreviousCommand() - end - return value=" + result );
		}

		return result;
	}

	private String getNextCommand() {
		if ( logger.isTraceEnabled() ) {
			logger.trace( "getNextCommand() - start" );
		}

		// Clamps at size(). From index 1 in ["", "a", "b"], Down gives "b" at 2, then "" at 3, and
		// further presses stay at 3.
		commandIndex = Math.min( ++commandIndex, commandList.size() );

		String result = "";

		if ( commandIndex < commandList.size() ) {
			if ( commandList.get( commandIndex ) != null ) {
				if ( commandList.get( commandIndex ).trim().length() > 0 ) {
					result = commandList.get( commandIndex );
				}
			}
		}

		if ( logger.isTraceEnabled() ) {
			logger.trace( "getNextCommand() - end - return value=" + result );
		}

		return result;
	}

	private class MsgListenerStageCommand extends MessageListenerForRCP {
		private final Logger logger = Logger.getLogger( MsgListenerStageCommand.class );

		@Override
		public void run() {
			if ( logger.isTraceEnabled() ) {
				logger.trace( "run() - start" );
			}

			Message msg = message.removeFirst();
			Serializer serializer = new Persister( new DateTimeMatcher(), new Format( 2 ) );

			try {
				// Writes the view-level stageCommand field, not the local variable of the same
				// name in sendMessage. If parsing fails, the field keeps its earlier value.
				stageCommand = serializer.read( GwavesGenericCommand.class, getMessageString( msg ) );
			} catch ( Exception e ) {
				logger.error( "run()", e );

				e.printStackTrace();
			}

			// Skip the poll commands
			if ( !stageCommand.getCommand().contains( "AA; RP; RQC;" ) &&
					!stageCommand.getCommand().contains( "AA; RP; RE; RQC;" ) ) {
				// This text is shown instead of the line if reading the JMS timestamp fails.
				String txt = "JMS Exception";

				try {
					// The line is formed as a UTC timestamp with milliseconds, the axis function
					// in brackets, then the command and a CR.
					txt = DateFormatUtils.formatUTC( msg.getJMSTimestamp(), "yyyy-MM-dd HH:mm:ss.SSS" ) + " (" +
							stageCommand.getAxis().getFunction() + ") " + stageCommand.getCommand() + ApplicationConstants.CR;
				} catch ( JMSException e ) {
					logger.error( "run()", e );

					e.printStackTrace();
				}

				DisplayUtilities.appendStyleText( txt, Display.getCurrent().getSystemColor( SWT.COLOR_DARK_CYAN ), serverText );
			}

			if ( logger.isTraceEnabled() ) {
				logger.trace( "run() - end" );
			}
		}
	}

	private class MsgListenerStageResultCommand extends MessageListenerForRCP {
		private final Logger logger = Logger.getLogger( MsgListenerStageResultCommand.class );

		@Override
		public void run() {
			if ( logger.isTraceEnabled() ) {
				logger.trace( "run() - start" );
			}

			Message msg = message.removeFirst();
			String msgString = getMessageString( msg );

			int idx = msgString.indexOf( " " );
			// Drops everything up to the first space. When there is no space, idx is -1 and the
			// whole string is kept.
			String commandResult = msgString.substring( idx + 1 );

			String pattern = "[\\s,]";
			// The -1 limit keeps trailing empty fields, and each comma or whitespace character
			// splits separately. For example, "1, 2" gives three parts: "1", "" and "2".
			String[] params = commandResult.split( pattern, -1 );

			// Results that split into exactly five fields are hidden, and so are results
			// containing the fixed text; all others are shown.
			if ( params.length != 5 && !commandResult.contains( "Oregon Micro Systems" ) ) {
				String txt = "JMS Exception";

				try {
					txt = DateFormatUtils.formatUTC( msg.getJMSTimestamp(), "yyyy-MM-dd HH:mm:ss.SSS" ) + " " + msgString + ApplicationConstants.CR;
				} catch ( JMSException e ) {
					logger.error( "run()", e );

					e.printStackTrace();
				}

				// TODO Not really an error, dont' do red
				DisplayUtilities.appendStyleText( txt, Display.getCurrent().getSystemColor( SWT.COLOR_DARK_RED ), serverText );
			}

			if ( logger.isTraceEnabled() ) {
				logger.trace( "run() - end" );
			}
		}
	}

	private class MsgListenerStageCommandRejection extends MessageListenerForRCP {
		private final Logger logger = Logger.getLogger( MsgListenerStageCommandRejection.class );

		@Override
		public void run() {
			if ( logger.isTraceEnabled() ) {
				logger.trace( "run() - start" );
			}

			Message msg = message.removeFirst();
			// The rejection text is shown as received, without a timestamp.
			DisplayUtilities.appendStyleText( getMessageString( msg ) + ApplicationConstants.CR, Display.getCurrent().getSystemColor( SWT.COLOR_RED ), serverText );

			if ( logger.isTraceEnabled() ) {
				logger.trace( "run() - end" );
			}
		}
	}
}
