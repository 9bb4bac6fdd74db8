/*
 * Builds a modal login form whose user ID and password fields start filled with guest values, with
 * a guest checkbox that fills or clears both fields and a logo that fills a fixed account when
 * double-clicked. When Login is pressed, buttonPressed trims both fields into a new
 * ConnectionDetails before the base dialog routes the OK id to okPressed. okPressed rejects a
 * blank user ID or password with an error box and keeps the dialog open. Only non-blank details
 * are handed to the shared JmsSession, and then the dialog closes.
 */
package edu.welrivex.loui.common;

import edu.welrivex.lig.jms.utils.ConnectionDetails;
import edu.welrivex.lig.jms.utils.JmsSession;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("unused")
public class LoginDialog extends Dialog {

	private Text userIdText;
	private Text passwordText;
	private Button guestLogin;
	/**
	 * Set only by buttonPressed for the OK id and read by okPressed, so it must be built before
	 * okPressed runs.
	 */
	private ConnectionDetails connectionDetails;
	/**
	 * Process-wide session fetched once when the dialog is constructed; it receives the details
	 * after a successful login.
	 */
	private JmsSession jmsSession = JmsSession.getInstance();

	/**
	 * @param parentShell
	 */
	public LoginDialog(Shell parentShell) {
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// create the top level composite for the dialog area
		Composite dialogArea = new Composite(parent, SWT.NONE);
		// Two columns, so each row holds a label and its field; the guest checkbox spans both
		// columns.
		GridLayout layout = new GridLayout(2, false);
		dialogArea.setLayout(layout);
		
		//image for Lowell; double-click fills in the observer account
		Label logo = new Label(dialogArea, SWT.NONE);
		logo.setImage(Activator.getImageDescriptor("/icons/lowell_logo_tiny.gif").createImage());
		logo.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1));
		logo.pack();
		logo.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e){
				userIdText.setText("obshipo");
				passwordText.setText("PASSWORD_PLACEHOLDER");
				// Setting the selection from code sends no selection event, so the guest listener
				// below does not clear the fields just filled.
				guestLogin.setSelection(false);
			}
		});
		
		//label for lowell account details
		Label accountDetails = new Label(dialogArea, SWT.NONE);
		accountDetails.setText("Account Details:");
		accountDetails.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		accountDetails.setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));

		// label for the User ID
		Label userIdlabel = new Label(dialogArea, SWT.NONE);
		userIdlabel.setText("&User ID:");	
		userIdlabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		// text box for user ID
		userIdText = new Text(dialogArea, SWT.BORDER);
		GridData userIdGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		userIdGridData.widthHint = this.convertHeightInCharsToPixels(20);
		userIdText.setLayoutData(userIdGridData);	
		userIdText.setText("guest");
		
		//label for password
		Label passwordLabel = new Label(dialogArea, SWT.NONE);
		passwordLabel.setText("&Password:");
		passwordLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		//text box for password
		passwordText = new Text(dialogArea, SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		passwordText.setText("guest");
		
		//checkbox for guest user
		guestLogin = new Button(dialogArea, SWT.CHECK);
		guestLogin.setText("Login as guest");
		guestLogin.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, true, true, 2, 1));
		// Starts checked to match the guest values already placed in both fields.
		guestLogin.setSelection(true);
		guestLogin.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// The checkbox has already flipped when this runs, so checked means fill both
				// fields with the guest values and unchecked means clear both for manual entry.
				if (guestLogin.getSelection()){
					userIdText.setText("guest");
					passwordText.setText("guest");
				}
				else{
					userIdText.setText("");
					passwordText.setText("");
				}
			}
		});
		
		
		return dialogArea;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, Dialog.OK, "&Login", true);

		createButton(parent, Dialog.CANCEL, IDialogConstants.CANCEL_LABEL, false);		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
	
		// Both fields were trimmed in buttonPressed, so an entry of only spaces arrives here as ""
		// and is rejected. The user ID is checked first, so at most one error box appears per
		// press.
		if (connectionDetails.getUserId().equals("")){
			MessageDialog.openError(getShell(), "Invalid User ID", 
			"User ID field must not be blank.");
		}
		else if (connectionDetails.getPassword().equals("")){
			MessageDialog.openError(getShell(), "Invalid Password", 
			"Password field must not be blank.");
		}
		else {
			jmsSession.setConnectionDetail(connectionDetails);
			// Only this branch calls the base okPressed, which closes the dialog with the OK
			// return code; the two error branches leave it open for correction.
			super.okPressed();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Both fields are read for any button, but only OK turns them into details. For example, "
		// bob " becomes "bob". Reading happens here while the text widgets still exist.
		String userIdStr = userIdText.getText().trim();
		String password = passwordText.getText().trim();	
		if (buttonId == Dialog.OK){
			connectionDetails = new ConnectionDetails(userIdStr, password);
		}
	
		// Must come after the details are built, because the base class calls okPressed from here
		// for the OK id.
		super.buttonPressed(buttonId);
	}
			
}
