// Stand-in for the RCP Toolbox validation kit: receives the messages of the validating fields.
package com.richclientgui.toolbox.validation;

/** Told by a {@link ValidatingField} what its validator says about the text just entered. */
public interface IFieldErrorMessageHandler {

	void handleErrorMessage(String message, String input);

	void handleWarningMessage(String message, String input);

	void clearMessage();
}
