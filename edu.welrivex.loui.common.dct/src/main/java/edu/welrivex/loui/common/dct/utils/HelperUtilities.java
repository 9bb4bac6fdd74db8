package edu.welrivex.loui.common.dct.utils;

import TCSDataDefinitions.TCSCommand.TargetConfiguration.RotatorFrameValues;

import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.loui.common.dct.model.CommandOptionValues;
import edu.welrivex.loui.common.dct.model.InputFileParseOptions;
import edu.welrivex.loui.common.dct.model.ObserverTarget;
import edu.welrivex.loui.common.dct.model.SlewDitherTarget;
import edu.welrivex.loui.common.dct.model.TargetPatternListInput;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * The HelperUtilities class contains various methods to help create Slew and Dither target
 * sequences from a list of space-delimited input string objects.
 */
public class HelperUtilities {
	
	/**
	 * This method creates targets from a list of string objects representing
	 * the target coordinates.
	 * 
	 * @param inputList		TargetPatternListInput object which contains a list of string objects.
	 * @return				A List object that contains SlewDitherTarget objects.
	 */
	public static List<SlewDitherTarget> processPatternList(TargetPatternListInput inputList) {
		List<String> filterNames = Arrays.asList(
				"SL-u","SL-g","SL-r","SL-i","SL-z",
				"OH","CN","BC","RC","Yish","Ha-off","Ha-on","VR",
				"I","R","V","B","U","NH","UC","C3","CO+","C2","GC","H2O+","DARK",
				"OIII","4Hole","OPEN");
		
		int id = 0;
		List<SlewDitherTarget> targets = new ArrayList<>();
		for (String inputLine : inputList.getInputList() ) {
			// id counts only the lines handed in, which exclude the header, blank lines and lines
			// starting with #. The line number shown in messages is this count, not the position
			// in the file.
			id++;
			
			/* Use Escape Java function from the StringEscapeUtils
			 * class to check for unicode characters */
			String escapedInputLine = StringEscapeUtils.escapeJava(inputLine);
			if ( escapedInputLine.contains("\\u")) {
				StringBuilder sb = new StringBuilder();
				sb.append("Input line contains unsupported unicode characters.");
				sb.append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				sb.append("Input Line Causing the Problem (line no. ").append(id).append("):").append(ApplicationConstants.CR);
				sb.append(inputLine).append(ApplicationConstants.CR);
				sb.append(ApplicationConstants.CR);
				sb.append("Escaped Version of the Input Line:").append(ApplicationConstants.CR);
				sb.append(escapedInputLine).append(ApplicationConstants.CR);
				
				// This must run on the UI thread, because getActiveWorkbenchWindow() returns null
				// elsewhere and getShell() would then throw.
				MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										"Input Error", sb.toString() );
				// The first bad line aborts the whole list with null, and no partial list is
				// returned, so callers must check for null.
				return null;
			}
			
			
			/* Make sure input line does not contain any EQUAL signs (=).
			 * We have to perform this check because each line starts with 
			 * a title which can be in double quotes. Quoted titles get
			 * parsed incorrectly by the application if they have an equal 
			 * sign in them. */
			if (inputLine.contains("=")) {
				StringBuilder sb = new StringBuilder();
				sb.append("Input line contains an EQUAL sign which causes parsing issues.");
				sb.append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				sb.append("Input Line Causing the Problem (line no. ").append(id).append("):").append(ApplicationConstants.CR);
				sb.append(inputLine).append(ApplicationConstants.CR);
				sb.append(ApplicationConstants.CR);
				
				MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										"Input Error", sb.toString() );
				return null;
			}
			
			
			SlewDitherTarget tg = null;
			try {
				
				/* Calculate the number of available fields based on the input
				 * file parse options which are obtained from the DAT meta
				 * data information */
				int numOptionalFields = 0;
				// Each true flag stands for exactly one column. With the pattern header
				// exposureTime=true filter=true comment=true and all else false, each line needs
				// exactly 3 fields.
				for (Boolean value : inputList.getOptionsMap().values()) {
					if (value) {
						numOptionalFields++;
					}
				}
				
	        	/* Allow space in between items with double quotes.
	        	 * Split the inputLine by space but not if there is space 
	        	 * in between double quotes. */
				List<String> fields = edu.welrivex.lig.common.utils.HelperUtilities.splitStringBySpaceNotSurroundedByDoubleQuotes(inputLine);
				// The count must match exactly, so extra or missing columns are rejected here
				// rather than shifting later values.
				if (fields.size() != numOptionalFields) {
					StringBuilder sb = new StringBuilder();
					sb.append("Input line does not conform to the expected format.");
					sb.append(ApplicationConstants.CR).append(ApplicationConstants.CR);
					sb.append("Expected Format:").append(ApplicationConstants.CR);
					sb.append("\"Title\" hh:mm:ss.s +/-dd:mm:ss.s exposureTime numExposures filterName PM(RA) PM(Dec) epoch dRA dDEC PA Frame Xi Eta \"Comment\"").append(ApplicationConstants.CR).append(ApplicationConstants.CR);
					sb.append("All items can be optional but not all combinations are valid").append(ApplicationConstants.CR);
					sb.append("please consult the documentation for more information.").append(ApplicationConstants.CR).append(ApplicationConstants.CR);
					sb.append("Expected parameters based on the header meta data:").append(ApplicationConstants.CR);
					for (String key : inputList.getOptionsMap().keySet()) {
						if (inputList.getOptionsMap().get(key)) {
							sb.append("  ").append(key);
						}
					}
					sb.append(ApplicationConstants.CR).append(ApplicationConstants.CR);
					sb.append("Input Line Causing the Problem (line no. ").append(id).append("):").append(ApplicationConstants.CR);
					sb.append(inputLine).append(ApplicationConstants.CR);
					
					MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							 				"Input Error", sb.toString() );
					return null;
				}
				
				
				String title = null;
				HMS ra = null;
				DMS dec = null;
				
