// Stand-in for net.minecraft.client.gui.Gui: rectangle and texture draws, recorded with screen positions and sizes (potion icons and effect frames of the inventory sheet by name).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.potion.Potion;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class Gui {
    /** The effect frame being drawn in pieces (nine-slice): its box and the draw count after its last piece. */
    private static int[] frame;
    private static int frameAt = -1;

    /** Host: a new frame starts, so no frame piece merges into one drawn in the frame before. */
    public static void newFrame() {
        frame = null;
        frameAt = -1;
    }

    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
        Minecraft.record(String.format("rect %d,%d..%d,%d #%08X", Math.round(GlStateManager.screenX(Math.min(left, right))),
                Math.round(GlStateManager.screenY(Math.min(top, bottom))), Math.round(GlStateManager.screenX(Math.max(left, right))),
                Math.round(GlStateManager.screenY(Math.max(top, bottom))), color));
    }

    /**
     * textureWidth and textureHeight are ignored here, whereas vanilla divides u and v by them to
     * pick the texture region.
     */
    public static void func_146110_a(int x, int y, float u, float v, int width, int height, float textureWidth, float textureHeight) {
        texture(x, y, u, v, width, height, width, height);
    }

    /**
     * tileWidth and tileHeight are ignored here as well, whereas vanilla divides the uWidth by
     * vHeight region by them before stretching it to width by height.
     */
    public static void func_152125_a(int x, int y, float u, float v, int uWidth, int vHeight, int width, int height,
            float tileWidth, float tileHeight) {
        texture(x, y, u, v, uWidth, vHeight, width, height);
    }

    private static void texture(int x, int y, float u, float v, int uWidth, int vHeight, int width, int height) {
        Minecraft mc = Minecraft.func_71410_x();
        ResourceLocation bound = mc == null ? null : mc.func_110434_K().getBound();
        int sx = (int) Math.round(GlStateManager.screenX(x));
        int sy = (int) Math.round(GlStateManager.screenY(y));
        int sw = (int) Math.round(width * GlStateManager.scaleX());
        int sh = (int) Math.round(height * GlStateManager.scaleY());
        int iu = Math.round(u);
        int iv = Math.round(v);
        if (GuiContainer.field_147001_a.equals(bound) && iv >= 198 && uWidth == 18 && vHeight == 18) {
            Minecraft.record(String.format("icon %s %d,%d %dx%d", potionWithIcon(iu / 18 + (iv - 198) / 18 * 8), sx, sy, sw, sh));
        } else if (GuiContainer.field_147001_a.equals(bound) && iu >= 141 && iu < 189 && iv >= 166 && iv < 190) {
            String kind = iu >= 165 ? "ambient" : "normal";
            int[] box = {sx, sy, sx + sw, sy + sh};
            if (frame != null && frameAt == Minecraft.recorded() && box[0] <= frame[2] && box[2] >= frame[0]
                    && box[1] <= frame[3] && box[3] >= frame[1]) {
                frame = new int[] {Math.min(frame[0], box[0]), Math.min(frame[1], box[1]), Math.max(frame[2], box[2]),
                    Math.max(frame[3], box[3])};
                Minecraft.replaceLast(frameLine(kind));
            } else {
                frame = box;
                Minecraft.record(frameLine(kind));
                frameAt = Minecraft.recorded();
            }
        } else {
            Minecraft.record(String.format("texture %s %d,%d %dx%d from %d,%d", bound, sx, sy, sw, sh, iu, iv));
        }
    }

    private static String frameLine(String kind) {
        return String.format("frame %s %d,%d %dx%d", kind, frame[0], frame[1], frame[2] - frame[0], frame[3] - frame[1]);
    }

    /** The translation key of the effect whose status icon has this index. */
    private static String potionWithIcon(int index) {
        for (Potion potion : ForgeRegistries.POTIONS) {
            if (potion.func_76400_d() && potion.func_76392_e() == index) {
                return potion.func_76393_a();
            }
        }
        return "#" + index;
    }
}
