// Stand-in for Forge's launch of an integrated single-player game: loads the mods on the client side, starts the
// world in a game folder, logs in two players and a zombie, and runs console lines against them.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.relauncher.Side;

public final class Launcher {

    public static final String LOCAL = "Dev";
    public static final String SECOND = "Alex";

    public final MinecraftServer server;
    public final Minecraft client;

    /** Usage: Launcher GAME_FOLDER MOD_CLASS...; then console lines on standard input until stop or its end. */
    public static void main(String[] args) throws Exception {
        List<Class<?>> mods = new ArrayList<Class<?>>();
        for (int i = 1; i < args.length; i++) mods.add(Class.forName(args[i]));
        Launcher game = start(new File(args[0]), mods.toArray(new Class<?>[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            game.run(line);
        }
        game.stop();
    }

    /** Loads the mods (construction, preInit, loadComplete), starts the server on GAME_FOLDER/world and logs in. */
    public static Launcher start(File gameDir, Class<?>... mods) {
        Loader.reset();
        Minecraft client = new Minecraft(gameDir);
        List<Class<?>> list = new ArrayList<Class<?>>();
        for (Class<?> mod : mods) list.add(mod);
        Loader.instance().loadMods(list, Side.CLIENT, gameDir);
        Loader.instance().finishLoading();
        MinecraftServer server = new MinecraftServer(new File(gameDir, "world"));
        server.startServer();
        Loader.instance().serverStarting(server);
        Launcher game = new Launcher(server, client);
        client.session = offlineId(LOCAL);
        game.login(LOCAL).permissionLevel = 4;
        game.login(SECOND);
        WorldServer overworld = server.func_71218_a(0);
        Entity zombie = null;
        for (Entity e : server.getAllEntities()) if (e instanceof EntityZombie) zombie = e;
        if (zombie == null) {
            zombie = new EntityZombie(overworld);
            zombie.setPosition(3.5D, 64.0D, 0.5D);
            server.spawn(zombie);
        }
        System.out.println("Zombie " + zombie.func_110124_au());
        client.runTick();
        return game;
    }

    private Launcher(MinecraftServer server, Minecraft client) {
        this.server = server;
        this.client = client;
    }

    /** Offline-mode profile id, as a server without sign-in gives it: stable for a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private EntityPlayerMP login(String name) {
        EntityPlayerMP player = server.login(name, offlineId(name));
        System.out.println("Player " + player.func_70005_c_() + " " + player.func_110124_au());
        return player;
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (w[0].equals("/kill") && w.length == 2) {
                System.out.println(server.kill(w[1]) ? "Killed " + w[1] : "No entity " + w[1]);
            } else if (w[0].equals("/effect") && (w.length == 4 || w.length == 5)) {
                effect(w);
            } else if (w[0].startsWith("/")) {
                server.getCommandManager().executeCommand(server.func_184103_al().getPlayerByUsername(LOCAL), line.trim());
            } else if (w[0].equals("tick") && w.length == 2) {
                tick(Integer.parseInt(w[1]));
            } else if (w[0].equals("screen") && w.length == 1) {
                System.out.println(client.screenText());
            } else if (w[0].equals("inventory") && w.length == 3) {
                client.openInventory(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                System.out.println(client.screenText());
                client.displayGuiScreen(null);
            } else if (w[0].equals("respawn") && w.length == 2) {
                System.out.println(server.respawn(w[1]) != null ? "Respawned " + w[1] : "No dead player " + w[1]);
            } else if (w[0].equals("travel") && w.length == 3) {
                System.out.println(server.travel(w[1], Integer.parseInt(w[2])) != null
                        ? w[1] + " travelled to " + w[2] : "No travel for " + w[1]);
            } else if (w[0].equals("logout") && w.length == 2) {
                System.out.println(server.logout(w[1]) ? "Logged out " + w[1] : "Not online: " + w[1]);
            } else if (w[0].equals("login") && w.length == 2) {
                login(w[1]).permissionLevel = w[1].equals(LOCAL) ? 4 : 0;
            } else if (!line.trim().isEmpty()) {
                System.out.println("Unknown line: " + line);
            }
        } catch (NumberFormatException e) {
            System.out.println("Not a number in: " + line);
        }
    }

    /** N ticks, each one server tick, one client tick and one rendered frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.runTick();
            client.renderFrame();
        }
    }

    /**
     * Unlike vanilla's /effect, the seconds are required, 0 seconds gives a zero-length effect
     * instead of removing it, and there is no clear form or hide-particles flag.
     */
    private void effect(String[] w) {
        Entity entity = server.findEntity(w[1]);
        Potion potion = Potion.getPotionFromResourceLocation(w[2]);
        if (!(entity instanceof EntityLivingBase) || potion == null) {
            System.out.println(potion == null ? "No effect " + w[2] : "No living entity " + w[1]);
            return;
        }
        // Vanilla bounds the seconds to 0 through 1000000 and the amplifier to 0 through 255;
        // neither is checked here.
        int amplifier = w.length == 5 ? Integer.parseInt(w[4]) : 0;
        ((EntityLivingBase) entity).addPotionEffect(new PotionEffect(potion, Integer.parseInt(w[3]) * 20, amplifier));
        System.out.println("Gave " + w[2] + " to " + w[1]);
    }

    /** Saves the world folder and stops the server. */
    public void stop() {
        server.stopServer();
        System.out.println("Stopped");
    }
}
