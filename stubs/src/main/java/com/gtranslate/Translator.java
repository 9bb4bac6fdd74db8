// Stand-in for com.gtranslate.Translator (online translation service, not reachable here): returns the text unchanged.
package com.gtranslate;

/** Translation needs a remote service this build does not have; the text is kept as it is. */
public class Translator {

	private static final Translator INSTANCE = new Translator();

	private Translator() {
	}

	public static Translator getInstance() {
		return INSTANCE;
	}

	/** Returns {@code text} untranslated. */
	public String translate(String text, String languageInput, String languageOutput) {
		// The real com.gtranslate Translator asks Google Translate. Here both language arguments
		// are ignored.
		return text;
	}
}
