/*
 * Feeds hand-built stack traces to DefinitionRegistry.scriptOrigin and checks which frame it
 * reports as the script.
 */
package com.veldemex.statusworks.core.definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ScriptOriginTest {

    private static StackTraceElement frame(String file) {
        return new StackTraceElement("Caller", "call", file, 1);
    }

    @Test
    public void theInnermostZsFrameNamesTheScript() {
        // The first frame whose file ends in .zs wins. The null frame and the null file name are
        // passed over, the backslash becomes a slash, scripts/ is prefixed, and outer.zs is never
        // reached.
        assertEquals("scripts/magic/fire.zs", DefinitionRegistry.scriptOrigin(new StackTraceElement[] {
                frame("ZsStatuses.java"), null, frame(null), frame("magic\\fire.zs"), frame("outer.zs")}));
        // fire.zsx does not end in .zs, so no frame matches and the result is null.
        assertNull(DefinitionRegistry.scriptOrigin(new StackTraceElement[] {frame("Loader.java"), frame("fire.zsx")}));
    }
}
