package edu.welrivex.lig.common.dct.model;

/**
 * Commands of JOE's wavefront accumulator, sent on {@code WFSAccumulatorCommandJOE} as
 * {@code <COMMAND>|<values>}. {@link #toString()} is the bare name.
 */
public enum WfsAccumulatorCommand {

	/** Send accumulated data: 47 Zernike coefficients and the RMS, in metres, ", "-separated. */
	SAD,

	/** Clear JOE's accumulator. */
	CJA,

	/** Clear all: 47 zero coefficients and a zero RMS. */
	CAZ,

	/** Get the accumulated data; JOE replies on {@code WFSAccumulatedDataJOE}. */
	GAD
}
