/*
 * Fixed set of three cover states with no fields or behaviour besides their names.
 */
package edu.welrivex.lig.common.dct.model;

/**
 * State of the instrument cover as JOE reports it in {@code instrumentCoverState=<state>}; the
 * names are the wire text.
 */
public enum InstrumentCoverState {

	OPEN,

	CLOSED,

	UNKNOWN
}
