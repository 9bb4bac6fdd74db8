/*
 * Holds a map of named on/off options together with a list of input strings, with plain getters
 * and setters for both.
 */
package edu.welrivex.loui.common.dct.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TargetPatternListInput {

	/**
	 * LinkedHashMap keeps the options in insertion order; the constructor or setter replaces it
	 * outright.
	 */
	private Map<String, Boolean> optionsMap = new LinkedHashMap<String, Boolean>();

	private List<String> inputList = new ArrayList<String>();

	public TargetPatternListInput() {

	}

	/**
	 * Stores the caller's map and list references directly, so later changes made through either
	 * side are visible to the other.
	 */
	public TargetPatternListInput(Map<String, Boolean> optionsMap, List<String> inputList) {
		this.optionsMap = optionsMap;
		this.inputList = inputList;
	}

	public Map<String, Boolean> getOptionsMap() {
		return optionsMap;
	}

	public void setOptionsMap(Map<String, Boolean> optionsMap) {
		this.optionsMap = optionsMap;
	}

	public List<String> getInputList() {
		return inputList;
	}

	public void setInputList(List<String> inputList) {
		this.inputList = inputList;
	}

}
