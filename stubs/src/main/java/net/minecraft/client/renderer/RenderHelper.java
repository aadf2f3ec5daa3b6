// Stand-in for net.minecraft.client.renderer.RenderHelper: item lighting switches, which do nothing here.
package net.minecraft.client.renderer;

public class RenderHelper {
    /**
     * Does nothing; Minecraft's toggles OpenGL lighting.
     */
    public static void func_74518_a() {
    }

    public static void func_74520_c() {
    }
}
