/*
 * Turns the bytes of one image pixel into its unsigned value. The class has no state and cannot be
 * instantiated.
 */
package edu.welrivex.loui.imager.utils;

/**
 * Conversions of the raw bytes of the LOIS image stream.
 */
public class DataUtilities {

	private DataUtilities() {
	}

	/**
	 * Unsigned 16-bit pixel value from the bytes of one pixel, big-endian (most significant byte
	 * first, FITS/network order). Example: {0x01, 0x02} gives 258, {0xFF, 0xFF} gives 65535. The
	 * byte order of the image stream is decided here only.
	 * 
	 * @param b the pixel's bytes; only the first two are read, a single byte is taken as the value
	 * @return the pixel value 0..65535
	 */
	public static char toChar(byte[] b) {
		if (b.length == 1) {
			return (char) (b[0] & 0xFF);
		}
		// Masking with 0xFF stops sign extension: the byte 0xFF is -1 in Java, and without the
		// mask it would set every high bit of the int.
		return (char) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}
}
