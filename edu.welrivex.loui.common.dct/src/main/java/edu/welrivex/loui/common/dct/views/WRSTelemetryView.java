/*
 * An Eclipse view that shows weather telemetry as label/value rows in a scrolling grid and redraws
 * them whenever a WRS data packet message arrives. createPartControl registers the message
 * listener, builds the field-name-to-label map from WRSTelemetry's declared fields, and draws one
 * row per map entry from an empty telemetry object. The inner listener parses each message's XML
 * into a WRSDataPacket, replaces the shared weather object, disposes the old rows and redraws them
 * from the same map. dispose unregisters the listener with the same topic and class name used to
 * register it.
 */
package edu.welrivex.loui.common.dct.views;

import WRSDataDefinitions.WRSPubData.WRSDataPacket;

import edu.welrivex.lig.common.dct.model.WRSTelemetry;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.common.utils.DisplayUtilities;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class WRSTelemetryView extends ViewPart
{
	private static final Logger logger = Logger.getLogger(WRSTelemetryView.class);
	public static final String ID        = "edu.welrivex.loui.common.views.WRSTelemetry";

	private Composite       cMain;
	private ScrolledComposite sc;
	private Composite       cWeather;
	private WRSTelemetry weather;

	private Map<String, String> fieldLabelMap;
	
	public WRSTelemetryView()
	{
		// The tooltip is two lines, joined by ApplicationConstants.CR.
		final StringBuilder sb = new StringBuilder();
		sb.append("Most Recent Available Weather Information.").append(ApplicationConstants.CR);
		sb.append("NOTE: data provided by WRS");
		this.setTitleToolTip(sb.toString());
	}
	
	@Override
	public void createPartControl(final Composite parent)
	{
		if (logger.isTraceEnabled()) logger.trace("createPartControl(Composite) - start");

		// The listener is registered before any widgets exist. It reads cWeather, sc and
		// fieldLabelMap, which are assigned just below.
		Messenger.addDistributedMessageListener("WRS.WRSPubDataSV.WRSDataPacket", new MsgListenerWeather(), this.getClass().getName(), false);
		
		weather = new WRSTelemetry();
		// The map's iteration order fixes the order of the rows, both here and in every redraw.
		fieldLabelMap = getFieldLabels(weather);
		
		cMain = new Composite(parent, SWT.NONE);
		cMain.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		cMain.setLayout(new GridLayout(1, false));

		sc = new ScrolledComposite(cMain, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		sc.setLayout(new GridLayout());
		
		cWeather = new Composite(sc, SWT.NONE);
		sc.setContent(cWeather);
		cWeather.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		// Four equal-width columns with no vertical gap between rows.
		GridLayout singleTextLayout = new GridLayout(4, true);
		singleTextLayout.verticalSpacing = 0;
		cWeather.setLayout(singleTextLayout);
		
		final Iterator<Map.Entry<String,String>> it = fieldLabelMap.entrySet().iterator();
		while(it.hasNext())
		{
			final Map.Entry<String,String> entry = it.next();
			try {
				// Fields are read reflectively by name, so each map key must match a declared
				// field name of WRSTelemetry exactly. Otherwise NoSuchFieldException is logged and
				// that row is skipped.
				final Field field = weather.getClass().getDeclaredField(entry.getKey());
				field.setAccessible(true);
				// A null field value is shown as "---" instead of its toString.
				if (field.get(weather) == null) {
					DisplayUtilities.displayRow(cWeather, entry.getValue(), "---");
				} else {
					DisplayUtilities.displayRow(cWeather, entry.getValue(), field.get(weather).toString());
				}
			}
			catch (NoSuchFieldException e) {
				logger.error("createPartControl(Composite)", e);
			}
			catch (IllegalAccessException e) {
				logger.error("createPartControl(Composite)", e);
			}
			catch (Exception e) {
				logger.error("createPartControl(Composite)", e);
			}
		}
		
		// The minimum size is the grid's preferred size, so scrollbars appear once the viewport is
		// smaller than the rows.
		sc.setMinSize(cWeather.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		if (logger.isTraceEnabled()) logger.trace("createPartControl(Composite) - end");
	}

	public class MsgListenerWeather extends MessageListenerForRCP
	{
		private final Logger logger = Logger.getLogger(MsgListenerWeather.class);
		
		@Override
		public void run()
		{
			if (logger.isTraceEnabled()) logger.trace("run() - start");

			// Each run consumes one entry from the inherited message queue.
			final Message msg = message.removeFirst();
			try
			{
				final Serializer serializer = new Persister();
				// The message body is read as XML and mapped onto WRSDataPacket by the Simple XML
				// Persister.
				final WRSDataPacket wrs = serializer.read(WRSDataPacket.class, this.getMessageString(msg));
				
				WRSTelemetryView.this.weather = new WRSTelemetry(wrs);
				
				final Control[] children = cWeather.getChildren();
				// The old rows are disposed first; otherwise the new rows would be added after
				// them in the same grid.
				for (Control c : children) { c.dispose(); }
				
				final Iterator<Map.Entry<String,String>> it = fieldLabelMap.entrySet().iterator();
				while(it.hasNext())
				{
					final Map.Entry<String,String> entry = it.next();
					try {
						final Field field = weather.getClass().getDeclaredField(entry.getKey());
						field.setAccessible(true);
						if (field.get(weather) == null) {
							DisplayUtilities.displayRow(cWeather, entry.getValue(), "---");
						} else {
							DisplayUtilities.displayRow(cWeather, entry.getValue(), field.get(weather).toString());
						}
					}
					catch (NoSuchFieldException e) {
						logger.error("run()", e);
					}
					catch (IllegalAccessException e) {
						logger.error("run()", e);
					}
					catch (Exception e) {
						logger.error("run()", e);
					}
				}
				
				// After the rows are rebuilt, the scroll minimum is recomputed from the new
				// content before layout, so the scroll range fits the redrawn grid.
				cWeather.update();
				sc.setMinSize(cWeather.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				cWeather.layout(true);
				sc.update();
			}
			catch (Exception e)
			{
				// Any parse or redraw failure is logged, and the view keeps whatever it last
				// showed.
				logger.error("run()", e);
			}

			if (logger.isTraceEnabled()) logger.trace("run() - end");
		}
	}

	@Override
	public void setFocus()
	{
	}

	@Override
	public void dispose()
	{
		// The topic and this.getClass().getName() match the registration in createPartControl, so
		// this removes that same listener.
		Messenger.removeDistributedMessageListener("WRS.WRSPubDataSV.WRSDataPacket", this.getClass().getName(), false);
		super.dispose();
	}
	
	/**
	 * Returns a LinkedHashMap from WRSTelemetry field names to row labels, in declaration order.
	 */
	private Map<String, String> getFieldLabels(final WRSTelemetry weather)
	{
		if (logger.isTraceEnabled()) logger.trace("getFieldLabels(WRSTelemetry weather="+weather+") - start");

		final Map<String,String> map = new LinkedHashMap<>();
		final Field[] fields = weather.getClass().getDeclaredFields();
				
		// Initialize a map of all the field names to null values
		for (Field field : fields)
		{
			// Every declared field starts with a null label, which also fixes its position in the
			// map.
			map.put(field.getName(), null);
		}
				
		// Fill out some values
		map.put("timestamp", "TimeStamp|label-weight=SWT.BOLD|text-weight=SWT.BOLD|label-size=1.2|text-size=1.2|span=3");
		map.put("airTemp", "Air Temperature (\u00b0C)");
		map.put("barPressure", "Barometric Pressure (mbar)");
		map.put("dewPointCurrentValue", "Dew Point");
		map.put("rainTotal", "Total Rain (m)");
		map.put("relativeHumidity", "Relative Humidity");
		map.put("minTemp", "Minimum Temperature (\u00b0C)");
		map.put("maxTemp", "Maximum Temperature (\u00b0C)");
		map.put("meanTemp", "Average Temperature (\u00b0C)");
		map.put("tempRateOfChange", "Temperature Rate Of Change (?)");
		map.put("windDirection", "Wind Direction (\u00b0)");
		map.put("windSpeed", "Wind Speed");
		map.put("windSpeedMax", "Wind Speed Maximum");
		map.put("windSpeedMin", "Wind Speed Minimum");
		map.put("minWindSpeed", "Minimum Wind Speed");
		map.put("maxWindSpeed", "Maximum Wind Speed");
		map.put("meanWindSpeed", "Average Wind Speed");
				
		if (logger.isTraceEnabled()) logger.trace("getFieldLabels(WRSTelemetry) - end - return value="+map);
		return map;
	}
	
}
