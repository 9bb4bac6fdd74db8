/*
 * Extends the input mask validator with a sign slot, written 'N' in the mask, that takes only '+'
 * or '-'. insertText lays typed text over the mask from a start position: each pattern character
 * goes to its handler, which writes into inputValue, and a literal mask character must match the
 * input directly. isPatternChar, isPunctuation and isSign are the character tests, and handleSign
 * fills the sign slot.
 */
package com.richclientgui.rcptoolbox.validation.validator;

import com.richclientgui.toolbox.Messages;
import com.richclientgui.toolbox.validation.validator.AbstractInputMaskValidator;

public abstract class CustomMaskValidator extends AbstractInputMaskValidator<String>
{

    protected static final String SIGNS="+-"; //$NON-NLS-1$

    protected static final String INVALID_SIGN=Messages.getString( "SexidecimalMaskValidator.message.invalid.value.sign" ); //$NON-NLS-1$

    /*
     * Mask Patterns
     */
    protected static final char CHAR_SIGN='N';


    /*
     * Constructor
     */
    protected CustomMaskValidator(String mask)
    {
        super(mask);
    }

    /*
     * Purpose: Inserts the input string into the value using the mask.
     */
    protected int insertText(String input,int start)
    {
        // Walks the mask and the input in step and returns the mask position after the last
        // character placed; for mask "##:##", start 0 and input "1230", '1' and '2' fill the digit
        // slots, '3' meets ':' so only the mask moves on, then '3' and '0' fill the last slots and
        // 5 is returned.
        int valPos = 0;
        int maskPos = start;
        char m='\0';
        char v='\0', iv='\0';

        while(maskPos<maskPattern.length() && valPos<input.length()) {
            m = maskPattern.charAt(maskPos);
            v = input.charAt(valPos);
            // Read before the handler writes, so it holds the slot's old content.
            iv=inputValue.charAt(maskPos);

            switch( m ) {
                case '_':
                    handleAlphaNumPunctuation( maskPos, v );
                    break;
                case 'A':
                    handleAlphaNumerical( maskPos, v );
                    break;
                case CHAR_SIGN:
                    handleSign( maskPos, v );
                    break;
                case '#':
                    handleDigit( maskPos, v );
                    break;
                case '*':
                    handleDontCare( maskPos, v );
                    break;
                case 'U':
                    handleUppercaseLetter( maskPos, v );
                    break;
                case 'L':
                    handleLowercaseLetter( maskPos, v );
                    break;
                case '.':
                    handlePunctuation( maskPos, v );
                    break;
                default:
                    if(m==v) {
                        // Must be input char or default char
                        iv='*';
                    }else {
                        // Ignore additional input chars
                        // Ignore additional default chars
                        if(Character.isLetterOrDigit( v )) {
                            maskPos++;
                            continue;
                        }
                        throw new IllegalArgumentException( INVALID_VALUE );
                    }
            }
            // Counts a slot only if it held a space and now gets a non-space; a matched literal
            // sets iv to '*' so it is never counted.
            if(iv==' ' && v!= ' ') {
                inputCharCount++;
            }
            maskPos++;
            valPos++;
        }

        return maskPos;
    }

    protected static boolean isPatternChar(char ch)
    {
        switch( ch )
        {
            case '_':
            case 'U':
            case 'A':
            case 'L':
            case '.':
            case '#':
            case '*':
            case 'N':
                return true;
            default:
                return false;
        }
    }

    protected static boolean isPunctuation(char c)
    {
        return ",.:;?!@#%&".contains( String.valueOf( c ) ); //$NON-NLS-1$
    }

    protected static boolean isSign(char c)
    {
        return SIGNS.contains( String.valueOf( c ) );
    }

    protected void handleSign(int pos, char v)
    {
        if(isSign( v )) {
            inputValue.setCharAt( pos, v );
        } else {
            throw new IllegalArgumentException( INVALID_SIGN );
        }
    }
}
