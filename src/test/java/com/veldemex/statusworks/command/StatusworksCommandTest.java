/*
 * Starts one game with CommandTestMod, types /statusworks commands and tick lines through
 * Game.run, and checks the console text that comes back. Every test shares the same players Dev
 * and Alex and one zombie. Each test that needs a clean start therefore first clears the state it
 * is about to create. The expected numbers are traced from the demo definitions, with each timer
 * dropping by one per tick.
 */
package com.veldemex.statusworks.command;

import static com.veldemex.statusworks.Game.count;
import static com.veldemex.statusworks.Game.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Launcher;

/** Every /statusworks subcommand typed on the launcher's console, each change confirmed by the next inspect or tick. */
public class StatusworksCommandTest {

    /**
     * Started once for the whole class and stopped after it, so state left by one test is still
     * there for the next.
     */
    private static Game game;
    /**
     * The zombie's uuid text, given wherever a command takes an entity.
     */
    private static String zombie;

    @BeforeClass
    public static void start() throws IOException {
        game = new Game(CommandTestMod.class);
        zombie = game.zombie();
    }

    @AfterClass
    public static void stop() {
        game.stop();
    }

    /**
     * Sends all lines through one Game.run call, so later lines see what earlier ones changed.
     */
    private static String run(String... lines) {
        return game.run(lines);
    }

    @Test
    public void inspectListsEachKindOfStateOfTheZombie() {
        // Checked first, while nothing has been applied to the zombie.
        has(run("/statusworks inspect " + zombie), "inspect Zombie#", " uuid=" + zombie + " dim=0\n", "  no tracked state");
        // After tick 10 every timer is its start value less 10: chill 100 to 90, dash 30 to 20,
        // and the hunted mark's default 600 to 590.
        String out = run("/statusworks status apply " + zombie + " statusdemo:chill 2 100 Dev",
                "/statusworks pool set " + zombie + " statusdemo:focus 40",
                "/statusworks cooldown apply " + zombie + " statusdemo:dash 30",
                "/statusworks mark apply Alex " + zombie + " statusdemo:hunted",
                "tick 10", "/statusworks inspect " + zombie);
        // The pool was set to 40 and rose to 42.5 in those ten ticks, so fill is 42.5/100 = 0.425;
        // both chill stacks from Dev share one group keyed by Dev's offline uuid.
        has(out, "  health=20/20\n",
                "  status statusdemo:chill total=2/5 remaining=90 mode=gradual refresh=reset ownership=per_source age=10\n",
                "\n    group " + Launcher.offlineId("Dev") + " count=2 remaining=90\n",
                "  pool statusdemo:focus amount=42.5/100 fill=0.425 lifetime=-1 rule=fixed progression=active age=10\n",
                " attribute generic.movementSpeed op=2 current=0.184 value=-0.2\n",
                " attribute generic.armor op=0 current=4 value=2\n",
                "  cooldown statusdemo:dash running=true remaining=20 age=10\n",
                "  marked-by statusdemo:hunted source=Alex active=true remaining=590");
    }

    @Test
    public void statusActionsChangeTheSecondPlayerAndAStatusCountsDownAndEnds() {
        // Cleared first so stacks left by another test do not change the totals below.
        run("/statusworks status clear Alex statusdemo:chill");
        // One stack lasting 20 ticks shows remaining=10 after ten ticks.
        String out = run("/statusworks status apply Alex statusdemo:chill 1 20", "tick 10", "/statusworks inspect Alex");
        has(out, "status apply statusdemo:chill on Alex: added=1 rejected=0 total=1", "total=1/5 remaining=10");
        // Ten more ticks use up the duration, so inspect no longer lists the status.
        assertFalse(run("tick 10", "/statusworks inspect Alex").contains("status statusdemo:chill"));

        // Dev's two stacks come first; set with source none adds two sourceless stacks, taking the
        // total from 2 to 4, and removing one of Dev's brings it to 3.
        out = run("/statusworks status apply Alex statusdemo:chill 2 40 Dev",
                "/statusworks status set Alex statusdemo:chill 2 none",
                "/statusworks status remove Alex statusdemo:chill 1 Dev",
                "/statusworks inspect Alex");
        // The groups stay apart: Dev's keeps its 40-tick timer with one stack left, while the
        // sourceless pair gets the definition's default duration of 200.
        has(out, "total=2\n", "status set statusdemo:chill on Alex: 2 -> 4", "status remove statusdemo:chill on Alex: 4 -> 3",
                "    group " + Launcher.offlineId("Dev") + " count=1 remaining=40", "    group no-source count=2 remaining=200");
        has(run("/statusworks status clear Alex statusdemo:chill", "/statusworks inspect Alex"),
                "status clear statusdemo:chill on Alex: 3 -> 0");
    }

