// Stand-in for net.minecraft.world.WorldProvider: says which dimension a world is.
package net.minecraft.world;

public class WorldProvider {
    private int dimension;

    public WorldProvider(int dimension) {
        this.dimension = dimension;
    }

    public int getDimension() { return dimension; }

}
