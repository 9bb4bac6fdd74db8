/*
 * Adds a status line item that shows how many commands have gone to LOIS and how many replies have
 * come back. fill creates a header label and a status label and registers three distributed
 * message listeners. Each listener is an inner class that changes the two counters of the outer
 * instance and rewrites the status label text, so all state is shared through that instance.
 * dispose removes the listeners using the same topic names and class-name tag passed when they
 * were added.
 */
package edu.welrivex.loui.common.model;

import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;

import javax.jms.Message;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * LoisCommandQueueItem shows the number of commands sent to LOIS and the
 * number of replies received, as "commands,replies".
 * 
 * The counters are reset when an exit command is seen, or when an
 * initialization result asks for the counts to be reset.
 */
public class LoisCommandQueueItem extends ContributionItem {
    
    /**
     * Assigned only in fill and null before it; every listener writes the counts into it.
     */
    private Label status;
    private int numCommands = 0;
    private int numReplies = 0;

    public LoisCommandQueueItem(String id) {
        super(id);
    }

    @Override
    public void fill(Composite parent) {
        // The listeners are registered in fill(), once per call. Each one is tagged with this
        // class name, so a later fill replaces them, and dispose removes them.
        Messenger.addDistributedMessageListener ("loisCommand", 
                                                 new MsgListenerCommand(), 
                                                 this.getClass().getName(), 
                                                 true);
        Messenger.addDistributedMessageListener ("loisCommandResult", 
                                                 new MsgListenerCommandResult(), 
                                                 this.getClass().getName(), 
                                                 true);
        Messenger.addDistributedMessageListener ("loisInitializationResult", 
                                                 new MsgListenerInit(), 
                                                 this.getClass().getName(), 
                                                 true);
        
        // The header label is not kept in a field, since only status changes later.
        Label label = new Label(parent, SWT.NONE);
        label.setText ("# of Items in LOIS Command Queue:");
        label.setFont (JFaceResources.getFontRegistry().get (JFaceResources.HEADER_FONT));
        
        status = new Label(parent, SWT.NONE);
        status.setFont (JFaceResources.getFontRegistry().get (JFaceResources.HEADER_FONT));
        status.setForeground(status.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
        // Shows "Unknown" until the first message sets the counts.
        status.setText("Unknown");
        StatusLineLayoutData statusLineLayoutData = new StatusLineLayoutData();
        // A fixed width hint of 200 pixels keeps the item from resizing as the count text grows.
        statusLineLayoutData.widthHint = 200;
        status.setLayoutData(statusLineLayoutData);
    }

    @Override
    public void dispose() {
        // Topic names and the class-name tag must match those used in fill.
        Messenger.removeDistributedMessageListener("loisCommand", this.getClass().getName(), true);
        Messenger.removeDistributedMessageListener("loisCommandResult", this.getClass().getName(), true);
        Messenger.removeDistributedMessageListener("loisInitializationResult", this.getClass().getName(), true);
        super.dispose();
    }
    
    private String getCommandStatus() {
        StringBuilder sb = new StringBuilder();
        // For example, 5 commands and 3 replies give "5,3".
        sb.append (numCommands).append(",").append(numReplies);
        return sb.toString();
    }
    
    private class MsgListenerCommand extends MessageListenerForRCP {
        @Override
        public void run() {
            // Takes the first queued message from the collection inherited from the base listener.
            Message msg = message.removeFirst();
            // The count goes up before the exit check, so an exit command leaves "0,0" rather than
            // "1,0".
            numCommands++;
            // If the message is an exit command, reset our counts
            if (getMessageString(msg).contains("exit")) {
                resetCounts();
            }
            status.setText (getCommandStatus());
        }
    }
    
    private class MsgListenerCommandResult extends MessageListenerForRCP {
        @Override
        public void run() {
            // Counts every result message, whatever its content.
            numReplies++;
            status.setText (getCommandStatus());
        }
    }
    
    private class MsgListenerInit extends MessageListenerForRCP {
        @Override
        public void run() {
            Message msg = message.removeFirst();
            // Only a message containing "Reset Counts" clears the counters. Other initialization
            // results leave both the counts and the label unchanged.
            if (getMessageString(msg).contains("Reset Counts")) {
                resetCounts();
                status.setText (getCommandStatus());
            }
        }
    }
    
    private void resetCounts() {
        // Clears both counters; each caller refreshes the label afterwards.
        numCommands = 0;
        numReplies = 0;
    }

}
