/*
 * Starts the test launcher inside this JVM with StatusworksMod, ExampleMod and any extra mods, and
 * captures System.out so each console command's output comes back as a string. The constructor
 * redirects output before starting and stores the start output in started. Every later run or stop
 * drains the buffer, so each returned string holds only what was printed since the previous drain.
 * stop must be called to give the real console back, and Shared does this after each test class.
 * For restarts against the same folder, process launches a separate JVM instead.
 */
package com.veldemex.statusworks;

import static org.junit.Assert.assertTrue;

import com.example.statusdemo.ExampleMod;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.entity.Entity;

import org.junit.AfterClass;

import standin.Launcher;

/**
 * Test helper: the launcher in process on a game folder with Statusworks, the example mod and any test mods, and what
 * each console line printed. The host keeps its state in statics, so a test class starts one game in process; a
 * restart runs the launcher in a new JVM through {@link #process}.
 */
public final class Game {

    /**
     * Captured when the class loads, before any Game redirects System.out, so that stop can
     * restore the real console.
     */
    private static final PrintStream CONSOLE = System.out;
    /**
     * Each Game owns its own buffer; take decodes it and then empties it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final File dir;
    public final Launcher launcher;
    /** What the start printed: the load lines and the players' and zombie's names and UUIDs. */
    public final String started;

    public Game(Class<?>... testMods) throws IOException {
        this(Files.createTempDirectory("statusworks").toFile(), testMods);
    }

    public Game(File dir, Class<?>... testMods) {
        this.dir = dir;
        // Redirected before Launcher.start so that the load lines land in started. Autoflush
        // pushes each println into the buffer at once.
        System.setOut(new PrintStream(printed, true));
        launcher = Launcher.start(dir, mods(testMods).toArray(new Class<?>[0]));
        started = take();
    }

    private static List<Class<?>> mods(Class<?>... testMods) {
        List<Class<?>> mods = new ArrayList<>(Arrays.asList(StatusworksMod.class, ExampleMod.class));
        mods.addAll(Arrays.asList(testMods));
        return mods;
    }

    /** Runs the console lines and returns what they printed. */
    public String run(String... lines) {
        for (String line : lines) launcher.run(line);
        // The output of all the lines comes back as one string, with nothing marking where one
        // command's output ends.
        return take();
    }

    /** The zombie's UUID, as the start printed it. */
    public String zombie() {
        // (?s) lets . span newlines, and the greedy leading .* makes the match use the last
        // "Zombie " in the output; the captured group is the non-space text after it. If started
        // holds no such text, replaceAll leaves it unchanged and the whole start output is
        // returned.
        return started.replaceAll("(?s).*Zombie (\\S+).*", "$1");
    }

    public String stop() {
        launcher.stop();
        String out = take();
        // Restores the console saved at class load. A Game whose constructor throws never gets
        // here, which is why StrictModeTest restores System.out itself.
        System.setOut(CONSOLE);
        return out;
    }

    private String take() {
        String out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        // Resetting after each read means the next take starts from empty.
        printed.reset();
        return out;
    }

    /** Asserts that the output holds each part. */
    public static void has(String out, String... parts) {
        for (String part : parts) assertTrue("'" + part + "' in:\n" + out, out.contains(part));
    }

    /** How many times the part occurs in the output. */
    public static int count(String out, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the count. For example, "ab,ab" split on "ab" gives "", "," and "": 3 pieces, so 2
        // occurrences. Pattern.quote makes any regex characters in the part literal.
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Base of a test class whose tests share one game: {@link #start} starts it with the test mods and finds the local
     * player, the second player and the zombie; it stops after the class.
     */
    public abstract static class Shared {
        protected static Game game;
        protected static Entity dev;
        protected static Entity alex;
        protected static Entity zombie;

        /**
         * Finds the two players by name and the zombie by the UUID that the start printed, using
         * zombie().
         */
        protected static void start(Class<?>... testMods) throws IOException {
            game = new Game(testMods);
            dev = game.launcher.server.findEntity("Dev");
            alex = game.launcher.server.findEntity("Alex");
            zombie = game.launcher.server.findEntity(game.zombie());
        }

        @AfterClass
        public static void stop() {
            // Game.stop also restores System.out for the next test class.
            game.stop();
        }
    }

    /** Runs the launcher in a new JVM on the folder, fed the lines, and returns all it printed. */
    public static String process(File dir, String... lines) throws IOException, InterruptedException {
        // Uses the same java binary and classpath as this JVM, then passes the launcher's main
        // class, the folder and the mod class names as arguments.
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Launcher.class.getName(), dir.getPath()));
        // mods() is called without test mods, so the new JVM only ever loads StatusworksMod and
        // ExampleMod.
        for (Class<?> mod : mods()) command.add(mod.getName());
        // Merges stderr into stdout so that one reader collects everything and the child cannot
        // stall on an unread error pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing the writer ends the child's input after the last line.
        try (Writer in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) in.write(line + "\n");
        }
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            // Reads until the child closes its output. Reading before waitFor keeps a full output
            // pipe from blocking the child.
            for (String line = r.readLine(); line != null; line = r.readLine()) out.append(line).append('\n');
        }
        p.waitFor();
        return out.toString();
    }
}
