/*
 * Collects five photometry parameters (size, gain, radius, inner sky, outer sky) as text fields
 * that start at fixed default strings. Two buttons either restore those defaults or blank every
 * field. When OK is pressed, buttonPressed runs validateParams first. If any field fails to parse,
 * an error box lists every failure and the dialog stays open. Otherwise the trimmed texts are
 * parsed and passed to the PhotAnalysisParams builder, and the caller reads the result through
 * getPhotParams after the dialog closes.
 */
package edu.welrivex.loui.imager;

import edu.welrivex.loui.imager.model.PhotAnalysisParams;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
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

public class PhotAnalysisDialog extends Dialog {

	private Text sizeText;
	private Text gainText;
	private Text radiusText;
	private Text innerSkyText;
	private Text outerSkyText;
	private Button setDefaults;
	private Button setClear;
	
	/**
	 * Assigned only on a successful OK, so a freshly built dialog that is cancelled leaves this
	 * null for getPhotParams.
	 */
	private PhotAnalysisParams photParams;
	
	/**
	 * These defaults fill the fields at creation and again from the reset button, so both paths
	 * show the same starting values.
	 */
	private final String SIZE = "200";
	private final String GAIN = "1.0";
	private final String RADIUS = "7";
	private final String INNER_SKY = "10";
	private final String OUTER_SKY = "14";
	
	/**
	 * validateParams rebuilds this on every OK. Each failing field appends a line separator and
	 * then its message, so the text always begins with a separator.
	 */
	private String errorMessage;
	
	public PhotAnalysisDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		
		// The logo takes the first cell of the two-column grid, so the title label sits beside it
		// on the same row.
		Label imageLabel = new Label(composite, SWT.NONE);
		imageLabel.setImage(Activator.getImageDescriptor("/icons/lowell_logo_tiny.gif").createImage());
		imageLabel.setLayoutData(new GridData (GridData.BEGINNING, GridData.CENTER, true, false, 1, 1));
		imageLabel.pack();
		
		Label title = new Label(composite, SWT.NONE);
		title.setText("Phot Analysis Parameters:");
		
		title.setLayoutData(new GridData (GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		title.setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));
		
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setText("Size:");
		lbl.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		sizeText = new Text(composite, SWT.BORDER);
		// Only the first text field gets a width hint. The other text fields share its column and
		// fill to the same width.
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.widthHint = convertHeightInCharsToPixels(20);
		sizeText.setLayoutData(gridData);
		sizeText.setText(SIZE);
		
		lbl = new Label(composite, SWT.NONE);
		lbl.setText("Gain:");
		lbl.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		gainText = new Text(composite, SWT.BORDER);
		gainText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		gainText.setText(GAIN);
		
		lbl = new Label(composite, SWT.NONE);
		lbl.setText("Radius:");
		lbl.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		radiusText = new Text(composite, SWT.BORDER);
		radiusText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		radiusText.setText(RADIUS);
		
		lbl = new Label(composite, SWT.NONE);
		lbl.setText("Inner Sky:");
		lbl.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		innerSkyText = new Text(composite, SWT.BORDER);
		innerSkyText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		innerSkyText.setText(INNER_SKY);
		
		lbl = new Label(composite, SWT.NONE);
		lbl.setText("Outer Sky:");
		lbl.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		outerSkyText = new Text(composite, SWT.BORDER);
		outerSkyText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		outerSkyText.setText(OUTER_SKY);
		
