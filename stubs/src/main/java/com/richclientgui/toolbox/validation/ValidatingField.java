// Stand-in for the RCP Toolbox validation kit: a Text/Combo/CCombo whose contents are converted and validated as they change.
package com.richclientgui.toolbox.validation;

import com.richclientgui.toolbox.Messages;
import com.richclientgui.toolbox.validation.converter.IContentsStringConverter;
import com.richclientgui.toolbox.validation.validator.IFieldValidator;
import com.richclientgui.toolbox.validation.validator.StrictRangedNumberFieldValidator;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Wraps a control holding text. On each change the text is converted and validated: an invalid
 * value (or, for a required field, a blank one) shows the error decoration and goes to the error
 * handler; a valid value for which the validator sees a warning shows the warning decoration. A
 * blank field that is not required is not checked. With a {@link StrictRangedNumberFieldValidator}
 * on a Text, an edit that would leave text the converter cannot read (letters in a number field,
 * say) is refused, so such a field holds only blank or convertible text.
 */
public class ValidatingField<T> {

	private final Control control;
	private final IContentsStringConverter<T> converter;
	private final IFieldValidator<T> validator;
	private final boolean required;
	private final IFieldErrorMessageHandler handler;
	private final ControlDecoration decoration;

	ValidatingField(Control control, IContentsStringConverter<T> converter, IFieldValidator<T> validator,
			boolean required, T initialValue, int decoratorPosition, int marginWidth,
			IFieldErrorMessageHandler handler) {
		if (!(control instanceof Text || control instanceof Combo || control instanceof CCombo)) {
			throw new IllegalArgumentException("A validating field needs a Text, Combo or CCombo: " + control);
		}
		this.control = control;
		this.converter = converter;
		this.validator = validator;
		this.required = required;
		this.handler = handler;

		decoration = new ControlDecoration(control, decoratorPosition);
		decoration.setMarginWidth(marginWidth);
		decoration.hide();

		setContents(initialValue);
		if (control instanceof Text && validator instanceof StrictRangedNumberFieldValidator) {
			control.addListener(SWT.Verify, this::refuseUnreadable);
		}
		control.addListener(SWT.Modify, e -> validate());
		validate();
	}

	/** The wrapped control. */
	public Control getControl() {
		return control;
	}

	/**
	 * The text converted by the toolkit's converter: {@code null} for a blank number field;
	 * NumberFormatException for text that is not a number.
	 */
	public T getContents() {
		return converter.convertFromString(getText());
	}

	/** Shows {@code value} in the control; {@code null} clears it. */
	public void setContents(T value) {
		String text = converter.convertToString(value);
		if (control instanceof Text) {
			((Text) control).setText(text);
		} else if (control instanceof Combo) {
			((Combo) control).setText(text);
		} else {
			((CCombo) control).setText(text);
		}
	}

	private String getText() {
		if (control instanceof Text) {
			return ((Text) control).getText();
		} else if (control instanceof Combo) {
			return ((Combo) control).getText();
		}
		return ((CCombo) control).getText();
	}

	private void refuseUnreadable(Event e) {
		String old = ((Text) control).getText();
		String text = old.substring(0, e.start) + e.text + old.substring(e.end);
		if (text.trim().isEmpty()) {
			return;
		}
		try {
			converter.convertFromString(text);
		} catch (RuntimeException unreadable) {
			e.doit = false;
		}
	}

	private void validate() {
		if (control.isDisposed()) {
			return;
		}
		String text = getText();
		if (text.trim().isEmpty() && !required) {
			show(null, null);
			return;
		}
		if (text.trim().isEmpty()) {
			show(FieldDecorationRegistry.DEC_ERROR, Messages.getString("ValidatingField.message.required"));
			return;
		}
		T value;
		try {
			value = converter.convertFromString(text);
		} catch (RuntimeException unreadable) {
			value = null;
		}
		if (value == null || !validator.isValid(value)) {
			show(FieldDecorationRegistry.DEC_ERROR, validator.getErrorMessage());
		} else if (validator.warningExist(value)) {
			show(FieldDecorationRegistry.DEC_WARNING, validator.getWarningMessage());
		} else {
			show(null, null);
		}
	}

	/** Shows the error or warning decoration ({@code kind} null: none) and tells the handler. */
	private void show(String kind, String message) {
		if (kind == null) {
			decoration.hide();
			if (handler != null) {
				handler.clearMessage();
			}
			return;
		}
		Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(kind).getImage();
		decoration.setImage(image);
		decoration.setDescriptionText(message);
		decoration.show();
		if (handler != null) {
			if (FieldDecorationRegistry.DEC_ERROR.equals(kind)) {
				handler.handleErrorMessage(message, getText());
			} else {
				handler.handleWarningMessage(message, getText());
			}
		}
	}
}
