// Stand-in for jsky's science.MathUtilities: only the magnitude-to-flux conversion.
package jsky.science;

/** Photometric conversions. */
public final class MathUtilities {

	/** Reference star: magnitude 0.5 gives this flux (erg s-1 cm-2, as the plots label it). */
	private static final double REFERENCE_MAGNITUDE = 0.5;
	private static final double REFERENCE_FLUX = 5.5e10;

	private MathUtilities() {
	}

	/**
	 * Pogson's relation against the reference star: each 5 magnitudes fainter is 100 times less
	 * flux.
	 *
	 * @param magnitude the magnitude
	 * @return 5.5e10 * 10^((0.5 - magnitude) / 2.5)
	 */
	public static double convertMagnitudeToFlux(double magnitude) {
		return REFERENCE_FLUX * Math.pow(10.0, (REFERENCE_MAGNITUDE - magnitude) / 2.5);
	}
}
