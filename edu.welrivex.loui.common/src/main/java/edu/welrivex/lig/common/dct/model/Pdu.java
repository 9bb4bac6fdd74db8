/*
 * Holds one power unit's configuration and derives from it the address and outlet labels used to
 * talk to it. The outlet names start as the defaults "Outlet 1" to "Outlet 8" and are rebuilt as a
 * whole by setOutletNames, so the array always has at least eight filled entries.
 */
package edu.welrivex.lig.common.dct.model;

/**
 * A network power distribution unit with eight outlets, as configured under
 * {@code joe.pdus.pdu(i)}. Commands to it go on {@code joePdu} as {@code <fullAddress>^^<command>};
 * JOE starts each of its {@code joePduResult} messages with the full address.
 */
public class Pdu {

	/** Number of outlets of a unit. */
	public static final int NUMBER_OF_OUTLETS = 8;

	private String name;
	private String unitName;
	private String host;
	private int port;
	/**
	 * Set to the default names at construction, so getOutletNames never returns null even if
	 * setOutletNames is never called.
	 */
	private String[] outletNames = defaultOutletNames();

	public Pdu() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the unit's login name
	 */
	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return {@code host:port}
	 */
	public String getFullAddress() {
		// Built on every call, so a host or port that is unset gives "null:0".
		return host + ":" + port;
	}

	/**
	 * @return the names of the outlets 1 to 8 (index 0 to 7); at least 8 entries
	 */
	public String[] getOutletNames() {
		// The array itself is returned, so changes made by a caller are seen here.
		return outletNames;
	}

	/**
	 * @param names outlet names in outlet order; missing or blank entries keep "Outlet k"
	 */
	public void setOutletNames(String[] names) {
		// A null argument resets the names to the eight defaults.
		String[] result = defaultOutletNames();
		if (names != null) {
			// The length is at least eight but not capped, so extra names are kept. Ten names give
			// ten entries.
			result = new String[Math.max(NUMBER_OF_OUTLETS, names.length)];
			for (int k = 0; k < result.length; k++) {
				// For example, {"Cam", " ", null} gives "Cam" and "Outlet 2" to "Outlet 8". The
				// blank and the null entries fall back to the default label, and given names are
				// stored trimmed.
				boolean given = k < names.length && names[k] != null && names[k].trim().length() > 0;
				result[k] = given ? names[k].trim() : "Outlet " + (k + 1);
			}
		}
		outletNames = result;
	}

	private static String[] defaultOutletNames() {
		String[] names = new String[NUMBER_OF_OUTLETS];
		for (int k = 0; k < names.length; k++) {
			names[k] = "Outlet " + (k + 1);
		}
		return names;
	}

	@Override
	public String toString() {
		return "Pdu[" + name + " " + getFullAddress() + "]";
	}
}
