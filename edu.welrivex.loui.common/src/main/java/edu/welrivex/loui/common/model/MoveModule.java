/*
 * Holds sky pointing state: right ascension and declination as jsky HMS and DMS values, their
 * offsets, a focus value and an epoch. All of these are optional XML elements under an info_struct
 * root. Three boolean flags for tracking, dome following and sidereal tracking are kept only in
 * memory. Apart from the default constructor, the class has only plain accessors.
 */
package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "info_struct")
public class MoveModule extends BaseModel {
    
    /**
     * Primitive fields keep their zero defaults when an optional element is absent, so a stored
     * 0.0 cannot be told apart from a missing offset.
     */
    @Element(required = false)
    private double offsetRightAscension;
    @Element(required = false)
    private double offsetDeclination;
    @Element(required = false)
    private int focus;
    
    /**
     * Object-typed fields stay null when absent, unlike the primitive fields above them.
     */
    @Element(required = false)
    private HMS rightAscension;
    @Element(required = false)
    private DMS declination;
    @Element(required = false)
    private double epoch;  // Most of the time we are dealing with MEAN EPOCH of 2000
                           // or the Current Epoch
    
    //  These are not maintained by LOIS but by LOUI
    private boolean tracking;           // Is TRACKING on/off
    private boolean domeFollowing;      // Is dome following the telescope
    private boolean siderealTracking;   // Is side real tracking on?
    
    /**
     * Leaves every field at its Java default: zeros, nulls and false.
     */
    public MoveModule() {
    }
     
    public double getOffsetRightAscension() {
        return offsetRightAscension;
    }

    public void setOffsetRightAscension(double offsetRightAscension) {
        this.offsetRightAscension = offsetRightAscension;
    }

    public double getOffsetDeclination() {
        return offsetDeclination;
    }

    public void setOffsetDeclination(double offsetDeclination) {
        this.offsetDeclination = offsetDeclination;
    }

    public int getFocus() {
        return focus;
    }


    public void setFocus(int focus) {
        this.focus = focus;
    }


    public HMS getRightAscension() {
        return rightAscension;
    }


    public void setRightAscension(HMS rightAscension) {
        this.rightAscension = rightAscension;
    }


    public DMS getDeclination() {
        return declination;
    }


    public void setDeclination(DMS declination) {
        this.declination = declination;
    }


    public double getEpoch() {
        return epoch;
    }


    public void setEpoch(double epoch) {
        this.epoch = epoch;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isDomeFollowing() {
        return domeFollowing;
    }

    public void setDomeFollowing(boolean domeFollowing) {
        this.domeFollowing = domeFollowing;
    }

    public boolean isSiderealTracking() {
        return siderealTracking;
    }

    public void setSiderealTracking(boolean siderealTracking) {
        this.siderealTracking = siderealTracking;
    }

}
