// Stand-in for the RCP Toolbox validation kit: the message lookup of the kit (built-in texts, no bundle file).
package com.richclientgui.toolbox;

import java.util.Map;

/** Texts used by the validation kit; an unknown key comes back as {@code !key!} instead of failing. */
public final class Messages {

	private static final Map<String, String> TEXTS = Map.of(
			"AbstractInputMaskValidator.message.invalid.value", "The value does not fit the input mask",
			"AbstractInputMaskValidator.message.digit", "A digit is expected here",
			"AbstractInputMaskValidator.message.alphanumeric", "A letter or a digit is expected here",
			"AbstractInputMaskValidator.message.letter", "A letter is expected here",
			"AbstractInputMaskValidator.message.punctuation", "One of , . : ; ? ! @ # % & is expected here",
			"SexidecimalMaskValidator.message.invalid.value.sign", "A sign (+ or -) is expected here",
			"ValidatingField.message.required", "A value is required");

	private Messages() {
	}

	public static String getString(String key) {
		String text = TEXTS.get(key);
		return text != null ? text : "!" + key + "!";
	}
}
