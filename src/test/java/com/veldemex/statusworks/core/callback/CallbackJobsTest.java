/*
 * Drives timed:faulty, whose onApplied throws only for Alex, through repeated apply-and-clear
 * cycles. It then reads the failure counters printed by /statusworks errors. A successful callback
 * on another entity resets the in-a-row count, and eleven more failures on Alex carry the streak
 * past ten.
 */
package com.veldemex.statusworks.core.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;
import com.veldemex.statusworks.api.StatusService;
import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.core.TimedTestMod;

import net.minecraft.entity.Entity;

import org.junit.Test;

/** A mod callback that throws is isolated, counted, and disabled after ten failures in a row. */
public class CallbackJobsTest {

    @Test
    public void aThrowingCallbackIsCountedAndDisabledAfterTenFailuresInARow() throws Exception {
        Game game = new Game(TimedTestMod.class);
        try {
            StatusService statuses = StatusworksApi.statuses();
            Entity alex = game.launcher.server.findEntity("Alex");
            Entity zombie = game.launcher.server.findEntity(game.zombie());
            applyAndClear(statuses, alex, 9);
            // One success on the zombie resets the streak, so the report shows 9 failures but 0 in
            // a row.
            applyAndClear(statuses, zombie, 1);
            assertTrue(game.run("/statusworks errors").contains("timed:faulty applied: 9 failure(s), 0 in a row\n"));
            TimedTestMod.take();
            applyAndClear(statuses, alex, 11);
            // 11 cycles log 22 lines because onQuantityChanged logs on both the apply and the
            // clear. That keeps happening after the applied callback is disabled.
            assertEquals(22, TimedTestMod.take().split("\n").length);
            String errors = game.run("/statusworks errors");
            assertTrue(errors, errors.contains("callback timed:faulty applied failed 10 times in a row and is disabled"));
            // 9 + 10 = 19 failures: the callback is disabled at the tenth failure of the streak,
            // so the eleventh cycle adds no failure.
            assertTrue(errors, errors.contains("timed:faulty applied: 19 failure(s), 10 in a row, disabled\n"));
        } finally {
            game.stop();
        }
    }

    /** Applies and clears the status n times; each apply succeeds whatever its callback does. */
    private static void applyAndClear(StatusService statuses, Entity entity, int n) {
        for (int i = 0; i < n; i++) {
            // The apply must add one stack even when the callback throws, since the failure is
            // kept inside the callback job.
            assertEquals(1, statuses.apply(entity, "timed:faulty", 1).added());
            statuses.clear(entity, "timed:faulty");
        }
    }
}
