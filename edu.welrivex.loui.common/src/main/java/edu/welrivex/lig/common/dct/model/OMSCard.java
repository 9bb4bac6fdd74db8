/*
 * Plain holder of one OMS card's configuration: its name, an optional display title, its host and
 * port, and its axes in a mutable list. getAddress combines host and port into the text that
 * identifies the card's results.
 */
package edu.welrivex.lig.common.dct.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An OMS motion-control card, as configured under {@code joe.oms-cards.oms-card(i)}. JOE starts
 * each of its {@code joeStageResult} messages with the card's address. Equality is identity:
 * cards serve as hash keys of view widgets.
 */
public class OMSCard {

	private String name;
	private String displayName;
	private String host;
	private int port;
	/**
	 * Created empty and never replaced, so getAxisList never returns null and callers add axes to
	 * this very list.
	 */
	private List<OMSCardAxis> axisList = new ArrayList<OMSCardAxis>();

	public OMSCard() {
	}

	/**
	 * @return the card name, e.g. "OMS1"
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the title shown for the card; the name when none is configured
	 */
	public String getDisplayName() {
		// A display name that is null falls back to the name, but an empty string is kept as it
		// is.
		return (displayName == null) ? name : displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the address JOE puts at the start of the card's results, {@code host:port}
	 */
	public String getAddress() {
		// Built on every call, so a host or port that is unset shows up as "null:0".
		return host + ":" + port;
	}

	/**
	 * @return the live list of the card's axes, in configuration order
	 */
	public List<OMSCardAxis> getAxisList() {
		return axisList;
	}

	@Override
	public String toString() {
		return "OMSCard[" + name + " " + getAddress() + " " + axisList.size() + " axes]";
	}
}
