// Stand-in for the RCP Toolbox validation kit: the validator of a number between a minimum and a maximum.
package com.richclientgui.toolbox.validation.validator;

/**
 * Valid when the value is not {@code null} and {@code min <= value <= max} (a {@code null} bound
 * is open). No warning unless a subclass says so.
 */
public class RangedNumberFieldValidator<T extends Number & Comparable<T>> implements IFieldValidator<T> {

	private final T min;
	private final T max;

	public RangedNumberFieldValidator(T min, T max) {
		this.min = min;
		this.max = max;
	}

	public String getErrorMessage() {
		return "The value must lie between " + min + " and " + max;
	}

	public String getWarningMessage() {
		return null;
	}

	public boolean isValid(T contents) {
		return contents != null && (min == null || contents.compareTo(min) >= 0)
				&& (max == null || contents.compareTo(max) <= 0);
	}

	public boolean warningExist(T contents) {
		return false;
	}
}
