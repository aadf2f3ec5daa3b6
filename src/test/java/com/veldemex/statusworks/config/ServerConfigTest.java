/*
 * Checks the configuration round trip: a first run in an empty temporary directory writes
 * config/statusworks.cfg with its default values, and a second run reads the file back after every
 * false has been turned to true and the 20 to 1.
 */
package com.veldemex.statusworks.config;

import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class ServerConfigTest {

    @Test
    public void firstStartWritesTheDefaultsAndTheNextStartReadsTheEditedValues() throws Exception {
        File dir = Files.createTempDirectory("statusworks").toFile();
        String first = Game.process(dir, "stop");
        assertTrue(first, first.contains(
                "loading (strictMode=false, diagnosticLog=false, diagnosticLogLinesPerSecond=20)"));
        Path cfg = new File(dir, "config/statusworks.cfg").toPath();
        String written = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
        // Replacing "=false" and "=20" turns on strict mode and the diagnostic log and lowers the
        // line limit to 1. The second run's loading line and its over-the-limit notice can
        // therefore only come from the edited file.
        Files.write(cfg, written.replace("=false", "=true").replace("=20", "=1").getBytes(StandardCharsets.UTF_8));

        String out = Game.process(dir, "/statusworks debug off", "stop");
        assertTrue(out, out.contains("loading (strictMode=true, diagnosticLog=true, diagnosticLogLinesPerSecond=1)"));
        assertTrue(out, out.contains("[statusworks-diag] "));
        assertTrue(out, out.contains("lines over the limit of 1 per second"));
    }
}