    @Test
    public void poolActionsShowInTheNextInspect() {
        // Clearing first makes the first apply start from 0.
        run("/statusworks pool clear Dev statusdemo:focus");
        // Amount goes 0, 10, 6, then 50; capacity becomes 60 and lifetime 40 plus 10 = 50, and the
        // pause comes before the 20 ticks.
        String out = run("/statusworks pool apply Dev statusdemo:focus 10",
                "/statusworks pool subtract Dev statusdemo:focus 4",
                "/statusworks pool set Dev statusdemo:focus 50",
                "/statusworks pool capacity Dev statusdemo:focus 60",
                "/statusworks pool lifetime Dev statusdemo:focus 40",
                "/statusworks pool extend Dev statusdemo:focus 10",
                "/statusworks pool pause Dev statusdemo:focus", "tick 20", "/statusworks inspect Dev");
        // While paused the lifetime still fell from 50 to 30 but the amount did not grow, so fill
        // is 50/60 = 0.8333.
        has(out, "pool apply statusdemo:focus on Dev: before=0.0 after=10.0 delta=10.0",
                "pool subtract statusdemo:focus on Dev: before=10.0 after=6.0 delta=-4.0",
                "pool set statusdemo:focus on Dev: before=6.0 after=50.0",
                "  pool statusdemo:focus amount=50/60 fill=0.8333 lifetime=30 rule=fixed progression=paused age=20");
        // Once resumed the pool gains 5 in 20 ticks, reaching 55/60 = 0.9167, while the lifetime
        // drops another 20 to 10.
        has(run("/statusworks pool resume Dev statusdemo:focus", "tick 20", "/statusworks inspect Dev"),
                "amount=55/60 fill=0.9167 lifetime=10 rule=fixed progression=active");
        out = run("/statusworks pool clear Dev statusdemo:focus", "/statusworks inspect Dev");
        has(out, "pool clear statusdemo:focus on Dev: before=55.0 after=0.0");
        // A cleared pool is no longer listed by inspect at all.
        assertFalse(out.contains("pool statusdemo:focus amount="));
    }

