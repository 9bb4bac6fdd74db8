// Stand-in for the RCP Toolbox validation kit: the toolkit that makes validating fields of one value type.
package com.richclientgui.toolbox.validation;

import com.richclientgui.toolbox.validation.converter.IContentsStringConverter;
import com.richclientgui.toolbox.validation.validator.IFieldValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Makes {@link ValidatingField}s that share a converter, a decoration position and margin, and an
 * error message handler.
 */
public class ValidationToolkit<T> {

	private final IContentsStringConverter<T> converter;
	private final int decoratorPosition;
	private final int marginWidth;
	private IFieldErrorMessageHandler errorMessageHandler;

	/**
	 * @param decoratorPosition where the error/warning image sits, e.g. {@code SWT.TOP | SWT.LEFT}
	 * @param marginWidth pixels between the image and the control
	 * @param createDefaultErrorHandler whether messages go to a {@link LoggingErrorMessageHandler}
	 *            until another handler is set
	 */
	public ValidationToolkit(IContentsStringConverter<T> converter, int decoratorPosition, int marginWidth,
			boolean createDefaultErrorHandler) {
		this.converter = converter;
		this.decoratorPosition = decoratorPosition;
		this.marginWidth = marginWidth;
		this.errorMessageHandler = createDefaultErrorHandler ? new LoggingErrorMessageHandler() : null;
	}

	/** The handler of the fields created from now on ({@code null}: no messages). */
	public void setDefaultErrorMessageHandler(IFieldErrorMessageHandler handler) {
		this.errorMessageHandler = handler;
	}

	/** A new bordered single-line Text under {@code parent}, validated on every change. */
	public ValidatingField<T> createTextField(Composite parent, IFieldValidator<T> validator, boolean required,
			T initialValue) {
		return createField(new Text(parent, SWT.SINGLE | SWT.BORDER), validator, required, initialValue);
	}

	/** Validates an existing Text, Combo or CCombo. */
	public ValidatingField<T> createField(Control control, IFieldValidator<T> validator, boolean required,
			T initialValue) {
		return new ValidatingField<T>(control, converter, validator, required, initialValue, decoratorPosition,
				marginWidth, errorMessageHandler);
	}
}