		//Button to reset values
		setDefaults = new Button(composite,SWT.PUSH);
		setDefaults.setText("Reset to Defaults");
		setDefaults.setLayoutData(new GridData
				(GridData.BEGINNING,SWT.CENTER,true,true,1,1));
		setDefaults.setSelection(true);
		// Restores the default strings without validating them; checking happens only when OK is
		// pressed.
		setDefaults.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sizeText.setText(SIZE);
				gainText.setText(GAIN);
				radiusText.setText(RADIUS);
				innerSkyText.setText(INNER_SKY);
				outerSkyText.setText(OUTER_SKY);
			}
		});
		//Button to clear values
		setClear = new Button(composite,SWT.PUSH);
		setClear.setText("Clear All Values");
		setClear.setLayoutData(new GridData
				(GridData.BEGINNING,SWT.CENTER,true,true,1,1));
		setClear.setSelection(true);
		// Empties every field. Pressing OK straight afterwards fails all five parses, because an
		// empty string is not a number.
		setClear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sizeText.setText("");
				gainText.setText("");
				radiusText.setText("");
				innerSkyText.setText("");
				outerSkyText.setText("");
			}
		});
		
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void okPressed() {
		// Only delegates. Validation lives in buttonPressed because it must run before okPressed
		// closes the dialog.
		super.okPressed();
	}
	
	@Override
    protected void buttonPressed(int buttonId) {
        // Only OK validates and builds parameters; Cancel and other ids go straight to the
        // superclass.
        if (buttonId == IDialogConstants.OK_ID) {
        	
        	if (!validateParams()) {
        		MessageDialog.openError(this.getShell(), "Validation Faild", errorMessage);
        		//This return prevents dialog from closing if validation fails
        		return;
        	}
        	
        	// These parses repeat validateParams on the same trimmed text, so they cannot throw
        	// here. For example, " 7 " in the radius field trims to "7" and parses to 7.
        	int size = Integer.parseInt(sizeText.getText().trim());
        	float gain = Float.parseFloat(gainText.getText().trim());
        	int radius = Integer.parseInt(radiusText.getText().trim());
        	int innerSky = Integer.parseInt(innerSkyText.getText().trim());
        	int outerSky = Integer.parseInt(outerSkyText.getText().trim());
        	
        	// The builder receives every value as parsed. No range or ordering check is made
        	// between radius, inner sky and outer sky.
        	photParams = new PhotAnalysisParams.Builder()
        			.withGain(gain)
        			.withRadius(radius)
        			.withSize(size)
        			.withSky_i(innerSky)
        			.withSky_o(outerSky)
        			.build();
        }
        // For OK, the superclass calls okPressed, which closes the dialog with the OK return code
        // after photParams is set.
        super.buttonPressed(buttonId);
    }
	
	/**
	 * Validates the input parameters.
	 */
	private boolean validateParams() {
		// All five fields are checked even after one fails, so the message names every bad field.
		// For example, gain "abc" and radius "7.5" yield two lines: "7.5" is rejected by
		// Integer.parseInt, and "abc" by Float.parseFloat.
		boolean result = true;
		errorMessage = "";
		
		//Validates numeric values
		try {
			Integer.parseInt(sizeText.getText().trim());
		} catch (NumberFormatException e) {
			errorMessage += (System.getProperty("line.separator") +
					"size has to be an integer.");
			result = false;
		}
		try {
			// Float.parseFloat accepts forms such as "1e3" or "NaN" for gain, so those pass
			// validation.
			Float.parseFloat(gainText.getText().trim());
		} catch (NumberFormatException e) {
			errorMessage += (System.getProperty("line.separator") +
					"gain has to be a float.");
			result = false;
		}
		try {
			Integer.parseInt(radiusText.getText().trim());
		} catch (NumberFormatException e) {
			errorMessage += (System.getProperty("line.separator") +
					"radius has to be an integer.");
			result = false;
		}
		try {
			Integer.parseInt(innerSkyText.getText().trim());
		} catch (NumberFormatException e) {
			errorMessage += (System.getProperty("line.separator") +
					"inner sky has to be an integer.");
			result = false;
		}
		try {
			Integer.parseInt(outerSkyText.getText().trim());
		} catch (NumberFormatException e) {
			errorMessage += (System.getProperty("line.separator") +
					"outer sky has to be an integer.");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns the parameters built on the last successful OK, or null if none has happened.
	 */
	public PhotAnalysisParams getPhotParams() {
		return photParams;
	}
}
