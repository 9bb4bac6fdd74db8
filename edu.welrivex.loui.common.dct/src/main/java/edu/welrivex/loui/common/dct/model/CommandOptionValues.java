package edu.welrivex.loui.common.dct.model;

/**
 * Values offered for command options.
 */
public enum CommandOptionValues {
	/**
	 * The constant names are their string values, so renaming one changes name() and toString().
	 */
	Slew, 
	Dither	
}
