package edu.welrivex.lig.common.dct.model;

/**
 * The probe a guide or wavefront-sensor target is assigned to.
 */
public enum ProbeState {

	/** The guider probe. */
	GDR,

	/** The wavefront sensor probe. */
	WFS
}
