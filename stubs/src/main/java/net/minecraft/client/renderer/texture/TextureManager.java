// Stand-in for net.minecraft.client.renderer.texture.TextureManager: remembers the bound texture so textured draws can name it.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private ResourceLocation bound;

    /**
     * Only remembers the location; nothing is loaded or bound.
     */
    public void func_110577_a(ResourceLocation texture) {
        bound = texture;
    }

    /** Host: the texture last bound, or null. */
    public ResourceLocation getBound() {
        return bound;
    }
}
