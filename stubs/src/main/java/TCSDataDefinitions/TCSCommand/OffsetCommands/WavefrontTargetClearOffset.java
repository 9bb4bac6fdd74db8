// Stand-in for the TCS data definitions' WavefrontTargetClearOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that clears the wavefront target's offsets; XML root {@code <WavefrontTargetClearOffset>}. */
@Root(name = "WavefrontTargetClearOffset", strict = false)
public class WavefrontTargetClearOffset extends ClearOffset {
}