				// These defaults apply when a column is switched off: one exposure of 0.0, epoch
				// 2000.0, zero proper motion, offsets and angle, and the Target rotator frame. xi,
				// eta, comment and commandOption stay null.
				Double exposureTime = 0.0;
				Integer numExposures = 1;
				String filterName = null;
				
				Double muRA = 0.0;
				Double muDec = 0.0;
				Double epoch = 2000.0;
				
				Double dRA = 0.0;
				Double dDec = 0.0;
				
				Double rotatorPA = 0.0;
				RotatorFrameValues rFrame = RotatorFrameValues.Target;
				
				Double xi = null;
				Double eta = null;
				
				String comment = null;
				CommandOptionValues commandOption = null;
				
				
				/* Processing based on the entries in the map
				 * After we get the values we increment the index */
				int fieldNum = 0;
				try {
					
					// Columns are read in the fixed order of the checks below, not in the order
					// the keys appear in the header. The header only switches each column on or
					// off, so with title, ra, dec and filter true a line must hold exactly those
					// four fields in that order.
					if (inputList.getOptionsMap().get("title"))
						title = fields.get(fieldNum++);
					
					if (inputList.getOptionsMap().get("ra"))
						ra = new HMS(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("dec"))
						dec = new DMS(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("exposureTime"))
						exposureTime = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("numExposures"))
						numExposures = Integer.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("filter")) {
						filterName = fields.get(fieldNum++);
						// The match is exact and case-sensitive against the list above, so "sl-g"
						// is refused.
						if (!filterNames.contains(filterName)) {
							StringBuilder sb = new StringBuilder();
							sb.append("Filter name may not be valid.").append(ApplicationConstants.CR);
							sb.append("The name has to be an exact match to the display name on the LOUI.").append(ApplicationConstants.CR);
							sb.append("Filter is not part of the latest available configuration.").append(ApplicationConstants.CR).append(ApplicationConstants.CR);
							sb.append("Input Line Causing the Problem (line no. ").append(id).append("):").append(ApplicationConstants.CR);
							sb.append(inputLine).append(ApplicationConstants.CR);
							
							MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									 				"Input Error", sb.toString() );
							return null;
						}
					}
					
					if (inputList.getOptionsMap().get("muRA"))
						muRA = Double.valueOf(fields.get(fieldNum++));
	
					if (inputList.getOptionsMap().get("muDec"))
						muDec = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("epoch"))
						epoch = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("dRA"))
						dRA = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("dDec"))
						dDec = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("rotatorPA"))
						rotatorPA = Double.valueOf(fields.get(fieldNum++));
					
					// valueOf needs the exact enum constant name. Any other text throws
					// IllegalArgumentException, which the outer catch reports.
					if (inputList.getOptionsMap().get("rotatorFrame"))
						rFrame = RotatorFrameValues.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("xi"))
						xi = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("eta"))
						eta = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("comment"))
						comment = fields.get(fieldNum++);
					
					if (inputList.getOptionsMap().get("commandOption"))
						commandOption = CommandOptionValues.valueOf(fields.get(fieldNum++));
					
				}
				catch(NullPointerException npe) {
					npe.printStackTrace();
					StringBuilder sb = new StringBuilder();
					sb.append("An NullPointerException has been thrown while procssing the meta data.");
					sb.append(ApplicationConstants.CR);
					sb.append("The most likely cause is a missing key/value pair or a typo in the key.").append(ApplicationConstants.CR).append(ApplicationConstants.CR);
					sb.append("Make sure the first line of the file is in the following format (without the wrap):").append(ApplicationConstants.CR);
					sb.append("#title=true ra=true dec=true exposureTime=true numExposures=true filter=true muRA=true muDec=true epoch=false dRA=true dDec=true rotatorPA=true rotatorFrame=true xi=true eta=true comment=true commandOption=false").append(ApplicationConstants.CR);
					MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
											"Input Error", sb.toString() );
					return null;
				}
				
				tg = new SlewDitherTarget.Builder()
						.withTitle(title)
						.withRa(ra)
						.withDec(dec)
						
						.withExposureTime(exposureTime)
						.withNumExposures(numExposures)
						.withFilter(filterName)
						
						.withMuRA(muRA)
						.withMuDec(muDec)
						.withEpoch(epoch)
						
						.withDRA(dRA)
						.withDDec(dDec)
						
						.withRotatorPA(rotatorPA)
						.withRotatorFrame(rFrame)
						
						.withXi(xi)
						.withEta(eta)
						
						.withComment(comment)
						.withCommandOption(commandOption)
						.build();
				
				
				tg.setId(id);
				
				
				
			}
			catch(Exception e) {
				e.printStackTrace();
				StringBuilder sb = new StringBuilder();
				sb.append("An Exception has been thrown while procssing the input file:");
				sb.append(ApplicationConstants.CR);
				sb.append(e.toString()).append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				sb.append("Input Line Causing the Problem:").append(ApplicationConstants.CR);
				sb.append(inputLine).append(ApplicationConstants.CR);
				MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										"Input Error", sb.toString() );
				return null;			
			}
			// This is reached only when the line parsed fully, so tg is never null here.
			targets.add(tg);
		}
		return targets;
	}

	/**
	 * Creates a list of observation targets to be scheduled by parsing a text file.
	 * @param inputList An instance of TargetPatternListInput containing a list 
	 * argument correspond to the input text file and a map specifying the fixed 
	 * and variable fields as specified by the meta data.
	 * @return Returns a List of ObserverTarget objects.
	 */
	public static List<ObserverTarget> processTargetList(TargetPatternListInput inputList) {
		
		int id = 0;
		List<ObserverTarget> targets = new ArrayList<>();
		for (String inputLine : inputList.getInputList() ) {
			id++;
			
			/* Use Escape Java function from the StringEscapeUtils
			 * class to check for unicode characters */
			String escapedInputLine = StringEscapeUtils.escapeJava(inputLine);
			if ( escapedInputLine.contains("\\u")) {
				StringBuilder sb = new StringBuilder();
				sb.append("Input line contains unsupported unicode characters.").append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				sb.append("Input Line Causing the Problem (line no. ").append(id).append("):").append(ApplicationConstants.CR);
				sb.append(inputLine).append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				sb.append("Escaped Version of the Input Line:").append(ApplicationConstants.CR);
				sb.append(escapedInputLine).append(ApplicationConstants.CR);
				
				MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										"Input Error", sb.toString() );
				return null;
			}
			
			
			/* Make sure input line does not contain any EQUAL signs (=).
			 * We have to perform this check because each line starts with 
			 * a title which can be in double quotes. Quoted titles get
			 * parsed incorrectly by the application if they have an equal 
			 * sign in them. */
			if (inputLine.contains("=")) {
				StringBuilder sb = new StringBuilder();
				sb.append("Input line contains an EQUAL sign which causes parsing issues.");
				sb.append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				sb.append("Input Line Causing the Problem (line no. ").append(id).append("):").append(ApplicationConstants.CR);
				sb.append(inputLine).append(ApplicationConstants.CR);
				sb.append(ApplicationConstants.CR);
				
				MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										"Input Error", sb.toString() );
				return null;
			}


			ObserverTarget tg = new ObserverTarget();
			try {
				
				/* Calculate the number of entries based on the
				 * options in the map */
				int numOptionalFields = 0;
				for (Boolean value : inputList.getOptionsMap().values()) {
					if (value) {
						numOptionalFields++;
					}
				}
				
				/* Allow space in between items with double quotes.
				 * Split the inputLine by space but not if there is space
				 * in between double quotes. */
				List<String> fields = edu.welrivex.lig.common.utils.HelperUtilities.splitStringBySpaceNotSurroundedByDoubleQuotes(inputLine);
				if (fields.size() != numOptionalFields) {
					StringBuilder sb = new StringBuilder();
					sb.append("Input line does not conform to the expected format.");
					sb.append(ApplicationConstants.CR);
					sb.append("Expected Format:").append(ApplicationConstants.CR);
					sb.append("\"NAME\" hh:mm:ss.s +/-dd:mm:ss.s [PM(RA) PM(Dec) mag diffRA diffDec rotatorPA rotatorFrame]").append(ApplicationConstants.CR);
					sb.append("Some items can be optional but not all combinations are valid").append(ApplicationConstants.CR);
					sb.append("please consult the documentation for more information.").append(ApplicationConstants.CR);
					sb.append("Expected parameters based on the header meta data:").append(ApplicationConstants.CR);
					for (String key : inputList.getOptionsMap().keySet()) {
						if (inputList.getOptionsMap().get(key)) {
							sb.append("  ").append(key);
						}
					}
					sb.append(ApplicationConstants.CR).append(ApplicationConstants.CR);
					sb.append("Input Line Causing the Problem (line no. ").append(id).append("):").append(ApplicationConstants.CR);
					sb.append(inputLine).append(ApplicationConstants.CR);
					
					MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							 				"Input Error", sb.toString() );
					return null;
				}
				
				
				String title = null;
				HMS ra = null;
				DMS dec = null;
				
				Double muRA = 0.0;
				Double muDec = 0.0;
				Double epoch = 2000.0;
				
				// These defaults apply to switched-off columns: magnitude 0, epoch 2000.0, no
				// proper motion or offsets, and the Target frame. Unlike in the pattern reader,
				// the frame stays a string and is not checked against the enum.
				Float magnitude = 0.0f;
				
				Double dRA = 0.0;
				Double dDec = 0.0;
				
				Double rotatorPA = 0.0;
				String rotatorFrame = RotatorFrameValues.Target.toString();
				
				
				/* Processing based on the entries in the map
				 * After we get the values we increment the index */
				int fieldNum = 0;
				try {
					
					// The order here differs from the pattern reader: epoch comes before muRA, and
					// magnitude follows muDec. Since epoch is always false, it never shifts the
					// other columns.
					if (inputList.getOptionsMap().get("title"))
						title = fields.get(fieldNum++);
					
					if (inputList.getOptionsMap().get("ra"))
						ra = new HMS(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("dec"))
						dec = new DMS(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("epoch"))
						epoch = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("muRA"))
						muRA = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("muDec"))
						muDec = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("magnitude"))
						magnitude = Float.valueOf(fields.get(fieldNum++));
					
					
					if (inputList.getOptionsMap().get("dRA"))
						dRA = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("dDec"))
						dDec = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("rotatorPA"))
						rotatorPA = Double.valueOf(fields.get(fieldNum++));
					
					if (inputList.getOptionsMap().get("rotatorFrame"))
						rotatorFrame = fields.get(fieldNum++);
					
				}
				catch(NullPointerException npe) {
					npe.printStackTrace();
					StringBuilder sb = new StringBuilder();
					sb.append("An NullPointerException has been thrown while procssing the meta data.");
					sb.append(ApplicationConstants.CR);
					sb.append("The most likely cause is a missing key/value pair or a typo in the key.").append(ApplicationConstants.CR).append(ApplicationConstants.CR);
					sb.append("Make sure the first line of the file is in the following format (without the wrap):").append(ApplicationConstants.CR);
					sb.append("#title=true ra=true dec=true epoch=false muRA=true muDec=true magnitude=true dRA=true dDec=true rotatorPA=true rotatorFrame=true").append(ApplicationConstants.CR);
					MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
											"Input Error", sb.toString() );
					return null;
				}
				
				
				/* Check necessary fields before storing them in the 
				 * observer target object.
				 * At minimum, we have to make sure the following fields
				 * are valid:
				 * - Title
				 * - Right Ascension
				 * - Declination
				 */
				if (title == null || ra == null || dec == null || title.trim().length() == 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("Input line does not conform to the expected format.");
					sb.append(ApplicationConstants.CR);
					sb.append("Title, Right Ascension, and Declination are required fields and").append(ApplicationConstants.CR);
					sb.append("they cannot be null or blank spaces.").append(ApplicationConstants.CR);
					sb.append("please consult the documentation for more information.").append(ApplicationConstants.CR);
					sb.append(ApplicationConstants.CR);
					sb.append("Input Line Causing the Problem (line no. ").append(id).append("):").append(ApplicationConstants.CR);
					sb.append(inputLine).append(ApplicationConstants.CR);
					
					MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							 				"Input Error", sb.toString() );
					return null;
				}
				
				
				/* At this point it's safe to store all the fields in the 
				 * ObserverTarget object. */
				tg.setId(id);
				tg.setName(title);
				tg.setRightAscension(ra);
				tg.setDeclination(dec);
				
				tg.getProperMotion().setEpoch(epoch);
				tg.getProperMotion().setRa(muRA);
				tg.getProperMotion().setDec(muDec);
				
				tg.setMagnitude(magnitude);
				
				tg.getDiffTrack().setdRA(dRA);
				tg.getDiffTrack().setdDec(dDec);
				
				tg.setRotatorPA(rotatorPA);
				tg.setRotatorFrame(rotatorFrame);
				
			}
			catch(Exception e) {
				e.printStackTrace();
				StringBuilder sb = new StringBuilder();
				sb.append("An Exception has been thrown while procssing the input file:");
				sb.append(ApplicationConstants.CR);
				sb.append(e.toString()).append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				sb.append("Input Line Causing the Problem (line no. ").append(id).append("):").append(ApplicationConstants.CR);
				sb.append(inputLine).append(ApplicationConstants.CR);
				MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										"Input Error", sb.toString() );
				return null;			
			}
			targets.add(tg);
		}
		return targets;
	}
	
	
	/**
	 * Read the given filename as the new list of validated target entries.
	 * Each valid item will have a name and RA/dec. Then additionally there
	 * can be proper motion (mu RA, mu Dec, epoch), and diff offsets (delta RA, 
	 * delta Dec), etc.
	 * 
	 * Note: The LOW format uses 13 entries in each line but the new tolerant format uses
	 * a variable length input. To parse it correctly we have to read the header meta data 
	 * information in the first line and based on that pass on the parse options to the parsing
	 * routines. 
	 * 
	 * @param infile	The path of the input file to read.
	 * @param option	An enumeration specifying the expected format of the input file and the treatement the input file is going to receive.
	 * @return			A TargetPatternListInput object containing the parse optios and the list of string objects.
	 */
	public static TargetPatternListInput readTargetList(String infile, InputFileParseOptions option) {
		Map<String, Boolean> optionsMap = new LinkedHashMap<>();
		List<String> inputLines = new ArrayList<>();
		boolean oldStyleInputExtended = false;
		
		
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(infile));
			String str = in.readLine();
			if (str == null)
				return new TargetPatternListInput(optionsMap, inputLines);

			/* Check the first line for the meta data information */
			if (str.startsWith("#")) {
				// substring(1) drops the leading #. A null map or a failed validation returns
				// null, unlike the other failures below.
				optionsMap = parseMetaDataForInputFile(str.substring(1), option);
				if (optionsMap == null)
					return null; /* Bad Input: Something went wrong while processing the meta data */
				
				/* Make sure all the key/value pairs are valid */
				boolean valid = validateMetaDataForInputFile(optionsMap, option);
				if (!valid)
					return null;
				
				/* Process the list for targets */
				while ((str = in.readLine()) != null) {
					// After the header, blank lines and further # lines are skipped, which is why
					// the documented second # line has no effect.
					if (str.trim().length() > 0 && !str.startsWith("#")) {
						inputLines.add(str);
					}
				}
				
			}
			else {
				// Without a header, only the target list accepts legacy input. A pattern file must
				// start with #.
				if (option == InputFileParseOptions.Target) {
					
					List<String> fields = edu.welrivex.lig.common.utils.HelperUtilities.splitStringBySpaceNotSurroundedByDoubleQuotes(str);
					
					/* Support for LOW version of the Target List input format */
					/* Detect Extended Input Format */
					if (fields.size() == 13) {
						// Only the first line decides between the 11- and 13-field legacy layouts.
						// Every later line is converted under the same header, so a line of the
						// other length fails the field count check in processTargetList.
						oldStyleInputExtended = true;
					}
					
					// The legacy layout is mapped onto this fixed header. A basic line of 11
					// fields (title, three RA parts, three Dec parts, one dropped field, then
					// three more) converts to 6 fields: title, ra, dec, muRA, muDec and magnitude.
					// A 13-field line converts to 8, adding dRA and dDec.
					String metaData = "title=true ra=true dec=true epoch=false muRA=true muDec=true magnitude=true dRA=false dDec=false rotatorPA=false rotatorFrame=false";
					if (oldStyleInputExtended) {
						metaData = "title=true ra=true dec=true epoch=false muRA=true muDec=true magnitude=true dRA=true dDec=true rotatorPA=false rotatorFrame=false";
					}
					
					optionsMap = parseMetaDataForInputFile(metaData, InputFileParseOptions.Target);

					/* Old Style Legacy Support */
					inputLines.add(convertOldStyleTargetList(fields));
					
					/* Continue reading from the input file and process the list for targets */
					while ((str = in.readLine()) != null) {
						if (str.trim().length() > 0 && !str.startsWith("#")) {
							inputLines.add(convertOldStyleTargetList(edu.welrivex.lig.common.utils.HelperUtilities.splitStringBySpaceNotSurroundedByDoubleQuotes(str)));
						}
					}
				}
				
				else {
					// After this message the method still returns an input with an empty map and
					// no lines, not null.
					StringBuilder sb = new StringBuilder();
					sb.append("Input file does not conform to the expected format.").append(ApplicationConstants.CR);
					sb.append("The file should start with two lines of meta data starting with #:").append(ApplicationConstants.CR).append(ApplicationConstants.CR);
					sb.append("#title=true ra=true dec=true epoch=false muRA=true muDec=true magnitude=true dRA=true dDec=true rotatorPA=true rotatorFrame=true").append(ApplicationConstants.CR);
					sb.append("#").append(ApplicationConstants.CR);
					sb.append(ApplicationConstants.CR);
					sb.append("please consult the documentation for more information.").append(ApplicationConstants.CR);
					sb.append("Note: The first meta line should not be wrapped in the input file.").append(ApplicationConstants.CR);
					MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
											"Input Error", sb.toString() );
				}
			}
			
		}
		catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			StringBuilder sb = new StringBuilder();
			sb.append("Input file does not conform to the expected format.").append(ApplicationConstants.CR);
			sb.append("Each line of the old style target list needs at least seven fields.").append(ApplicationConstants.CR);
			sb.append("please consult the documentation for more information.").append(ApplicationConstants.CR);
			MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"Input Error", sb.toString() );
			return null;
		}
		catch (FileNotFoundException e) {
			// A missing or unreadable file only prints a stack trace. The caller still receives
			// whatever was collected, possibly nothing.
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closing in finally releases the file on every path, including the early null returns
			// above.
			try {
				if (in != null)
					in.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new TargetPatternListInput(optionsMap, inputLines);
	}
	
	
	/**
	 * Validate the map of key/value pairs against the expected option file parse options.
	 * 
	 * @param map Contains the key/value pairs passed in by parsing the input file.
	 * @param option An enumeration specifying the expected format of the input file and the treatement the input file is going to receive.
	 * @return True if the input is valid and false if the input is not valid.
	 */
	public static boolean validateMetaDataForInputFile(Map<String, Boolean> map, InputFileParseOptions option) {
		// These lists define the accepted columns for each format. A key added here must also be
		// read in processPatternList or processTargetList, or its column would be counted but
		// never read.
		List<String> patternKeys = new ArrayList<>(Arrays.asList("title","ra","dec","exposureTime","numExposures","filter","muRA","muDec","epoch","dRA","dDec","rotatorPA","rotatorFrame","xi","eta","comment","commandOption"));
        List<String> targetKeys = new ArrayList<>(Arrays.asList("title","ra","dec","epoch","muRA","muDec","magnitude","dRA","dDec","rotatorPA","rotatorFrame"));
		boolean valid = true;
		String problemKey = null;
		
		
		/* Check to make sure if each key is an accepted key */
		if (option == InputFileParseOptions.Target) {
			// In the first pass, every key in the header must be known for this format. An option
			// other than Target or Pattern skips both passes and counts as valid.
			for (String key : map.keySet()) {
				if (!targetKeys.contains(key)) {
					valid = false;
					problemKey = key;
					break;
				}
			}
		}
		else if (option == InputFileParseOptions.Pattern){
			for (String key : map.keySet()) {
				if (!patternKeys.contains(key)) {
					valid = false;
					problemKey = key;
					break;
				}
			}
		}
		
		
		if (!valid) {
			StringBuilder sb = new StringBuilder();
			sb.append("There is a bad meta data entry in the first line.");
			sb.append(ApplicationConstants.CR);
			sb.append("There is probably a typo in one of the keys.");
			sb.append(ApplicationConstants.CR);
			sb.append("Entry Causing the Problem:").append(ApplicationConstants.CR);
			sb.append(problemKey).append(ApplicationConstants.CR).append(ApplicationConstants.CR);
			sb.append("The meta data should be in the following format:").append(ApplicationConstants.CR).append(ApplicationConstants.CR);
			if (option == InputFileParseOptions.Target)
				sb.append("#title=true ra=true dec=true epoch=false muRA=true muDec=true magnitude=true dRA=true dDec=true rotatorPA=true rotatorFrame=true");
			else if (option == InputFileParseOptions.Pattern)
				sb.append("#title=false ra=false dec=false exposureTime=true numExposures=false filter=true muRA=false muDec=false epoch=false dRA=false dDec=false rotatorPA=false rotatorFrame=false xi=false eta=false comment=true commandOption=false");
			else
				sb.append("???");
			sb.append(ApplicationConstants.CR);
			
			MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"Input Error", sb.toString() );
		}
		else {
			
			/* At this point we know that the first line only
			 * contains valid key/value pairs.
			 * Now we just have to make sure we have all the
			 * necessary required entries. */
			if (option == InputFileParseOptions.Target) {
				// In the second pass, every key of the format must be present, with either value.
				// Only the first missing key is reported.
				for (String key : targetKeys) {
					if (!map.containsKey(key)) {
						valid = false;
						problemKey = key;
						break;
					}
				}
			}
			else if (option == InputFileParseOptions.Pattern){
				for (String key : patternKeys) {
					if (!map.containsKey(key)) {
						valid = false;
						problemKey = key;
						break;
					}
				}
			}
			if (!valid) {
				StringBuilder sb = new StringBuilder();
				sb.append("There is a bad meta data entry in the first line.");
				sb.append(ApplicationConstants.CR);
				sb.append("The following key is missing: ").append(problemKey).append(ApplicationConstants.CR);
				sb.append("The meta data should be in the following format:").append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				if (option == InputFileParseOptions.Target)
					sb.append("#title=true ra=true dec=true epoch=false muRA=true muDec=true magnitude=true dRA=true dDec=true rotatorPA=true rotatorFrame=true");
				else if (option == InputFileParseOptions.Pattern)
					sb.append("#title=false ra=false dec=false exposureTime=true numExposures=false filter=true muRA=false muDec=false epoch=false dRA=false dDec=false rotatorPA=false rotatorFrame=false xi=false eta=false comment=true commandOption=false");
				else
					sb.append("???");
				sb.append(ApplicationConstants.CR);
				MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						 				"Input Error", sb.toString() );
			}			
		}
		return valid;
	}

	
	
	/**
	 * Converts the meta data line found within the input file into a map of key-value pairs.
	 * The meta data is specified in the first line of the input file in the following format: 
	 * 
	 * #title=true ra=true dec=true epoch=false muRA=true muDec=true magnitude=true dRA=false dDec=false rotatorPA=false rotatorFrame=false
	 * 
	 * @param metaDataLine The first line of the input file.
	 * @param option An enumeration specifying the expected format of the input file and the treatement the input file is going to receive.
	 * @return Returns a map containing key-value pairs.
	 */
	public static Map<String, Boolean> parseMetaDataForInputFile(String metaDataLine, InputFileParseOptions option) {
		// Entries are separated by runs of whitespace, so several spaces between key=value pairs
		// are accepted.
		String delimeter = "[\\s]+";
		String[] params = metaDataLine.split(delimeter);
 		
		// LinkedHashMap keeps header order, which is the order keys are listed in error messages,
		// but not the order columns are read.
		Map<String, Boolean> map = new LinkedHashMap<>();
		for (int i = 0; i < params.length; i++) {
			String[] pair = params[i].split("=");
			String name = pair[0];
			String valueText = pair.length > 1 ? pair[1] : "";
			Boolean value = Boolean.valueOf(valueText);
			
			// Boolean.valueOf is true only for "true" in any case, so this accepts true or false
			// in any case and rejects anything else, such as "yes" or "false,".
			if (!value && !"false".equalsIgnoreCase(valueText) ) {
				StringBuilder sb = new StringBuilder();
				sb.append("There is a bad meta data entry in the first line.");
				sb.append(ApplicationConstants.CR);
				sb.append("Entry Causing the Problem:").append(ApplicationConstants.CR);
				sb.append(params[i]).append(ApplicationConstants.CR).append(ApplicationConstants.CR);
				sb.append("Entries should be in the form of key=value where value is either \"true\" or \"false\".").append(ApplicationConstants.CR);
				sb.append("No extra characters such as \",\" or \"-\" are allowed.").append(ApplicationConstants.CR);
	
				MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										"Input Error", sb.toString() );
				return null;
			}
			// Epoch is forced to false whatever the header says, though its text must still read
			// true or false. An epoch column is therefore never counted or read, and every target
			// keeps the default epoch of 2000.0.
			if (name.equals("epoch"))
				value = Boolean.FALSE;
			
			map.put(name, value);
		}
		
		/* Availability of the commandOption is versionDependent.
		 * Make sure the item is part of the list. */
		if (option == InputFileParseOptions.Pattern && map.get("commandOption") == null)
			map.put("commandOption", Boolean.FALSE);
		return map;
	}
	
	
	/**
	 * Converts a split old-style target line into the space-delimited format:
	 * quoted title, RA as hh:mm:ss, Dec as dd:mm:ss, then the fields from index 8 on.
	 */
	private static String convertOldStyleTargetList(List<String> fields) {
		StringBuilder sb = new StringBuilder();
		// For example, M31 0 42 44.3 41 16 9 0 0.0 0.0 3.4 becomes "M31" 0:42:44.3 41:16:9 0.0 0.0
		// 3.4. The quotes keep the title as one field when the result is split again.
		sb.append('"').append(fields.get(0)).append('"').append(" ");
		sb.append(fields.get(1)).append(":").append(fields.get(2)).append(":").append(fields.get(3)).append(" ");
		sb.append(fields.get(4)).append(":").append(fields.get(5)).append(":").append(fields.get(6));
		// Index 7 is skipped, and fields from 8 on are copied unchanged, so a 13-field line keeps
		// its two extra columns.
		for (int i = 8; i < fields.size(); i++) {
			sb.append(" ").append(fields.get(i));
		}
		return sb.toString();
	}
	
}
