/*
 * Loads the camera configuration from an XML file with the Simple XML Persister, and turns a
 * whitespace-separated line of key=value flags into an ordered map of booleans. Both methods
 * report problems in a dialog and return null instead of throwing, so callers must check for null.
 */
package edu.welrivex.loui.common.utils;

import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.jms.utils.JmsUtilities;
import edu.welrivex.loui.common.model.CameraConfiguration;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HelperUtilities {

	/**
	 * Any read failure, including a file that exists but is malformed, is reported as a missing
	 * file, and the method then returns null.
	 */
	public static CameraConfiguration getCameraConfiguration() {
		CameraConfiguration cameraConfig = null;
		Serializer serializer = new Persister();
		File source = new File(JmsUtilities.getConfigurationFilename("cameraConfigurationFile"));
		try {
	        cameraConfig = serializer.read(CameraConfiguration.class, source);
        }catch(Exception e) {
            StringBuilder sb = new StringBuilder();
    		sb.append("Camera Configuration File is missing.").append(ApplicationConstants.CR);
    		sb.append("Looking for: ").append(source.getAbsolutePath());
    		DisplayUtilities.displayErrorMessageDialog(PlatformUI.getWorkbench().getDisplay(), "File Not Found", sb.toString());
        } 
		return cameraConfig;
	}
	
	/**
	 * Example: "a=true b=False" gives {a=true, b=false, commandOption=false}, in input order; a
	 * repeated key keeps its first position but takes the later value.
	 */
	public static Map<String,Boolean> parseMetaDataForInputFile(String metaDataLine) {
		
		String delimeter = "[\\s]+";
		// A line that starts with whitespace yields an empty first token, which has no "=" and is
		// rejected as a bad entry.
		String params[] = metaDataLine.split(delimeter);
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>(); 
		
		for(int i=0; i<params.length; i++) {  
			String[] pair = params[i].split("=");
			String name = pair[0];
			// an entry without "=" has no value and is reported as bad
			String rawValue = pair.length > 1 ? pair[1] : "";
			Boolean value = Boolean.valueOf(rawValue);
			// Boolean.valueOf is true only for "true" in any case, so a false result whose text is
			// not "false" means some other word, such as "yes" or "1"; entries already parsed are
			// discarded.
			if(value == false && !"false".equalsIgnoreCase(rawValue)) {
				StringBuilder sb = new StringBuilder();
				sb.append("There is a bad meta data entry in the first line.").append(ApplicationConstants.CR);
				sb.append("Entry Causing the Problem:").append(ApplicationConstants.CR);
				sb.append(params[i]).append(ApplicationConstants.CR).append(ApplicationConstants.CR);;
				sb.append("Entries should be in the form of key=value where value is either \"true\" or \"false\".").append(ApplicationConstants.CR);
				sb.append("No extra characters such as \",\" or \"-\" are allowed.").append(ApplicationConstants.CR);
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Input Error", sb.toString());
				return null;
			} else {
				if(name.equals("epoch")) {
					// epoch is always forced to false
					value = false;
				}
				map.put(name, value);
			}
		}
		// push in the default
		if(map.get("commandOption") == null) {
			map.put("commandOption", false);
		}
		
		return map;
	}

}
