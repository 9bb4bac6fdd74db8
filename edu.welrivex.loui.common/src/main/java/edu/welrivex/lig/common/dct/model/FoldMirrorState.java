package edu.welrivex.lig.common.dct.model;

/**
 * State of a fold mirror as JOE reports it in {@code foldMirrorsState=<s1>,<s2>,...}; the names
 * are the wire text.
 */
public enum FoldMirrorState {

	/** Retracted to its home position. */
	HOME,

	/** Extended into the beam. */
	EXTENDED,

	/** Anything else. */
	UNKNOWN
}
