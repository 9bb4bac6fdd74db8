/*
 * Modal dialog that collects a short text and a target language code for audio conversion.
 * createDialogArea fills an ordered map of language names to two-letter codes and shows the names
 * in a read-only combo with ENGLISH preselected. Its selection listener keeps soundLanguage in
 * step with the combo. Pressing OK copies the trimmed text into sound before okPressed checks for
 * a blank entry. getSoundText then returns that text cut to under 100 characters, breaking at a
 * space where possible.
 */
package edu.welrivex.loui.common;

import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CustomSoundDialog extends Dialog {

	private Text soundText;
	private String sound;
	private Combo soundLanguageCombo;
	private String soundLanguage;
	/**
	 * Insertion order is kept, so keySet order matches the combo items and a selection index maps
	 * back to the right code.
	 */
	Map<String, String> languageBinding = new LinkedHashMap<String, String>();

	private static final String DEFAULT_LANGUAGE = "ENGLISH";

	public CustomSoundDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Names are inserted in alphabetical order, which the binarySearch below relies on. If
		// this method runs again, put replaces the same keys, so no duplicates build up.
		languageBinding.put("CZECH", "cs");
		languageBinding.put("DANISH", "da");
		languageBinding.put("DUTCH", "nl");
		languageBinding.put("ENGLISH", "en");
		languageBinding.put("FINNISH", "fi");
		languageBinding.put("FRENCH", "fr");
		languageBinding.put("GERMAN", "de");
		languageBinding.put("HAITIAN_CREOLE", "ht");
		languageBinding.put("HUNGARIAN", "hu");
		languageBinding.put("ICELANDIC", "is");
		languageBinding.put("INDONESIAN", "id");
		languageBinding.put("ITALIAN", "it");
		languageBinding.put("LATIN", "la");
		languageBinding.put("NORWEGIAN", "no");
		languageBinding.put("POLISH", "pl");
		languageBinding.put("PORTUGUESE", "pt");
		languageBinding.put("ROMANIAN", "ro");
		languageBinding.put("SLOVAK", "sk");
		languageBinding.put("SPANISH", "es");
		languageBinding.put("SWAHILI", "sw");
		languageBinding.put("SWEDISH", "sv");
		languageBinding.put("TURKISH", "tr");

		// Starts as "en" and changes only when the user picks another item.
		soundLanguage = languageBinding.get(DEFAULT_LANGUAGE);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Please enter the text to be converted to audio in English.");
		label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
		label.setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));
		
		label = new Label(composite, SWT.NONE);
		label.setText(" (< 100 characters)");
		label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
		label.setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));
		label = new Label(composite, SWT.NONE);
		label.setText(" ");
		label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
		label.setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));
		
		soundText = new Text(composite, SWT.WRAP | SWT.MULTI | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gridData.widthHint = convertHeightInCharsToPixels(30);
		gridData.heightHint = convertHeightInCharsToPixels(5);
		soundText.setLayoutData(gridData);

		label = new Label(composite, SWT.NONE);
		label.setText("Language to be traslated to:");
		label.setLayoutData(DisplayUtilities.leftGDH());
		label.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT));

		soundLanguageCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		String[] itemList = languageBinding.keySet().toArray(new String[] {});
		soundLanguageCombo.setItems(itemList);
		// binarySearch is valid only because itemList is already sorted; it finds ENGLISH at index
		// 3.
		soundLanguageCombo.select(Arrays.binarySearch(itemList, DEFAULT_LANGUAGE));
		soundLanguageCombo.setLayoutData(DisplayUtilities.leftGDH());
		soundLanguageCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Rebuilds the key array in the same order as the items, so selection index 0 maps
				// to CZECH and the code "cs".
				soundLanguage = languageBinding.get(languageBinding.keySet().toArray(new String[] {})[soundLanguageCombo.getSelectionIndex()]);
			}
		});

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void okPressed() {
		// Runs after buttonPressed has stored sound. A blank entry shows an error and skips
		// super.okPressed, so the dialog stays open.
		if (soundText.getText().trim().length() == 0)
			MessageDialog.openError(getShell(), "Invalid Entry", "Input field must not be blank. Use the Cancel button to abort.");
		else
			super.okPressed();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// sound is captured here, before super.buttonPressed calls okPressed and the dialog
		// closes.
		if (buttonId == IDialogConstants.OK_ID)
			sound = soundText.getText().trim();
		super.buttonPressed(buttonId);
	}

	public String getSoundText() {
		// sound is set only when OK is pressed. Text of 99 characters or fewer is returned whole,
		// while 100 or more is cut.
		if (sound.length() < 100)
			return sound;
		// cut at the last space within the first 100 characters, or at 100 if there is none
		int end = sound.substring(0, 100).lastIndexOf(' ');
		// With no space in the first 100 characters, lastIndexOf gives -1 and the cut falls at
		// 100; with a space at index 95, the first 95 characters are returned.
		if (end < 0)
			end = 100;
		return sound.substring(0, end);
	}

	public String getSoundLanguage() {
		return soundLanguage;
	}

}
