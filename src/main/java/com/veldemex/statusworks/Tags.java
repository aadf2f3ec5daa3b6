package com.veldemex.statusworks;

/** Constants shared across the mod. */
public class Tags {

    /** The mod identifier. */
    public static final String MOD_ID = "statusworks";

    public static final String MOD_NAME = "Statusworks";
    public static final String VERSION = "1.5.0";

    private Tags() {}
}
