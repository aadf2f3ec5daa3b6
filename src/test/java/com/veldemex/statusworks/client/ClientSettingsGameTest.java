/*
 * Runs the launcher twice in separate JVMs on one folder. The first start writes
 * statusworks-client.cfg with its defaults, the test edits the file, and the second start must
 * draw the HUD from the edited values.
 */
package com.veldemex.statusworks.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class ClientSettingsGameTest {

    @Test
    public void settingsFileIsWrittenWithDefaultsAndReadAtTheNextStart() throws Exception {
        File dir = Files.createTempDirectory("statusworks").toFile();
        // Starting and then running "stop" is enough for the client config to be written with its
        // defaults.
        Game.process(dir, "stop");
        Path cfg = new File(dir, "config/statusworks-client.cfg").toPath();
        String text = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
        for (String line : new String[] {"S:anchor=top_right", "B:showNames=false", "I:maxEntries=8", "B:separateDebuffs=true",
            "S:hiddenEntries <\n     >"}) {
            assertTrue(line, text.contains(line));
        }
        // The edits set a bottom-left anchor, turn names on, allow one entry per group, merge
        // everything into one group and hide focus by its id.
        text = text.replace("anchor=top_right", "anchor=bottom_left").replace("showNames=false", "showNames=true")
                .replace("maxEntries=8", "maxEntries=1").replace("separateDebuffs=true", "separateDebuffs=false")
                .replace("S:hiddenEntries <\n", "S:hiddenEntries <\n        statusdemo:focus\n");
        Files.write(cfg, text.getBytes(StandardCharsets.UTF_8));

        String out = Game.process(dir, "/statusworks status apply Dev statusdemo:chill 2",
                "/statusworks pool apply Dev statusdemo:focus 10", "/statusworks cooldown apply Dev statusdemo:dash",
                "/effect Dev speed 30", "tick 1", "screen");
        // With focus hidden, Chill, Dash and Speed share one group. With a cap of 1, Chill is
        // drawn and "+2" counts the other two. Rows grow upward from a bottom anchor, so "+2" sits
        // above Chill (208 < 222). Chill's 200 ticks less the 1 tick run round up to 10 seconds.
        assertTrue(out, out.contains("text 24,222 \"Chill  2  10\"") && out.contains("text 24,208 \"+2\""));
        assertFalse(out, out.contains("Focus"));
    }
}
