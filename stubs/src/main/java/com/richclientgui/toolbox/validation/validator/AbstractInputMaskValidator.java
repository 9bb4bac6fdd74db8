// Stand-in for the RCP Toolbox validation kit: the base of validators that check text against an input mask.
package com.richclientgui.toolbox.validation.validator;

import com.richclientgui.toolbox.Messages;

/**
 * The part of the kit's mask validator that the project's CustomMaskValidator builds on (it brings
 * its own insertText). Mask characters: '_' letter, digit or punctuation; 'A' letter or digit;
 * '#' digit; '*' anything; 'U' letter (stored upper case); 'L' letter (stored lower case); '.'
 * punctuation ({@code ,.:;?!@#%&}); any other character is a literal. The IFieldValidator methods
 * are left to subclasses.
 */
public abstract class AbstractInputMaskValidator<T> implements IFieldValidator<T> {

	protected static final String INVALID_VALUE = Messages.getString("AbstractInputMaskValidator.message.invalid.value");

	protected final String maskPattern;
	/** The mask with blanks in the input slots, filled in by the handlers. */
	protected StringBuilder inputValue;
	/** How many blank slots have been filled. */
	protected int inputCharCount;

	/**
	 * Blanks the slots of the mask characters above (only those: a subclass's own pattern
	 * characters, such as CustomMaskValidator's 'N', stay as they are in {@link #inputValue}).
	 */
	protected AbstractInputMaskValidator(String mask) {
		maskPattern = mask;
		inputValue = new StringBuilder(mask);
		for (int i = 0; i < mask.length(); i++) {
			if ("_AUL.#*".indexOf(mask.charAt(i)) >= 0) {
				inputValue.setCharAt(i, ' ');
			}
		}
	}

	protected void handleAlphaNumPunctuation(int pos, char v) {
		accept(pos, v, Character.isLetterOrDigit(v) || isPunctuation(v), "AbstractInputMaskValidator.message.invalid.value");
	}

	protected void handleAlphaNumerical(int pos, char v) {
		accept(pos, v, Character.isLetterOrDigit(v), "AbstractInputMaskValidator.message.alphanumeric");
	}

	protected void handleDigit(int pos, char v) {
		accept(pos, v, Character.isDigit(v), "AbstractInputMaskValidator.message.digit");
	}

	protected void handleDontCare(int pos, char v) {
		inputValue.setCharAt(pos, v);
	}

	protected void handleUppercaseLetter(int pos, char v) {
		accept(pos, Character.toUpperCase(v), Character.isLetter(v), "AbstractInputMaskValidator.message.letter");
	}

	protected void handleLowercaseLetter(int pos, char v) {
		accept(pos, Character.toLowerCase(v), Character.isLetter(v), "AbstractInputMaskValidator.message.letter");
	}

	protected void handlePunctuation(int pos, char v) {
		accept(pos, v, isPunctuation(v), "AbstractInputMaskValidator.message.punctuation");
	}

	private void accept(int pos, char v, boolean fits, String messageKey) {
		if (!fits) {
			throw new IllegalArgumentException(Messages.getString(messageKey));
		}
		inputValue.setCharAt(pos, v);
	}

	private static boolean isPunctuation(char c) {
		return ",.:;?!@#%&".indexOf(c) >= 0;
	}
}
