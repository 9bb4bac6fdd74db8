// Stand-in for the TCS data definitions' ClearCollOffset command (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Root;

/** TCS command that clears the collimation offsets; it carries no fields: {@code <ClearCollOffset/>}. */
@Root(name = "ClearCollOffset", strict = false)
public class ClearCollOffset {
}
