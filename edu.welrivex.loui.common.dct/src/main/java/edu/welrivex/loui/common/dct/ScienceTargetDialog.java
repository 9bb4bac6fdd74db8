/*
 * Lets the user enter a science target's right ascension and declination and publishes it as a
 * telescope control command. createDialogArea builds a two-column grid: a logo row spanning both
 * columns, then a label and text field for RA and another for Dec. When Apply is pressed,
 * buttonPressed reads the two fields, builds a ScienceTarget, and sends its XML through the
 * distributed messenger. It then lets the base Dialog finish handling the button.
 */
package edu.welrivex.loui.common.dct;

import edu.welrivex.lig.common.dct.model.ScienceTarget;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ScienceTargetDialog extends Dialog {

	/**
	 * Created in createDialogArea; both buttonPressed and the logo's double-click handler read
	 * them, so neither works before the dialog area is built.
	 */
	private Text raText;
	private Text decText;

	public ScienceTargetDialog(Shell parentShell) {
		super(parentShell);
	}
	
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        composite.setLayout(layout);

        Label l = new Label(composite, SWT.NONE);
        l.setImage(Activator.getImageDescriptor("/icons/lowell_logo_tiny.gif").createImage());
        // Spans both grid columns so the logo sits centered above the two label/text rows.
        l.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 2, 1));
        l.pack();
        
        // Double-clicking the logo fills in sample coordinates
        l.addMouseListener(new MouseAdapter() {
        	public void mouseDoubleClick(MouseEvent e) {
        		// Sample values follow the formats shown in the labels: hh:mm:ss.sss for RA and a
        		// signed dd:mm:ss.ss for Dec.
        		raText.setText("15:00:00.000");
        		decText.setText("+45:00:00.00");
        	}
        });
        
        l = new Label(composite, SWT.NONE);
        l.setText("RA (hh:mm:ss.sss): ");
        l.setLayoutData(DisplayUtilities.rightGD());
        raText = new Text(composite, SWT.NONE);
        // Each field is sized to roughly 20 average characters of the dialog font.
        raText.setLayoutData(DisplayUtilities.leftGD(convertWidthInCharsToPixels(20)));
        raText.setText("");

        l = new Label(composite, SWT.NONE);
        l.setText("Dec (+dd:mm:ss.ss): ");
        l.setLayoutData(DisplayUtilities.rightGD());
        decText = new Text(composite, SWT.NONE);
        decText.setLayoutData(DisplayUtilities.leftGD(convertWidthInCharsToPixels(20)));
        decText.setText("");

        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
    	// Apply is given OK_ID, so buttonPressed treats it as the confirm button, and the true
    	// flag makes it the default button.
    	createButton(parent, IDialogConstants.OK_ID, "&Apply", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    protected void okPressed() {
    	super.okPressed();
    }
    
    protected void buttonPressed(int buttonId) {
    	if (buttonId==IDialogConstants.OK_ID) {
    		ScienceTarget st = new ScienceTarget();
    		
			// Coordinates are set only when both fields hold non-blank text; if either is blank
			// the target is still sent, just without RA and Dec.
			if (raText.getText().trim().length()>0 && decText.getText().trim().length()>0) {
				st.setRightAscension(new HMS(raText.getText().trim()));
				st.setDeclination(new DMS(decText.getText().trim()));
			}

			// A send failure is only printed to the error stream, and the dialog still closes
			// below.
			try {
    			Messenger.sendDistributedMessage("TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV", st.getTcsScienceTargetConfigXML(), false);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    	}
    	// For OK_ID the base class calls okPressed, which closes the dialog with an OK return
    	// code; for Cancel it closes with a Cancel return code.
    	super.buttonPressed(buttonId);
    }
}
