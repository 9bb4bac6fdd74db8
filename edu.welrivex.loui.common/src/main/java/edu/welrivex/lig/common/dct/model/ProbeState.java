package edu.welrivex.lig.common.dct.model;

/**
 * The probe a GuideWfsTarget is assigned to (the project uses only the guider's).
 */
public enum ProbeState {

	/** The guider probe. */
	GDR
}
