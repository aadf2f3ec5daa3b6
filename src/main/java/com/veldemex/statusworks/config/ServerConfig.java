/*
 * Holds the server options as public static fields, which Forge's Config annotation binds to the
 * statusworks configuration file, so other code reads them directly.
 */
package com.veldemex.statusworks.config;

import net.minecraftforge.common.config.Config;

/**
 * The server configuration.
 */
@Config(modid = "statusworks", name = "statusworks")
public final class ServerConfig {

    @Config.Comment({
        "Stop the game at startup when any definition is invalid, instead of disabling it.",
        "For pack development. Default: false."
    })
    @Config.RequiresMcRestart
    public static boolean strictMode = false;

    @Config.Comment({
        "Write one line to the server log for every change of tracked state.",
        "Can also be switched in game with /statusworks debug on|off. Default: false."
    })
    public static boolean diagnosticLog = false;

    /**
     * The range annotation sets a lower bound of one line per second, so a rate of zero is outside
     * the allowed range.
     */
    @Config.Comment("Most diagnostic log lines per second; extra lines are counted in a summary line. Default: 20.")
    @Config.RangeInt(min = 1)
    public static int diagnosticLogLinesPerSecond = 20;

    /**
     * All fields are static, so the class is never instantiated.
     */
    private ServerConfig() {
    }
}
