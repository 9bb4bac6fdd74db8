// Stand-in for the RCP Toolbox validation kit: the Integer text converter.
package com.richclientgui.toolbox.validation.converter;

/** Blank text is {@code null}; other text is read with {@link Integer#parseInt} (NumberFormatException if not an integer). */
public class IntegerStringConverter implements IContentsStringConverter<Integer> {

	public Integer convertFromString(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		return Integer.parseInt(text.trim());
	}

	public String convertToString(Integer value) {
		return value == null ? "" : value.toString();
	}
}