    @Test
    public void markFromTheLocalPlayerToTheZombieIsListedAndCleared() {
        // Removes every hunted mark Dev holds so the counts below start at zero.
        run("/statusworks mark clearsource Dev statusdemo:hunted");
        // The zombie mark gets 40 ticks and the Alex mark the definition's default, so Dev has two
        // targets.
        String out = run("/statusworks mark apply Dev " + zombie + " statusdemo:hunted 40",
                "/statusworks mark apply Dev Alex statusdemo:hunted",
                "/statusworks mark targets Dev statusdemo:hunted",
                "/statusworks mark sources " + zombie + " statusdemo:hunted");
        has(out, "mark apply statusdemo:hunted Dev->Zombie: created", "mark targets statusdemo:hunted of Dev: count=2 loaded=2",
                "  target " + zombie + " entity=Zombie#", " dim=0 active=true remaining=40 inactive=0",
                "  target " + Launcher.offlineId("Alex") + " entity=Alex#",
                "  source " + Launcher.offlineId("Dev") + " entity=Dev#");
        // Alex's mark is removed directly and 40 ticks use up the zombie's mark, so Dev ends with
        // no targets.
        out = run("/statusworks mark clear Dev Alex statusdemo:hunted", "tick 40",
                "/statusworks mark targets Dev statusdemo:hunted");
        has(out, "mark clear statusdemo:hunted Dev->Alex: removed=true", "of Dev: count=0 loaded=0");
        // cleartarget ends the marks placed on Alex and clearsource those placed by Dev; each ends
        // the single mark applied just before it.
        out = run("/statusworks mark apply Dev Alex statusdemo:hunted", "/statusworks mark cleartarget Alex statusdemo:hunted",
                "/statusworks mark apply Dev Alex statusdemo:hunted", "/statusworks mark clearsource Dev statusdemo:hunted",
                "/statusworks mark sources Alex statusdemo:hunted");
        has(out, "mark cleartarget statusdemo:hunted on Alex: ended=1", "mark clearsource statusdemo:hunted on Dev: ended=1",
                "mark sources statusdemo:hunted of Alex: count=0");
    }

    @Test
    public void cooldownActionsShowInTheNextInspectAndItRunsOut() {
        // Clearing first lets the default apply start from before=0.
        run("/statusworks cooldown clear Alex statusdemo:dash");
        // Apply starts the default 100 ticks; ready does nothing while that runs but starts a
        // 30-tick run once cleared; set 80 plus extend 20 gives 100, reduce 50 gives 50, and ten
        // ticks leave 40.
        String out = run("/statusworks cooldown apply Alex statusdemo:dash",
                "/statusworks cooldown ready Alex statusdemo:dash 30",
                "/statusworks cooldown clear Alex statusdemo:dash",
                "/statusworks cooldown ready Alex statusdemo:dash 30",
                "/statusworks cooldown set Alex statusdemo:dash 80",
                "/statusworks cooldown extend Alex statusdemo:dash 20",
                "/statusworks cooldown reduce Alex statusdemo:dash 50", "tick 10", "/statusworks inspect Alex");
        has(out, "cooldown apply statusdemo:dash on Alex: before=0 after=100",
                "cooldown ready statusdemo:dash on Alex: started=false remaining=100",
                "cooldown ready statusdemo:dash on Alex: started=true remaining=30",
                "before=80 after=100", "before=100 after=50", "  cooldown statusdemo:dash running=true remaining=40 age=10");
        // Forty more ticks bring 40 to 0, after which inspect no longer shows it running.
        assertFalse(run("tick 40", "/statusworks inspect Alex").contains("cooldown statusdemo:dash running"));
    }

    @Test
    public void definitionsListsTheValidOnesThenTheInvalidWithReasonAndOrigin() {
        // Valid definitions of each kind come first with their settings; cmdtest:bad appears only
        // under invalid, with its reason key, message and registering mod id.
        String out = run("/statusworks definitions");
        has(out, "definitions: 2 statuses valid, 1 invalid; 1 pools valid, 0 invalid; 1 marks valid, 0 invalid; "
                        + "1 cooldowns valid, 0 invalid\n",
                "\n  status statusdemo:chill origin=statusdemo limit=5 duration=200 mode=gradual refresh=reset"
                        + " ownership=per_source harmful\n",
                "\n  status cmdtest:faulty origin=cmdtest limit=1",
                "\n  pool statusdemo:focus origin=statusdemo capacity=100 start=empty rule=fixed fill 5 death=clear\n",
                "\n  mark statusdemo:hunted origin=statusdemo limit=3 overflow=replace_oldest refresh=reset duration=600"
                        + " distance=32 contributions=0/1 harmful=target\n",
                "\n  cooldown statusdemo:dash origin=statusdemo duration=100 death=keep\n",
                "\n  invalid cmdtest:bad [bad-limit] limit 0 is below 1 (source cmdtest)\n");
    }

