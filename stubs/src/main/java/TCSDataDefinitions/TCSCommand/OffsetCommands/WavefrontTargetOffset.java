// Stand-in for the TCS data definitions' WavefrontTargetOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that offsets the wavefront target; XML root {@code <WavefrontTargetOffset>}. */
@Root(name = "WavefrontTargetOffset", strict = false)
public class WavefrontTargetOffset extends Offset {
}
