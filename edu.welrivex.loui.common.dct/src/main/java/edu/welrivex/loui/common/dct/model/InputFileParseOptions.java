package edu.welrivex.loui.common.dct.model;

/**
 * Selects which parser reads an input file: Target or Pattern.
 */
public enum InputFileParseOptions 
{
	/**
	 * Indicate that the input file should be parsed using the "Target" parser.
	 */
	Target, 
	
	/**
	 * Indicates that the input file should be parsed using the "Pattern" parser.
	 */
	Pattern
}
