package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An observation configuration is an action performed by the
 * observer.  It includes setting the exposure type and exposure
 * time as well as configuration of non-hardware items such as
 * analysis boxes, photplot, etc.
 *
 */
@Root(name="observation-configuration")
public class ObservationConfiguration extends BaseModel {
	
	/**
	 * Name of the configuration
	 */
	@Element(required=true)
	private String name;
	
	/**
	 * Analysis box configuration
	 */
	@Element(name="analysis-box", required=false)
	private AnalysisBox aBox;
	
	/**
	 * Camera control settings
	 */
	@ElementList(entry="camera-control", required=true, inline=true)
	private List<CameraControl> camera;

	/**
	 * Default Constructor
	 */
	public ObservationConfiguration() {
		this.name = null;
		this.aBox = null;
		// Starting with an empty list keeps camera non-null for a new, empty configuration.
		this.camera = new ArrayList<CameraControl>();
	}
	
	/**
	 * @param name
	 * @param camera
	 */
	public ObservationConfiguration(String name, List<CameraControl> camera) {
		// This keeps the caller's list itself, not a copy, and leaves aBox null.
		this.name = name;
		this.camera = camera;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the aBox
	 */
	public AnalysisBox getaBox() {
		return aBox;
	}

	/**
	 * @param aBox the aBox to set
	 */
	public void setaBox(AnalysisBox aBox) {
		this.aBox = aBox;
	}

	/**
	 * @return the camera
	 */
	public List<CameraControl> getCamera() {
		// This returns the live list, so changes by callers alter this configuration.
		return camera;
	}

	/**
	 * @param camera the camera to set
	 */
	public void setCamera(List<CameraControl> camera) {
		this.camera = camera;
	}
}
