// Stand-in for net.minecraftforge.fml.relauncher.Side: the client or the server side.
package net.minecraftforge.fml.relauncher;

public enum Side {
    CLIENT, SERVER
}
