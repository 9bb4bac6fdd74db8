/*
 * Enumerates six scale types, LINEAR through ASINH, as plain constants with no fields or methods.
 */
package edu.welrivex.loui.imager.model;

public enum ScaleType {
	LINEAR, LOG, SQUARE_ROOT, SQUARE, HIST_EQ, ASINH
}
