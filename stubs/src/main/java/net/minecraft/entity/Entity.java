// Stand-in for net.minecraft.entity.Entity: id, UUID, name, position, world, ticking, NBT save/load and attached capabilities; no riding is ever started, so an entity has no passengers and is its own lowest mount.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.command.ICommandSender;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public class Entity implements ICommandSender, ICapabilityProvider {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** isDead. */
    public boolean field_70128_L;
    /** width, height. */
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;
    /** posX, posY (feet), posZ. */
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    /** world; null until placed. */
    public World field_70170_p;
    /** ticksExisted. */
    public int field_70173_aa;
    /** dimension. */
    public int field_71093_bK;
    /** forceSpawn. */
    public boolean field_98038_p;

    private int entityId = NEXT_ID.getAndIncrement();
    protected UUID entityUniqueID = UUID.randomUUID();
    private final Map<ResourceLocation, ICapabilityProvider> capabilities;

    public Entity(World world) {
        this.field_70170_p = world;
        if (world != null) this.field_71093_bK = world.field_73011_w.getDimension();
        // No EntityEvent.EntityConstructing is posted here, though Forge's Entity posts it before
        // gathering capabilities.
        entityInit();
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<Entity>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        this.capabilities = new LinkedHashMap<ResourceLocation, ICapabilityProvider>(event.getCapabilities());
    }

    /** Runs in the constructor before capabilities are gathered; subclasses set up their data here. */
    protected void entityInit() {
    }

    /** getUniqueID. */
    public UUID func_110124_au() { return entityUniqueID; }

    public void setUniqueId(UUID id) { this.entityUniqueID = id; }

    /** getEntityId. */
    public int func_145782_y() { return entityId; }

    public void setEntityId(int id) { this.entityId = id; }

    /** getName: the kind's name. */
    @Override
    public String func_70005_c_() {
        String kind = getClass().getSimpleName();
        return kind.startsWith("Entity") && kind.length() > 6 ? kind.substring(6) : kind;
    }

    /** getDistanceSq to another entity. */
    public double func_70068_e(Entity other) {
        double dx = field_70165_t - other.field_70165_t;
        double dy = field_70163_u - other.field_70163_u;
        double dz = field_70161_v - other.field_70161_v;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isEntityAlive. */
    public boolean func_70089_S() { return !field_70128_L; }

    public void setDead() { field_70128_L = true; }

    public void setPosition(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
    }

    /** Moves this entity into a world (host: used on dimension change). */
    public void setWorld(World world) {
        field_70170_p = world;
        // Also updates the dimension, while Minecraft's setWorld sets only the world.
        field_71093_bK = world.field_73011_w.getDimension();
    }

    /** getRecursivePassengers: passengers at any depth (none). */
    public Collection<Entity> func_184182_bu() { return new ArrayList<Entity>(); }

    /** getLowestRidingEntity: the bottom mount, or this entity. */
    public Entity func_184208_bv() { return this; }

    /** One tick of this entity. */
    public void onUpdate() {
        // Only counts ticks; Minecraft's also handles fire, water, lava, portals and falling out
        // of the world.
        field_70173_aa++;
    }

    @Override
    public boolean hasCapability(Capability<?> capability, @Nullable EnumFacing facing) {
        for (ICapabilityProvider provider : capabilities.values()) {
            if (provider.hasCapability(capability, facing)) return true;
        }
        return false;
    }

    @Override
    @Nullable
    public <T> T getCapability(Capability<T> capability, @Nullable EnumFacing facing) {
        for (ICapabilityProvider provider : capabilities.values()) {
            T value = provider.getCapability(capability, facing);
            if (value != null) return value;
        }
        return null;
    }

    /** Saves kind, UUID, name, position, dimension, ForgeCaps, then the subclass's data. */
    public NBTTagCompound writeToNBT(NBTTagCompound nbt) {
        nbt.func_74778_a("Kind", getClass().getName());
        nbt.func_186854_a("UUID", entityUniqueID);
        nbt.func_74780_a("PosX", field_70165_t);
        nbt.func_74780_a("PosY", field_70163_u);
        nbt.func_74780_a("PosZ", field_70161_v);
        nbt.func_74768_a("Dimension", field_71093_bK);
        nbt.func_74768_a("TicksExisted", field_70173_aa);
        NBTTagCompound caps = new NBTTagCompound();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            if (e.getValue() instanceof INBTSerializable) {
                caps.func_74782_a(e.getKey().toString(), ((INBTSerializable<?>) e.getValue()).serializeNBT());
            }
        }
        nbt.func_74782_a("ForgeCaps", caps);
        writeEntityToNBT(nbt);
        return nbt;
    }

    /** Loads what writeToNBT saved: ForgeCaps before the subclass's data, as the host does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void readFromNBT(NBTTagCompound nbt) {
        if (nbt.func_186855_b("UUID")) entityUniqueID = nbt.func_186857_a("UUID");
        setPosition(nbt.func_74769_h("PosX"), nbt.func_74769_h("PosY"), nbt.func_74769_h("PosZ"));
        field_71093_bK = nbt.func_74762_e("Dimension");
        field_70173_aa = nbt.func_74762_e("TicksExisted");
        NBTTagCompound caps = nbt.getCompoundTag("ForgeCaps");
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            NBTBase tag = caps.func_74781_a(e.getKey().toString());
            if (tag != null && e.getValue() instanceof INBTSerializable) {
                ((INBTSerializable) e.getValue()).deserializeNBT(tag);
            }
        }
        readEntityFromNBT(nbt);
    }

    protected void writeEntityToNBT(NBTTagCompound nbt) {
    }

    protected void readEntityFromNBT(NBTTagCompound nbt) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + func_70005_c_() + "'/" + entityId + ", dim=" + field_71093_bK
                + ", x=" + field_70165_t + ", y=" + field_70163_u + ", z=" + field_70161_v + "]";
    }
}
