// Stand-in for the RCP Toolbox validation kit: the base of validators that check text against an input mask.
package com.bririnix.toolbox.validation.validator;

import com.bririnix.toolbox.Messages;

/**
 * Checks a value's text against a mask. Mask characters: '_' letter, digit or punctuation; 'A'
 * letter or digit; '#' digit; '*' anything; 'U' letter (stored upper case); 'L' letter (stored
 * lower case); '.' punctuation ({@code ,.:;?!@#%&}); any other character is a literal. The text may
 * give the literals or leave them out ("1230" or "12:30" for "##:##"); it is valid when every slot
 * is filled and nothing is left over. {@link #inputValue} holds the formatted result.
 */
public abstract class AbstractInputMaskValidator<T> implements IFieldValidator<T> {

	protected static final String INVALID_VALUE = Messages.getString("AbstractInputMaskValidator.message.invalid.value");
	private static final String INCOMPLETE = Messages.getString("AbstractInputMaskValidator.message.incomplete");

	protected final String maskPattern;
	/** The mask with blanks in the input slots, filled in by the handlers. */
	protected StringBuilder inputValue;
	/** How many blank slots have been filled. */
	protected int inputCharCount;

	private final String blankValue;
	private int slotCount;
	private String errorMessage = INVALID_VALUE;

	protected AbstractInputMaskValidator(String mask) {
		maskPattern = mask;
		StringBuilder blank = new StringBuilder(mask);
		for (int i = 0; i < mask.length(); i++) {
			if (isPatternChar(mask.charAt(i))) {
				blank.setCharAt(i, ' ');
				slotCount++;
			}
		}
		blankValue = blank.toString();
		inputValue = new StringBuilder(blankValue);
	}

	public boolean isValid(T contents) {
		String text = contents == null ? "" : contents.toString();
		inputValue = new StringBuilder(blankValue);
		inputCharCount = 0;
		try {
			insertText(text, 0);
		} catch (IllegalArgumentException e) {
			errorMessage = e.getMessage();
			return false;
		}
		// The text must be the formatted value, or the formatted value without its literals.
		String formatted = inputValue.toString();
		StringBuilder withoutLiterals = new StringBuilder();
		for (int i = 0; i < formatted.length(); i++) {
			if (blankValue.charAt(i) == ' ' || formatted.charAt(i) != maskPattern.charAt(i)) {
				withoutLiterals.append(formatted.charAt(i));
			}
		}
		if (inputCharCount < slotCount || !(text.equals(formatted) || text.equals(withoutLiterals.toString()))) {
			errorMessage = INCOMPLETE;
			return false;
		}
		return true;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getWarningMessage() {
		return null;
	}

	public boolean warningExist(T contents) {
		return false;
	}

	/**
	 * Puts {@code input} into {@link #inputValue} from mask position {@code start}, until the mask
	 * or the input ends; returns the mask position reached. A literal is consumed when the input
	 * repeats it and skipped when the input gives a letter or digit instead. Throws
	 * IllegalArgumentException for a character that does not fit.
	 */
	protected int insertText(String input, int start) {
		int maskPos = start;
		int valPos = 0;
		while (maskPos < maskPattern.length() && valPos < input.length()) {
			char m = maskPattern.charAt(maskPos);
			char v = input.charAt(valPos);
			boolean blank = inputValue.charAt(maskPos) == ' ';
			switch (m) {
				case '_': handleAlphaNumPunctuation(maskPos, v); break;
				case 'A': handleAlphaNumerical(maskPos, v); break;
				case '#': handleDigit(maskPos, v); break;
				case '*': handleDontCare(maskPos, v); break;
				case 'U': handleUppercaseLetter(maskPos, v); break;
				case 'L': handleLowercaseLetter(maskPos, v); break;
				case '.': handlePunctuation(maskPos, v); break;
				default:
					if (m != v) {
						if (Character.isLetterOrDigit(v)) {
							maskPos++;
							continue;
						}
						throw new IllegalArgumentException(INVALID_VALUE);
					}
					blank = false;
			}
			if (blank && v != ' ') {
				inputCharCount++;
			}
			maskPos++;
			valPos++;
		}
		return maskPos;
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

	protected static boolean isPatternChar(char ch) {
		return "_AUL.#*".indexOf(ch) >= 0;
	}

	protected static boolean isPunctuation(char c) {
		return ",.:;?!@#%&".indexOf(c) >= 0;
	}
}
