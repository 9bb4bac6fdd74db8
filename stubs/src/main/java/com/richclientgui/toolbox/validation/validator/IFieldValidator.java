// Stand-in for the RCP Toolbox validation kit: the validator of a ValidatingField.
package com.richclientgui.toolbox.validation.validator;

/** Judges a field's converted value. {@code warningExist} is only asked about values found valid. */
public interface IFieldValidator<T> {

	String getErrorMessage();

	String getWarningMessage();

	boolean isValid(T contents);

	boolean warningExist(T contents);
}
