package edu.welrivex.loui.common.utils;

/**
 * Utility class for common number related activities 
 *
 */
public class NumberUtilities {

	/**
	 * Parses an {@link Integer} from a plain string
	 * @param s The {@link String} representation of the {@link Integer}
	 * @return The {@link Integer}, null if there's a parse error
	 */
	public static Integer parseInteger(String s) {
		// s must not be null; trim would throw NullPointerException, which is not caught.
		Integer result = null;
		
		try {
			// Trimming lets " 42 " parse; unparseable text returns null.
			result = Integer.valueOf(s.trim());
		} catch(NumberFormatException e) {
			
		}
		
		return result;
	}
	
	/**
	 * Parses an {@link Float} from a plain string
	 * @param s The {@link String} representation of the {@link Float}
	 * @return The {@link Float}, null if there's a parse error
	 */
	public static Float parseFloat(String s) {
		Float result = null;
		
		try {
			// Float.valueOf also accepts forms such as "1e3", "2f" and "NaN".
			result = Float.valueOf(s.trim());
		} catch(NumberFormatException e) {
			
		}
		
		return result;
	}
	
	/**
	 * Returns false at the first unparseable field; an empty array returns true. Blank fields pass
	 * only when validEmptyString is true, since Float.valueOf("") throws.
	 */
	public static  boolean validateFloatTextFields(String []fields,
	        boolean validEmptyString) {

		for (String field : fields) {
			// Need to check for empty strings
			
			String txt = field.trim();
			
			if (validEmptyString) {
				if (txt.length() > 0) {
					try {
						Float.valueOf(txt);
					} catch(NumberFormatException e) {
						return false;
					}
				}
			} else {
				try {
					Float.valueOf(txt);
				} catch(NumberFormatException e) {
					return false;
				}
			}
		}
		return true;
	}
}
