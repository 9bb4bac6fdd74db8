package edu.welrivex.loui.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog box for user to create a button.
 * 
 */
public class UserButtonDialog extends Dialog {

	private static final Logger logger = Logger.getLogger(UserButtonDialog.class);
	
	private StyledText scriptText;
	private String script;

	public UserButtonDialog(Shell parentShell) {
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		
		if (logger.isTraceEnabled()) {
			logger.trace("createDialogArea(Composite) - start");
		}

		// create the top level composite for the dialog area
		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		dialogArea.setLayout(layout);

		Label label = new Label(dialogArea, SWT.NONE);
		label.setText("Please enter the script for the button\n" +
				"or browse for the file containing the script:\n");	
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));

		Button browseBtn = new Button(dialogArea, SWT.PUSH);
		browseBtn.setText("&Browse");
		browseBtn.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 1, 1));
	
		browseBtn.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {
				
				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - start");
				}

				// file dialog for user to look for the script file
				FileDialog dialog = new FileDialog(getParentShell(), SWT.OPEN); 

				String [] filterNames  = { "tcl Files", "All Files (*.*)" };
				dialog.setFilterNames(filterNames);

				String [] filterExtensions = { "*.tcl", "*.*" };
				dialog.setFilterExtensions(filterExtensions);

				// pop up a dialog box for filtered file
				String filename = dialog.open();

				// read the file and write its content into the script editor
				// instead of browsing the user could type in some simple commands
				// (filename is null when the file dialog was cancelled)
				if (filename != null) {
					BufferedReader in;
					try {
						in = new BufferedReader(new FileReader(filename));
						String line;
						while ((line = in.readLine()) != null){
							scriptText.append(line);
							scriptText.append("\n");
						}
						in.close();
					}
					catch (IOException ioe ) {
						logger.error("handleEvent(Event)", ioe);
					}
				}
				
				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - script file name: " + filename);
				}

				if (logger.isTraceEnabled()) {
					logger.trace("handleEvent(Event) - end");
				}
			}
		});
		
		label = new Label(dialogArea, SWT.NONE);
		label.setText("Note: Multiple files can be appended by repeating the \"Browse\" action.");	
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, true, 2, 1));
		
		scriptText = new StyledText(dialogArea, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		// Spans both columns, sized to about 60 characters by 25 lines.
		GridData scriptGridData = new GridData(SWT.FILL, GridData.CENTER, true, true, 2, 1);
		scriptGridData.widthHint = this.convertWidthInCharsToPixels(60);
		scriptGridData.heightHint = this.convertHeightInCharsToPixels(25);
		scriptText.setLayoutData(scriptGridData);

		if (logger.isTraceEnabled()) {
			logger.trace("createDialogArea(Composite) - end");
		}

		return dialogArea;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		
		if (logger.isTraceEnabled()) {
			logger.trace("buttonPressed(int) - start");
		}

		// the OK button
		if (buttonId == Dialog.OK) {
			// Must run before super.buttonPressed, which closes the dialog and disposes the text
			// widget. OK stores the trimmed text, possibly "", and any other button stores null,
			// so callers can tell cancel from an empty script.
			script = scriptText.getText().trim();
		} else {
			script = null;
		}
		super.buttonPressed(buttonId);

		if (logger.isTraceEnabled()) {
			logger.trace("buttonPressed(int) - end");
		}
	}
	
	/**
	 * Return the script gathered from the dialog.
	 * 
	 * @return String the script text from the dialog
	 */
	public String getScript() {

		if (logger.isTraceEnabled()) {
			logger.trace("getScript() - start");
		}
		
		if (logger.isTraceEnabled()) {
			logger.trace("getScript() - end");
		}
		// Null until the dialog is closed with OK, and after any other button.
		return script;
	}
	
} // end of user button dialog
