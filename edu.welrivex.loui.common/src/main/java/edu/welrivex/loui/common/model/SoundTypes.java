/*
 * Names four sound kinds as enum constants: readout, exposure, series and blocked exposure.
 */
package edu.welrivex.loui.common.model;

public enum SoundTypes {
    Readout,
    Exposure,
    Series,
    BlockedExposure;
}
