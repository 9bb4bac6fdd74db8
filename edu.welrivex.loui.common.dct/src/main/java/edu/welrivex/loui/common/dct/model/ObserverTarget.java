package edu.welrivex.loui.common.dct.model;

import edu.welrivex.lig.common.dct.model.DiffTrack;
import edu.welrivex.lig.common.dct.model.ProperMotion;
import edu.welrivex.lig.common.model.BaseModel;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Target model serialized with Simple XML. Every field is written as an element.
 */
@Root
public class ObserverTarget extends BaseModel {
	
	@Element
	private int id;
	@Element
	private String name;
	@Element
	private HMS rightAscension;
	@Element
	private DMS declination;
	@Element
	private ProperMotion properMotion;
	@Element
	private float magnitude;

	// Rotator
	@Element
	private Double rotatorPA;
	@Element
	private String rotatorFrame;
	
	// DiffTrack
	@Element
	private DiffTrack diffTrack;
	
	// Dither Tolerance
	@Element
	private double ditherTolerance;
	
	/** Initializes a new instance of ObserverTarget with an invalid ID and blank values. */
	public ObserverTarget() 
	{
		// Start with an invalid ID
		id = -1;
		name = "";
		rightAscension = new HMS();
		declination = new DMS();
		properMotion = new ProperMotion();
		// Magnitude starts at -1, like the id.
		magnitude = -1f;
		diffTrack = new DiffTrack();
		ditherTolerance = 0.0d;
		
		// Initialize the rotator PA and rotator frame
		rotatorPA = 0.0d;
		// Only this constructor sets the rotator defaults, PA 0.0 and frame "Target".
		rotatorFrame = "Target";
	}

	/**
	 * Leaves rotatorPA and rotatorFrame null and ditherTolerance at 0.0.
	 */
	public ObserverTarget(int id, String name, HMS rightAscension, DMS declination, ProperMotion properMotion, float mag, DiffTrack dTrack) 
	{
		this.id = id;
		this.name = name;
		this.rightAscension = rightAscension;
		this.declination = declination;
		this.properMotion = properMotion;
		magnitude = mag;
		diffTrack = dTrack;
	}	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ProperMotion getProperMotion() {
		return properMotion;
	}

	public void setProperMotion(ProperMotion properMotion) {
		this.properMotion = properMotion;
	}

	public float getMagnitude() {
		return magnitude;
	}

	public void setMagnitude(float magnitude) {
		this.magnitude = magnitude;
	}

	public DiffTrack getDiffTrack() {
		return diffTrack;
	}

	public void setDiffTrack(DiffTrack diffTrack) {
		this.diffTrack = diffTrack;
	}

	public double getDitherTolerance() {
		return ditherTolerance;
	}

	public void setDitherTolerance(double ditherTolerance) {
		this.ditherTolerance = ditherTolerance;
	}
	
	/** 
	 * Gets the rotator PA. 
	 * @return The rotator PA. 
	 */
	public Double getRotatorPA() 
	{
		// May return null when the full constructor was used. Unboxing it then throws
		// NullPointerException.
		return rotatorPA;
	}

	/** 
	 * Sets the incoming rotator PA. 
	 * @param rotatorPA Incoming rotator PA. 
	 */
	public void setRotatorPA(Double rotatorPA) 
	{
		this.rotatorPA = rotatorPA;
	}
	
	/** 
	 * Gets the frame associated with the rotator. 
	 * @return The frame associated with the rotator parameter. 
	 */
	public String getRotatorFrame() 
	{
		return rotatorFrame;
	}

	/** 
	 * Sets the rotator parameter's frame.
	 * @param rotatorFrame The frame associated with the rotator parameter. 
	 */
	public void setRotatorFrame(String rotatorFrame) 
	{
		this.rotatorFrame = rotatorFrame;
	}
	
	/** Gets a formatted string including this object's name and coordinates. */
	public String getNameAndCoordinates()
	{
		// Produces text such as "name=M31,RA=<ra>,DEC=<dec>", using the toString of HMS and DMS. A
		// null name appears as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("name=").append(name);
		sb.append(",RA=").append(rightAscension);
		sb.append(",DEC=").append(declination);
	
		return sb.toString();
	}
}
