/*
 * Writes a config with strictMode=true into a fresh game folder, then starts a game with
 * BrokenDefinitionMod. The start is expected to throw an IllegalStateException whose message gives
 * the error count, the id, the tag, the reason and the source mod id.
 */
package com.veldemex.statusworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class StrictModeTest {

    @Test
    public void strictModeStopsLoadingOnAnInvalidDefinition() throws Exception {
        File dir = Files.createTempDirectory("statusworks").toFile();
        new File(dir, "config").mkdirs();
        // Forge config syntax: the B: prefix marks a boolean inside the general category.
        Files.write(new File(dir, "config/statusworks.cfg").toPath(),
                "general {\n    B:strictMode=true\n}\n".getBytes(StandardCharsets.UTF_8));
        // Game's constructor redirects System.out before starting, and a failed start leaves no
        // Game to stop. The console is therefore saved here and restored in finally.
        PrintStream console = System.out;
        try {
            new Game(dir, BrokenDefinitionMod.class);
            // Reached only if construction returns normally.
            fail("loading went on");
        } catch (IllegalStateException e) {
            assertEquals("Statusworks strict mode: 1 invalid definition error(s); brokendemo:broken [bad-limit]"
                    + " limit 0 is below 1 (source brokendemo)", e.getMessage());
        } finally {
            System.setOut(console);
        }
    }
}