    @Test
    public void debugLogsFilteredChangesAtMostTheConfiguredLinesASecond() {
        // The filter is definition statusdemo:dash and entity dev, so only Dev's dash cooldown is
        // logged: Alex's change fails the entity filter, the pool change fails the definition
        // filter, and the last apply comes after debug off.
        String out = run("/statusworks debug on statusdemo:dash dev",
                "/statusworks cooldown apply Dev statusdemo:dash 5",
                "/statusworks cooldown apply Alex statusdemo:dash 5",
                "/statusworks pool apply Dev statusdemo:focus 1",
                "/statusworks debug off",
                "/statusworks cooldown apply Dev statusdemo:dash 7");
        has(out, "diagnostic log on definition=statusdemo:dash entity=dev",
                "[statusworks-diag] change entity=Dev#", " kind=cooldown def=statusdemo:dash ", " new=5 cause=command");
        // The lower-case entity=dev still matched the player Dev, and exactly one line was logged.
        assertEquals(out, 1, count(out, "[statusworks-diag]"));

        // One debug on line with - for any definition, then 60 cooldown sets on Dev, each a change
        // that passes the filter.
        String[] lines = new String[61];
        lines[0] = "/statusworks debug on - Dev";
        for (int i = 1; i < lines.length; i++) lines[i] = "/statusworks cooldown set Dev statusdemo:dash " + i;
        out = run(lines) + run("/statusworks debug off");
        // Sixty changes exceed the limit of 20 lines a second, which is reported; the bound of 40
        // leaves room for the run to reach a second one-second window.
        assertTrue(out, count(out, "[statusworks-diag] change") <= 40);
        has(out, "lines over the limit of 20 per second");
    }

    @Test
    public void timingCountsTheTicksSinceTheLast() {
        // Captures the window's tick count, the average, and the highest microseconds per tick.
        Pattern form = Pattern.compile("timing over (\\d+) ticks: average (\\d+\\.\\d) us, highest (\\d+\\.\\d) us per tick");
        Matcher before = form.matcher(run("/statusworks timing"));
        Matcher after = form.matcher(run("tick 3", "/statusworks timing"));
        assertTrue(before.find() && after.find());
        // The window grows by the three ticks run between the two reports but stops at 200, so a
        // start of 199 gives 200, not 202.
        assertEquals(Math.min(200, Integer.parseInt(before.group(1)) + 3), Integer.parseInt(after.group(1)));
        // Real ticks take measurable time, and the highest tick can never be below the average.
        assertTrue(after.group(), Double.parseDouble(after.group(2)) > 0
                && Double.parseDouble(after.group(3)) >= Double.parseDouble(after.group(2)));
    }

    @Test
    public void errorsReportNoFailuresThenEachFailingCallbackWithItsCounts() {
        // Read before the faulty status is applied; no other test in this class applies it.
        has(run("/statusworks errors"), "errors: no callback failures");
        // One apply throws once in the applied callback, which the report counts as one failure
        // and one in a row.
        has(run("/statusworks status apply Dev cmdtest:faulty 1", "/statusworks status clear Dev cmdtest:faulty",
                "/statusworks errors"), "errors: 1 callback(s) failed\n",
                "  cmdtest:faulty applied: 1 failure(s), 1 in a row\n");
    }

