// Stand-in for the TCS data definitions' rotator frame values of a target configuration (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.TargetConfiguration;

/**
 * Frame the instrument rotator holds its position angle in: on the sky ({@code Target}) or fixed. {@code toString()}
 * is the constant's name, which is also its wire form and what target-list files hold.
 */
public enum RotatorFrameValues {
	Target, Fixed
}
