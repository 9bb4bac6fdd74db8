// Stand-in for the weather data definitions' WRSDataPacket, the weather station telemetry (the WRS library is not served by any registry).
package WRSDataDefinitions.WRSPubData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Weather telemetry, published on {@code WRS.WRSPubDataSV.WRSDataPacket} as Simple XML: root {@code <WRSDataPacket>},
 * one child element per field, named as the field ({@code <airTemp>}, ...). Every element is optional and elements not
 * listed here are ignored. The fields are those WRSTelemetry copies by name; units are the weather station's.
 */
@Root(name = "WRSDataPacket", strict = false)
public class WRSDataPacket {

	/** Time of the packet as text (no Joda DateTime: the packet is read with a plain Persister). */
	@Element(required = false)
	private String timestamp;

	@Element(required = false)
	private Double airTemp;

	@Element(required = false)
	private Double barPressure;

	@Element(required = false)
	private Double dewPointCurrentValue;

	@Element(required = false)
	private Double rainTotal;

	@Element(required = false)
	private Double relativeHumidity;

	@Element(required = false)
	private Double minTemp;

	@Element(required = false)
	private Double maxTemp;

	@Element(required = false)
	private Double meanTemp;

	@Element(required = false)
	private Double tempRateOfChange;

	@Element(required = false)
	private Double windDirection;

	@Element(required = false)
	private Double windSpeed;

	@Element(required = false)
	private Double windSpeedMax;

	@Element(required = false)
	private Double windSpeedMin;

	@Element(required = false)
	private Double minWindSpeed;

	@Element(required = false)
	private Double maxWindSpeed;

	@Element(required = false)
	private Double meanWindSpeed;
}
