/*
 * Holds a wheel's name, home filter number and filter list, and writes the list as a LOIS names
 * command. The list is final and returned live, so filters are added through getFilters, and
 * generateLoisCommand works on a sorted copy.
 */
package edu.welrivex.lig.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A filter wheel and its filters, as configured in the instrument configuration.
 */
public class FilterWheel {

	private String name;
	private int homeValue = 1;
	private final List<Filter> filters = new ArrayList<Filter>();

	public FilterWheel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the 1-based filter number of the home position
	 */
	public int getHomeValue() {
		return homeValue;
	}

	public void setHomeValue(int homeValue) {
		this.homeValue = homeValue;
	}

	/**
	 * @return the live list of filters, in configuration order
	 */
	public List<Filter> getFilters() {
		return filters;
	}

	/**
	 * Builds the LOIS command that names the positions of this wheel, e.g.
	 * {@code filter wheel=1 -names {OPEN} {V} {R}}: the FITS header values (else display names) in
	 * position order.
	 * 
	 * @param wheelNumber the 1-based wheel number
	 * @return the command text, starting with "filter "
	 */
	public String generateLoisCommand(int wheelNumber) {
		// Sorting a copy keeps the live list in configuration order. Collections.sort is stable,
		// so filters with equal positions keep their order.
		List<Filter> sorted = new ArrayList<Filter>(filters);
		Collections.sort(sorted, new Comparator<Filter>() {
			public int compare(Filter a, Filter b) {
				return Integer.compare(a.getPosition(), b.getPosition());
			}
		});
		StringBuilder sb = new StringBuilder("filter wheel=").append(wheelNumber).append(" -names");
		for (Filter f : sorted) {
			String value = f.getFitsHeaderValue();
			// A blank FITS value falls back to the display name. Position 1 with FITS value "OPEN"
			// and position 2 "R" with a blank one give "filter wheel=1 -names {OPEN} {R}". An
			// empty list gives "filter wheel=1 -names".
			if (value == null || value.trim().length() == 0) {
				value = f.getDisplayName();
			}
			sb.append(" {").append(value).append("}");
		}
		return sb.toString();
	}
}