    @Test
    public void tabCompletionOffersSubcommandsActionsPlayersAndIds() {
        // Completions are requested as the player Dev, through the server's own command manager.
        ServerCommandManager manager = game.launcher.server.getCommandManager();
        EntityPlayerMP dev = game.launcher.server.func_184103_al().getPlayerByUsername("Dev");
        // Subcommands come back sorted, while the cooldown actions below keep the command's own
        // order.
        assertEquals(Arrays.asList("cooldown", "debug", "definitions", "errors", "inspect", "mark", "pool", "status",
                "timing"), manager.getTabCompletions(dev, "/statusworks "));
        assertEquals(Arrays.asList("apply", "ready", "set", "extend", "reduce", "clear"),
                manager.getTabCompletions(dev, "/statusworks cooldown "));
        // The prefix al matches Alex despite the difference in case.
        assertEquals(Arrays.asList("Alex"), manager.getTabCompletions(dev, "/statusworks mark apply Dev al"));
        assertEquals(Arrays.asList("statusdemo:hunted"), manager.getTabCompletions(dev, "/statusworks mark apply Dev Alex "));
        assertEquals(Arrays.asList("statusdemo:hunted"), manager.getTabCompletions(dev, "/statusworks mark targets Dev "));
        // Only valid statuses are offered, so cmdtest:bad is absent.
        assertEquals(Arrays.asList("statusdemo:chill", "cmdtest:faulty"),
                manager.getTabCompletions(dev, "/statusworks status set Alex "));
        assertEquals(Arrays.asList("statusdemo:focus"), manager.getTabCompletions(dev, "/statusworks pool set Dev s"));
        assertEquals(Arrays.asList("statusdemo:dash"), manager.getTabCompletions(dev, "/statusworks cooldown set Dev "));
        assertEquals(Arrays.asList("on", "off"), manager.getTabCompletions(dev, "/statusworks debug "));
    }

    @Test
    public void badNumbersGiveTheHostsNumberError() {
        // Stacks must be at least 1, pool lifetime a whole number, cooldown extension at least 1
        // and mark ticks at least 0; each error shows the host's translation key with the bad
        // value and the bound.
        has(run("/statusworks status apply Alex statusdemo:chill 0"), "commands.generic.num.tooSmall [0, 1]");
        has(run("/statusworks pool lifetime Alex statusdemo:focus 1.5"), "commands.generic.num.invalid [1.5]");
        has(run("/statusworks cooldown extend Alex statusdemo:dash 0"), "commands.generic.num.tooSmall [0, 1]");
        has(run("/statusworks mark apply Dev Alex statusdemo:hunted -5"), "commands.generic.num.tooSmall [-5, 0]");
    }

    @Test
    public void unknownEntitiesGiveTheHostsEntityError() {
        // The optional source Ghost names no entity the host can find.
        has(run("/statusworks status apply Alex statusdemo:chill 1 20 Ghost"), "commands.generic.entity.notFound [Ghost]");
    }

    @Test
    public void unknownIdsGiveTheServicesFailedOrRejectedText() {
        // Unknown ids reach the services, whose text is printed: status apply also shows total=0,
        // and mark apply reports rejected rather than failed.
        has(run("/statusworks status apply Alex demo:none 1"),
                "status apply demo:none on Alex: failed: no status is registered with id demo:none total=0");
        has(run("/statusworks pool apply Alex demo:none 5"), "failed: no pool is registered with id demo:none");
        has(run("/statusworks cooldown apply Alex demo:none 5"), "failed: no cooldown is registered with id demo:none");
        has(run("/statusworks mark apply Dev Alex demo:none"),
                "mark apply demo:none Dev->Alex: rejected (no mark is registered with id demo:none)");
    }

    @Test
    public void missingOrExtraArgumentsGiveTheUsage() {
        // Too few or too many arguments print the usage line of the subcommand, or of the action
        // when that action has its own.
        has(run("/statusworks inspect"), "/statusworks inspect <entity>");
        has(run("/statusworks status apply Alex"), "/statusworks status <apply <entity> <id> <stacks>");
        has(run("/statusworks pool pause Alex statusdemo:focus 5"), "/statusworks pool <apply|subtract|set|capacity");
        has(run("/statusworks mark apply Dev Alex"), "/statusworks mark apply <source> <target> <id> [ticks]");
        has(run("/statusworks cooldown set Alex statusdemo:dash"), "/statusworks cooldown <apply|ready>");
        has(run("/statusworks cooldown clear Alex statusdemo:dash 5"), "/statusworks cooldown <apply|ready>");
        has(run("/statusworks debug maybe"), "/statusworks debug <on|off> [definition|-] [entity|-]");
    }
}
