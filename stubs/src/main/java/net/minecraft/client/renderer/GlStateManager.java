// Stand-in for net.minecraft.client.renderer.GlStateManager: GL state calls do nothing; the 2D matrix (translate, scale, push, pop) is tracked so recorded draws get screen positions.
package net.minecraft.client.renderer;

import java.util.ArrayDeque;
import java.util.Deque;

public class GlStateManager {
    /** Current transform: screen = (tx + x * sx, ty + y * sy). */
    private static double[] m = {0, 0, 1, 1};
    private static final Deque<double[]> STACK = new ArrayDeque<>();

    public enum SourceFactor { ONE, SRC_ALPHA }

    public enum DestFactor { ONE_MINUS_SRC_ALPHA, ZERO }

    /** Host: back to the identity with an empty stack, at the start of each frame. */
    public static void resetMatrix() {
        m = new double[] {0, 0, 1, 1};
        STACK.clear();
    }

    /** Host: the screen point of (x, y) under the current transform. */
    public static double screenX(double x) {
        return m[0] + x * m[2];
    }

    public static double screenY(double y) {
        return m[1] + y * m[3];
    }

    /** Host: the current horizontal scale. */
    public static double scaleX() {
        return m[2];
    }

    public static double scaleY() {
        return m[3];
    }

    public static void func_179094_E() {
        STACK.push(m.clone());
    }

    public static void func_179121_F() {
        if (!STACK.isEmpty()) {
            m = STACK.pop();
        }
    }

    public static void func_179109_b(float x, float y, float z) {
        func_179137_b(x, y, z);
    }

    /**
     * The z offset is ignored by translate and scale here, and only the 2D part is tracked;
     * Minecraft's passes all three axes to OpenGL.
     */
    public static void func_179137_b(double x, double y, double z) {
        m[0] += x * m[2];
        m[1] += y * m[3];
    }

    public static void func_179139_a(double x, double y, double z) {
        m[2] *= x;
        m[3] *= y;
    }

    /**
     * These state calls do nothing here; Minecraft's change OpenGL state.
     */
    public static void func_179084_k() {
    }

    public static void func_179097_i() {
    }

    public static void func_179126_j() {
    }

    public static void func_179131_c(float r, float g, float b, float a) {
    }

    public static void func_179140_f() {
    }

    public static void func_179141_d() {
    }

    public static void func_179147_l() {
    }

    public static void func_187428_a(SourceFactor srcColor, DestFactor dstColor, SourceFactor srcAlpha, DestFactor dstAlpha) {
    }
}
