// Stand-in for net.minecraft.server.MinecraftServer: worlds 0 and 1, ticking, players (log in/out, death, respawn, travel), saving to the world folder.
package net.minecraft.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTIO;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.management.PlayerList;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogManager.getLogger("MinecraftServer");
    /**
     * Only dimensions 0 and 1 exist here; Minecraft's server also loads the Nether, dimension -1.
     */
    public static final int[] DIMENSIONS = {0, 1};

    private final File worldDir;
    private final Map<Integer, WorldServer> worlds = new TreeMap<Integer, WorldServer>();
    private final PlayerList playerList = new PlayerList();
    private final ServerCommandManager commandManager;
    private MapStorage mapStorage;

    /** Becomes the running server (FMLCommonHandler) at once; call startServer before anything else. */
    public MinecraftServer(File worldDir) {
        this.worldDir = worldDir;
        this.commandManager = new ServerCommandManager(this);
        FMLCommonHandler.instance().setMinecraftServerInstance(this);
    }

    public ServerCommandManager getCommandManager() { return commandManager; }

    /** getPlayerList. */
    public PlayerList func_184103_al() { return playerList; }

    /** getOnlinePlayerNames. */
    public String[] func_71213_z() { return playerList.getOnlinePlayerNames(); }

    /** getWorld by dimension, null when there is none. */
    @Nullable
    public WorldServer func_71218_a(int dimension) { return worlds.get(dimension); }

    public Collection<WorldServer> getWorlds() { return new ArrayList<WorldServer>(worlds.values()); }

    /** Makes worlds 0 and 1 (WorldEvent.Load each), then brings back the entities saved in each. */
    public void startServer() {
        worldDir.mkdirs();
        mapStorage = new MapStorage(worldDir);
        FMLCommonHandler.instance().setMinecraftServerInstance(this);
        for (int dim : DIMENSIONS) {
            WorldServer world = new WorldServer(dim, mapStorage);
            worlds.put(dim, world);
            DimensionManager.setWorld(dim, world);
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world));
        }
        for (WorldServer world : worlds.values()) {
            NBTTagCompound root = NBTIO.read(entitiesFile(world.field_73011_w.getDimension()));
            if (root == null) continue;
            NBTTagList list = root.func_150295_c("Entities", 10);
            for (int i = 0; i < list.func_74745_c(); i++) {
                Entity entity = createEntity(list.func_150305_b(i), world);
                if (entity != null) world.spawnEntity(entity);
            }
        }
    }

    /** One server tick: ServerTickEvent START, per world WorldTickEvent START, entity ticks, WorldTickEvent END; ServerTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer world : getWorlds()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.START, world));
            world.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.END, world));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Logs a player in with their saved data (or fresh at 0,64,0), adds them to their world, posts PlayerLoggedInEvent. */
    public EntityPlayerMP login(String name, UUID id) {
        EntityPlayerMP online = playerList.func_177451_a(id);
        if (online != null) return online;
        NBTTagCompound saved = NBTIO.read(playerFile(id));
        int dim = saved == null ? 0 : saved.func_74762_e("Dimension");
        WorldServer world = worlds.containsKey(dim) ? worlds.get(dim) : worlds.get(0);
        EntityPlayerMP player = new EntityPlayerMP(world, name, id);
        if (saved != null) {
            player.readFromNBT(saved);
            player.setUniqueId(id);
            player.setWorld(world);
        } else {
            // A new player starts at 0.5, 64, 0.5 here, not near the world's spawn point as in
            // Minecraft.
            player.setPosition(0.5D, 64.0D, 0.5D);
        }
        playerList.func_181057_v().add(player);
        world.spawnEntity(player);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Disconnects the player: PlayerLoggedOutEvent, save, removal from the world and the list. False when not online. */
    public boolean logout(String name) {
        EntityPlayerMP player = playerList.getPlayerByUsername(name);
        if (player == null) return false;
        player.setDisconnected();
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayer(player);
        player.field_70170_p.removeEntity(player);
        playerList.func_181057_v().remove(player);
        return true;
    }

    /**
     * Replaces the player by a new object in the overworld (same entity id and UUID): the old one leaves its world,
     * PlayerEvent.Clone (wasDeath when the old one had no health), the new one joins and has its health set again (as
     * the host does, so within its max health), then PlayerRespawnEvent.
     */
    @Nullable
    public EntityPlayerMP respawn(String name) {
        EntityPlayerMP old = playerList.getPlayerByUsername(name);
        if (old == null) return null;
        boolean wasDeath = old.func_110143_aJ() <= 0.0F;
        old.field_70170_p.removeEntityDangerously(old);
        int index = playerList.func_181057_v().indexOf(old);
        playerList.func_181057_v().remove(old);
        WorldServer world = worlds.get(0);
        EntityPlayerMP player = new EntityPlayerMP(world, old.func_70005_c_(), old.func_110124_au());
        player.setEntityId(old.func_145782_y());
        player.permissionLevel = old.permissionLevel;
        player.spectator = old.spectator;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, wasDeath));
        // Respawn is always in the overworld at this fixed point, not at a bed or the world spawn
        // as in Minecraft.
        player.setPosition(0.5D, 64.0D, 0.5D);
        playerList.func_181057_v().add(index, player);
        world.spawnEntity(player);
        player.func_70606_j(player.func_110143_aJ());
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /**
     * Moves the named entity to another dimension: EntityTravelToDimensionEvent (cancelable), removal from the old world,
     * joining the new one. A player stays the same object (then PlayerChangedDimensionEvent); another entity is copied
     * through NBT into a new object. Returns the entity in its new world, or null when cancelled or not found.
     */
    @Nullable
    public Entity travel(String name, int dimension) {
        Entity entity = findEntity(name);
        WorldServer to = worlds.get(dimension);
        if (to == null) throw new IllegalArgumentException("No dimension " + dimension);
        if (entity == null || entity.field_70170_p == to) return null;
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(entity, dimension))) return null;
        World from = entity.field_70170_p;
        int fromDim = entity.field_71093_bK;
        if (entity instanceof EntityPlayerMP) {
            from.removeEntityDangerously(entity);
            // The player keeps its coordinates; no teleporter places it in the new world as
            // Minecraft's dimension change does.
            entity.setWorld(to);
            entity.field_70128_L = false;
            to.spawnEntity(entity);
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerChangedDimensionEvent(
                    (EntityPlayer) entity, fromDim, dimension));
            return entity;
        }
        NBTTagCompound tag = entity.writeToNBT(new NBTTagCompound());
        tag.func_74768_a("Dimension", dimension);
        from.removeEntity(entity);
        Entity copy = createEntity(tag, to);
        if (copy != null) to.spawnEntity(copy);
        return copy;
    }

    /** The named entity's death: health 0, LivingDeathEvent; unless cancelled, it is set dead (non-players leave at the next tick). */
    public boolean kill(String name) {
        Entity entity = findEntity(name);
        if (entity == null) return false;
        if (!(entity instanceof EntityLivingBase)) {
            entity.setDead();
            return true;
        }
        EntityLivingBase living = (EntityLivingBase) entity;
        float before = living.func_110143_aJ();
        living.func_70606_j(0.0F);
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(living))) {
            if (living.func_110143_aJ() <= 0.0F) living.func_70606_j(before);
            return false;
        }
        living.setDead();
        return true;
    }

    /** Adds an entity made for one of this server's worlds to that world (EntityJoinWorldEvent). */
    public boolean spawn(Entity entity) {
        if (!(entity.field_70170_p instanceof WorldServer) || !worlds.containsValue(entity.field_70170_p)) {
            throw new IllegalArgumentException("Entity is not made for a world of this server: " + entity);
        }
        return entity.field_70170_p.spawnEntity(entity);
    }

    /** An online player by name, else a living (not dead) entity of any world by name or UUID string. */
    @Nullable
    public Entity findEntity(String name) {
        EntityPlayerMP player = playerList.getPlayerByUsername(name);
        if (player != null) return player;
        for (WorldServer world : worlds.values()) {
            for (Entity e : world.getLoadedEntityList()) {
                if (!e.field_70128_L && (e.func_70005_c_().equalsIgnoreCase(name) || e.func_110124_au().toString().equals(name))) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Saves online players, each world's non-player entities, and the MapStorage data. */
    public void save() {
        for (EntityPlayerMP player : playerList.func_181057_v()) savePlayer(player);
        for (WorldServer world : worlds.values()) {
            NBTTagList list = new NBTTagList();
            for (Entity e : world.getLoadedEntityList()) {
                if (!(e instanceof EntityPlayer) && !e.field_70128_L) list.func_74742_a(e.writeToNBT(new NBTTagCompound()));
            }
            NBTTagCompound root = new NBTTagCompound();
            root.func_74782_a("Entities", list);
            // Entities go to one DIM<n>/entities.dat file per world, not into chunk region files
            // as Minecraft saves them.
            NBTIO.write(root, entitiesFile(world.field_73011_w.getDimension()));
        }
        if (mapStorage != null) mapStorage.saveAllData();
    }

    /** Logs every player out, saves, posts WorldEvent.Unload for each world and stops being the running server. */
    public void stopServer() {
        for (EntityPlayerMP player : new ArrayList<EntityPlayerMP>(playerList.func_181057_v())) logout(player.func_70005_c_());
        save();
        for (WorldServer world : worlds.values()) {
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
            DimensionManager.setWorld(world.field_73011_w.getDimension(), null);
        }
        worlds.clear();
        if (FMLCommonHandler.instance().getMinecraftServerInstance() == this) {
            FMLCommonHandler.instance().setMinecraftServerInstance(null);
        }
    }

    private void savePlayer(EntityPlayerMP player) {
        NBTIO.write(player.writeToNBT(new NBTTagCompound()), playerFile(player.func_110124_au()));
    }

    private File playerFile(UUID id) { return new File(worldDir, "playerdata/" + id + ".dat"); }

    private File entitiesFile(int dim) { return new File(worldDir, "DIM" + dim + "/entities.dat"); }

    /** A new entity of the saved kind (its (World) constructor) in the given world, loaded from the tag. */
    @Nullable
    private static Entity createEntity(NBTTagCompound tag, World world) {
        try {
            // Kind holds a Java class name here, built through its World constructor; Minecraft
            // stores a registry id under id and creates entities through EntityList.
            Entity entity = (Entity) Class.forName(tag.func_74779_i("Kind")).getConstructor(World.class).newInstance(world);
            entity.readFromNBT(tag);
            entity.setWorld(world);
            return entity;
        } catch (ReflectiveOperationException | ClassCastException e) {
            LOGGER.warn("Skipping saved entity of kind {}: {}", tag.func_74779_i("Kind"), e.toString());
            return null;
        }
    }

    /** Entities in all worlds (host view). */
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<Entity>();
        for (WorldServer world : worlds.values()) all.addAll(world.getLoadedEntityList());
        return all;
    }
}
