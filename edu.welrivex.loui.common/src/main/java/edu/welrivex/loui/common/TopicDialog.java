/*
 * Shows a one-column dialog asking for a connection URI, with a logo that fills in one broker
 * address on a single click and a different one on a double click. Any button press trims the text
 * into connectionStr before the base dialog handles the button. getConnectionString then returns
 * that value to the caller after the dialog closes.
 */
package edu.welrivex.loui.common;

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

@SuppressWarnings("unused")
public class TopicDialog extends Dialog {

	private Text connectionText;

	/**
	 * Null until a button is pressed. It is set on every press, Cancel included, so callers should
	 * check the return code of open before using it.
	 */
	private String connectionStr;

	/**
	 * @param parentShell
	 */
	public TopicDialog(Shell parentShell) {
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// create the top level composite for the dialog area
		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		dialogArea.setLayout(layout);
		
		//image for Lowell; clicking it fills in a broker address
		Label logo = new Label(dialogArea, SWT.NONE);
		logo.setImage(Activator.getImageDescriptor("/icons/lowell_logo_tiny.gif").createImage());
		logo.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 1, 1));
		logo.pack();
		// SWT delivers mouseDown before mouseDoubleClick, so a double click first writes the
		// single-click address and then replaces it with the double-click one.
		logo.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e){
				connectionText.setText("tcp://localhost:61616");
			}
			public void mouseDoubleClick(MouseEvent e){
				connectionText.setText("tcp://broker.example:61616");
			}
			
			
		});
	
		// label for the connection URI
		Label l = new Label(dialogArea, SWT.NONE);
		l.setText("Enter Connection URI:");	
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		// text box for the connection URI
		connectionText = new Text(dialogArea, SWT.BORDER);
		GridData connectionGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Sizes the field to about 50 average-width characters of the dialog font.
		connectionGridData.widthHint = this.convertWidthInCharsToPixels(50);
		connectionText.setLayoutData(connectionGridData);	
		
		// spacer
		l = new Label(dialogArea, SWT.NONE);
		// A blank label adds a row of space below the field, above the button bar.
		l.setText(" ");		

		return dialogArea;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, Dialog.OK, "&Apply", true);

		createButton(parent, Dialog.CANCEL, IDialogConstants.CANCEL_LABEL, false);		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Only delegates, so Apply closes the dialog with the OK return code without checking the
		// URI.
		super.okPressed();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Runs before the base class dispatches the button and closes the dialog, so the text is
		// captured while the widget still exists.
		connectionStr = connectionText.getText().trim();
		super.buttonPressed(buttonId);
	}

	/**
	 * @return the connection URI entered when a button was last pressed
	 */
	public String getConnectionString() {
		return connectionStr;
	}
			
}
