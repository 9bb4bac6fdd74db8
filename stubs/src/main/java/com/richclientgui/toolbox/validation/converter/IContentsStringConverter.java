// Stand-in for the RCP Toolbox validation kit: converts between a field's text and its value.
package com.richclientgui.toolbox.validation.converter;

/** Text to value and back. {@code convertFromString} throws (e.g. NumberFormatException) on text it cannot read. */
public interface IContentsStringConverter<T> {

	T convertFromString(String text);

	String convertToString(T value);
}
