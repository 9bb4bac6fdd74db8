package edu.welrivex.loui.common;

import edu.welrivex.lig.jms.core.Messenger;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * This class manages the Command Editor view and all user interaction.
 */

public class CommandEditor
    extends EditorPart
    implements
    ISaveablePart2 {
	
    private final static Logger logger = Logger.getLogger( CommandEditor.class );

    /**
     * Platform line separator, used only to break the close-confirmation text.
     */
    private final static String CR = System.getProperty( "line.separator" ); //$NON-NLS-1$

    public static final String ID = "edu.welrivex.loui.common.editors.command"; //$NON-NLS-1$

    private StyledText entry;

    private final static int MAX_COMMANDS = 50;
    /**
     * The capacity is only a starting size. addCommand keeps the list at MAX_COMMANDS or fewer.
     */
    private final Vector<String> commandList = new Vector<String>( MAX_COMMANDS );
    /**
     * Ranges from 0 to commandList.size(). size() means "past the newest entry", which recalls as
     * blank.
     */
    private int commandIndex;

    public CommandEditor() {
        // The seeded blank entry keeps lastElement() in addCommand from failing on an empty list.
        // It also lets isDirty() treat size() > 1 as "history exists".
        commandList.addElement( "" ); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#doSaveAs()
     */
    @Override
    public void doSaveAs() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#init(org.eclipse.ui.IEditorSite,
     * org.eclipse.ui.IEditorInput)
     */
    @Override
    public void init(
                     IEditorSite site,
                     IEditorInput input)
        throws PartInitException
    {
        if( logger.isTraceEnabled() ) {
            logger.trace( "init(IEditorSite, IEditorInput) - start" ); //$NON-NLS-1$
        }

        setSite( site );
        setInput( input );

        if( logger.isTraceEnabled() ) {
            logger.trace( "init(IEditorSite, IEditorInput) - end" ); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isDirty() {
        // Dirty whenever history or typed text exists. This is what makes the workbench call
        // promptToSaveOnClose() on close.
        if( commandList.size() > 1 || entry.getCharCount() > 0 ) return true;

        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        if( logger.isTraceEnabled() ) {
            logger.trace( "isSaveAsAllowed() - start" ); //$NON-NLS-1$
        }

        // Switch to true if Save As implemented
        final boolean returnboolean = false;
        if( logger.isTraceEnabled() ) {
            logger.trace( "isSaveAsAllowed() - end" ); //$NON-NLS-1$
        }
        return returnboolean;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    public void createPartControl(Composite parent) {
        if( logger.isTraceEnabled() ) {
            logger.trace( "createPartControl(Composite) - start" ); //$NON-NLS-1$
        }

        // Setup text entry widget for commands.
        entry = new StyledText( parent, SWT.BORDER | SWT.H_SCROLL );
        GridData gridData = new GridData( SWT.FILL, SWT.END, true, false );
        // One and a half text lines tall, e.g. a 16 px line height gives 24 px.
        gridData.heightHint = Math.round( entry.getLineHeight() * 1.5f );

        entry.setLayoutData( gridData );

        // Use command editor friendly colors.
        entry.setBackground( entry.getDisplay().getSystemColor( SWT.COLOR_INFO_BACKGROUND ) );
        entry.setForeground( entry.getDisplay().getSystemColor( SWT.COLOR_INFO_FOREGROUND ) );

        // Inherit font from dialogs, but not from application.
        entry.setFont( JFaceResources.getDialogFont() );

        // Add keylistener to detect the 'Return' character.
        entry.addKeyListener( new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent event) {
                if( logger.isTraceEnabled() ) {
                    logger.trace( "keyPressed(KeyEvent) - start" ); //$NON-NLS-1$
                }

                // doit = false stops the Return from also inserting a line break after the text is
                // sent and cleared.
                if( event.character == '\r' ) {
                    sendMessage();
                    event.doit = false;
                }

                // Check for up arrow key.
                if( event.keyCode == SWT.ARROW_UP ) {
                    entry.setText( getPreviousCommand() );
                    // Caret moved to the end of the recalled command so typing appends.
                    entry.setSelection( entry.getCharCount() );

                    event.doit = false;
                }

                // Check for down arrow key.
                if( event.keyCode == SWT.ARROW_DOWN ) {
                    entry.setText( getNextCommand() );
                    entry.setSelection( entry.getCharCount() );

                    event.doit = false;
                }

                if( logger.isTraceEnabled() ) {
                    logger.trace( "keyPressed(KeyEvent) - end" ); //$NON-NLS-1$
                }
            }
        } );

        if( logger.isTraceEnabled() ) {
            logger.trace( "createPartControl(Composite) - end" ); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus() {
        if( logger.isTraceEnabled() ) {
            logger.trace( "setFocus() - start" ); //$NON-NLS-1$
        }

        // Set focus on the message widget.
        if( entry != null && !entry.isDisposed() ) {
            entry.setFocus();
        }

        if( logger.isTraceEnabled() ) {
            logger.trace( "setFocus() - end" ); //$NON-NLS-1$
        }
    }

    /**
     * Send editor contents as message, then clear editor.
     */
    private void sendMessage() {
        if( logger.isTraceEnabled() ) {
            logger.trace( "sendMessage() - start" ); //$NON-NLS-1$
        }

        // Observe new line flag...
        String body = entry.getText();
        // Every "\n" is removed, not just a trailing one. A multi-line paste becomes a single
        // command.
        if( body.contains( "\n" ) ) //$NON-NLS-1$
            body = body.replace( "\n", "" ); //$NON-NLS-1$ //$NON-NLS-2$

        // ...and just clear editor to ignore empty messages.
        if( body.length() == 0 ) {

            if( logger.isTraceEnabled() ) {
                logger.trace( "sendMessage() - end" ); //$NON-NLS-1$
            }
            // Clearing anyway drops any stray state in the widget, even though nothing is sent.
            entry.setText( "" ); //$NON-NLS-1$
            return;
        }

        // Send the message...
        Messenger.sendDistributedMessage( "loisCommand", body, true ); //$NON-NLS-1$

        // ...add the message to the command list...
        addCommand( body );

        // ...and clear entry window
        entry.setText( "" ); //$NON-NLS-1$

        if( logger.isTraceEnabled() ) {
            logger.trace( "sendMessage() - end" ); //$NON-NLS-1$
        }
    }

    /**
     * Add a command (or message body) to the command list. Only send commands
     * that are not 0 length, are not duplicates, and removes the oldest commands
     * in excess of the maximum number to store.
     * @param command to be added to the list.
     */
    private void addCommand(String command) {
        // Remove the trailing Carriage Return before adding.
        if( command.endsWith( "\n" ) ) //$NON-NLS-1$
            command = command.substring( 0, command.length() - 1 );

        // Add only non-duplicates that are not spaces
        if( command.trim().length() > 0 && !commandList.lastElement().equals( command ) ) {
            // Whitespace-only commands are sent but never stored. Duplicates are checked only
            // against the newest entry, so non-adjacent repeats are kept.
            commandList.addElement( command );

            // Remove oldest entry.
            while( ( commandList.size() > MAX_COMMANDS ) && !commandList.isEmpty() ) {
                // Removes from the front, including the seeded blank entry once the list fills, so
                // the list never exceeds MAX_COMMANDS.
                commandList.remove( 0 );
            }
        }

        // Set index to first element after last entry.
        commandIndex = commandList.size();
    }

    /**
     * Obtain the previous command list item and make it current.
     */
    private String getPreviousCommand() {
        String result = ""; //$NON-NLS-1$

        // Decrement, then clamp at 0. Repeated Up stays on the oldest entry, and a blank entry
        // yields "".
        commandIndex = Math.max( --commandIndex, 0 );
        if( commandList.get( commandIndex ) != null && commandList.get( commandIndex ).trim().length() > 0 )
            result = commandList.get( commandIndex );

        return result;
    }

    /**
     * Obtain the next command in the list, or a blank if new request.
     */
    private String getNextCommand() {
        // Clamped at size(), one past the newest. Down at the end of the history clears the editor
        // instead of failing.
        commandIndex = Math.min( ++commandIndex, commandList.size() );
        String result = ""; //$NON-NLS-1$

        if( commandIndex < commandList.size() ) {
            if( commandList.get( commandIndex ) != null && commandList.get( commandIndex ).trim().length() > 0 ) {
                result = commandList.get( commandIndex );
            }
        }

        return result;
    }

    /**
     * Asks the user to confirm closing the editor.
     */
    @Override
    public int promptToSaveOnClose() {
        final MessageDialog dialog = new MessageDialog( this.getEditorSite().getShell(), "Are you sure?", //$NON-NLS-1$
            null, "Are you sure you want to close " + CR //$NON-NLS-1$
                + "the Command Editor and/or the Application?", //$NON-NLS-1$
            MessageDialog.QUESTION, new String[] {
                IDialogConstants.YES_LABEL, IDialogConstants.CANCEL_LABEL
            }, 0 );

        final int dialogResult = dialog.open();
        // Button 0 is Yes. Any other result, including dismissing the dialog, cancels the close.
        if( dialogResult == 0 ) { return ISaveablePart2.YES; }

        return ISaveablePart2.CANCEL;
    }
}
