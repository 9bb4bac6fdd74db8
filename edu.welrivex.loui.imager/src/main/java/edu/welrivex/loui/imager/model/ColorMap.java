/*
 * Loads the color tables in the classpath resource colorTables.xml into the shared static rgbList,
 * once, when the class is first used. Each table becomes one 256-entry RGB array, in document
 * order, and callers pick a table by its list index.
 */
package edu.welrivex.loui.imager.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.eclipse.swt.graphics.RGB;

public class ColorMap {
	/**
	 * Public and mutable, and filled only by the static block, so index 0 exists only if the
	 * resource held a table.
	 */
	public static List<RGB[]> rgbList;
	
	
	static {
		RGB[] rgb;
		String key;
		String[] redValues;
		String[] greenValues;
		String[] blueValues;
		
		int numColorMaps;
		
		rgbList = new ArrayList<RGB[]>();
		XMLConfiguration config = new XMLConfiguration();
		try {
			InputStream is = ColorMap.class.getClassLoader().getResourceAsStream("colorTables.xml");
			config.load(is);
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		// getProperty gives a Collection when several tables carry a name, and its size is the
		// table count; any other result counts as one table.
		Object prop = config.getProperty("color-table.name");
		if (prop instanceof Collection) {
			numColorMaps = ((Collection)prop).size();
		} else {
			numColorMaps = 1;
		}
		
		for (int j = 0; j < numColorMaps; j++) {
			key = "color-table(" + j + ")";
			rgb = new RGB[256];
			
			// Each channel must hold at least 256 whitespace-separated integers in 0..255; values
			// past the 256th are ignored.
			redValues = config.getString(key + ".red").split("\\s+");
			greenValues = config.getString(key + ".green").split("\\s+");
			blueValues = config.getString(key + ".blue").split("\\s+");
			
			for (int i = 0; i < 256; i++) {
				rgb[i] = new RGB(Integer.parseInt(redValues[i]), Integer.parseInt(greenValues[i]), Integer.parseInt(blueValues[i]));
			}
			
			rgbList.add(rgb);
		}
	}
}
