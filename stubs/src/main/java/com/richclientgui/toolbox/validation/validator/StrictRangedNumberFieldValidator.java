// Stand-in for the RCP Toolbox validation kit: the ranged number validator that also refuses non-numbers while typing.
package com.richclientgui.toolbox.validation.validator;

/**
 * The same range check as {@link RangedNumberFieldValidator} (bounds included). Strict: on a Text
 * field, the {@code ValidatingField} refuses any edit that would leave text that is not a number,
 * so only blank or numeric text can be typed; out-of-range numbers are shown as errors.
 */
public class StrictRangedNumberFieldValidator<T extends Number & Comparable<T>> extends RangedNumberFieldValidator<T> {

	public StrictRangedNumberFieldValidator(T min, T max) {
		super(min, max);
	}
}
