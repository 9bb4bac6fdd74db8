// Stand-in for the RCP Toolbox validation kit: the toolkit for plain String fields.
package com.richclientgui.toolbox.validation.string;

import com.richclientgui.toolbox.validation.ValidationToolkit;
import com.richclientgui.toolbox.validation.converter.IContentsStringConverter;

/** A {@link ValidationToolkit} whose fields hold their text unchanged (never {@code null}). */
public class StringValidationToolkit extends ValidationToolkit<String> {

	public StringValidationToolkit(int decoratorPosition, int marginWidth, boolean createDefaultErrorHandler) {
		super(new IContentsStringConverter<String>() {
			public String convertFromString(String text) {
				return text == null ? "" : text;
			}

			public String convertToString(String value) {
				return value == null ? "" : value;
			}
		}, decoratorPosition, marginWidth, createDefaultErrorHandler);
	}
}
