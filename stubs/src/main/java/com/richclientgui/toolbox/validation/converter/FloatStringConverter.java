// Stand-in for the RCP Toolbox validation kit: the Float text converter.
package com.richclientgui.toolbox.validation.converter;

/** Blank text is {@code null}; other text is read with {@link Float#parseFloat} (NumberFormatException if not a number). */
public class FloatStringConverter implements IContentsStringConverter<Float> {

	public Float convertFromString(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		return Float.parseFloat(text.trim());
	}

	public String convertToString(Float value) {
		return value == null ? "" : value.toString();
	}
}
