package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Class representing a camera configuration. Each configuration is a list of
 * configuration items and is designed so it can be easily translated to and
 * from XML.
 */
@Root(name = "camera-configuration")
public class CameraConfiguration extends BaseModel {

	@Element(required = false, name = "number-rows")
	private Integer rows; // Number of rows in the camera

	@Element(required = false, name = "number-columns")
	private Integer cols; // Number of columns in the camera

	@ElementList(required = false, inline = true, empty = true, entry = "amplifier")
	private List<String> amplifierList; // List of camera/amplifier combinations

	/**
	 * Initialised so a new configuration has an empty list rather than null. Inline means each
	 * ObservationConfiguration is written directly under camera-configuration, with no wrapper
	 * element. The getter and setter share this live list.
	 */
	@ElementList(required = true, inline = true)
	private List<ObservationConfiguration> configList = new ArrayList<ObservationConfiguration>();

	public Integer getRows() {
		return rows;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

	public Integer getCols() {
		return cols;
	}

	public void setCols(Integer cols) {
		this.cols = cols;
	}

	public List<String> getAmplifierList() {
		return amplifierList;
	}

	public void setAmplifierList(List<String> amplifierList) {
		this.amplifierList = amplifierList;
	}

	public List<ObservationConfiguration> getConfigList() {
		return configList;
	}

	public void setConfigList(List<ObservationConfiguration> configList) {
		this.configList = configList;
	}

}
