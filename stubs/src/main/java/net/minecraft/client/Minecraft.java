// Stand-in for net.minecraft.client.Minecraft: the client of the single-player host; mirrors the local server player, ticks, renders frames (recording every draw) and runs scheduled tasks.
package net.minecraft.client;

import com.google.common.collect.Ordering;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.item.Item;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent.ElementType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Minecraft {
    /** The fixed scaled screen size (854x480 at GUI scale 2). */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    private static final Logger LOGGER = LogManager.getLogger("Minecraft");
    private static Minecraft instance;

    /** player, world, ingameGUI, currentScreen, fontRenderer, gameSettings. */
    public EntityPlayerSP field_71439_g;
    public WorldClient field_71441_e;
    public GuiIngame field_71456_v = new GuiIngame();
    public GuiScreen field_71462_r;
    public FontRenderer field_71466_p = new FontRenderer();
    public GameSettings field_71474_y = new GameSettings();
    public final File gameDir;
    /** Host: the profile id this client plays as; the server's messages for that player reach it. */
    public UUID session;

    private final TextureManager textureManager = new TextureManager();
    private final RenderItem renderItem = new RenderItem();
    private final Queue<FutureTask<?>> tasks = new ArrayDeque<>();
    private EntityPlayerMP serverPlayer;
    private boolean paused;
    private int mouseX;
    private int mouseY;
    private List<String> drawing;
    private List<String> lastFrame = Collections.emptyList();

    public Minecraft(File gameDir) {
        this.gameDir = gameDir;
        instance = this;
        Item.registerItems();
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    /** Host: records one draw call of the frame being rendered (ignored outside a frame). */
    public static void record(String line) {
        if (instance != null && instance.drawing != null) {
            instance.drawing.add(line);
        }
    }

    /** Host: how many draws the frame being rendered has recorded (-1 outside a frame). */
    public static int recorded() {
        return instance != null && instance.drawing != null ? instance.drawing.size() : -1;
    }

    /** Host: replaces the last recorded draw (a piece merged into the draw before it). */
    public static void replaceLast(String line) {
        if (recorded() > 0) {
            instance.drawing.set(instance.drawing.size() - 1, line);
        }
    }

    /** Host: joins the world of the local server player (null leaves the world). */
    public void setWorld(EntityPlayerMP localServerPlayer, WorldServer serverWorld) {
        serverPlayer = localServerPlayer;
        if (localServerPlayer == null || serverWorld == null) {
            displayGuiScreen(null);
            field_71439_g = null;
            field_71441_e = null;
            return;
        }
        // The client world stays while the dimension does, like vanilla's (its particle count with it).
        if (field_71441_e == null || field_71441_e.getServerWorld() != serverWorld) {
            field_71441_e = new WorldClient(serverWorld);
        }
        field_71439_g = new EntityPlayerSP(field_71441_e, localServerPlayer);
    }

    /** Host: one client tick: scheduled tasks, ClientTickEvent START, player mirror and screen update, END. */
    public void runTick() {
        followServerPlayer();
        runTasks();
        // Here the game counts as paused whenever the open screen pauses it, whereas vanilla also
        // requires a single-player game whose integrated server is not open to LAN.
        paused = field_71462_r != null && field_71462_r.doesGuiPauseGame();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (field_71439_g != null && !paused) {
            // The local player is refreshed by copying from the server player, whereas vanilla's
            // client player moves itself and takes server updates from packets.
            field_71439_g.sync();
        }
        if (field_71462_r != null) {
            field_71462_r.updateScreen();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A respawned or travelled player is a new server entity or in another world: the client follows it. */
    private void followServerPlayer() {
        // Respawns, dimension changes and leaving are found by looking up the session's player on
        // the running server each tick rather than from packets as in vanilla. Losing that player
        // ends in a disconnection event.
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        EntityPlayerMP now = server == null || session == null ? null : server.func_184103_al().func_177451_a(session);
        if (now == null) {
            if (serverPlayer != null) {
                setWorld(null, null);
                MinecraftForge.EVENT_BUS.post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
            }
        } else if (now != serverPlayer || field_71441_e == null || now.field_70170_p != field_71441_e.getServerWorld()) {
            World w = now.field_70170_p;
            setWorld(now, w instanceof WorldServer ? (WorldServer) w : null);
        }
    }

    private void runTasks() {
        while (true) {
            FutureTask<?> task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
            try {
                task.get();
            } catch (InterruptedException | ExecutionException e) {
                LOGGER.fatal("Error executing task", e);
            }
        }
    }

    /** Host: renders one frame (in-game overlay, then the open screen) and keeps what it drew. */
    public void renderFrame() {
        drawing = new ArrayList<>();
        Gui.newFrame();
        // Partial ticks are always 1, so nothing is interpolated between ticks as in vanilla's
        // frames.
        float partialTicks = 1.0F;
        ScaledResolution res = new ScaledResolution(WIDTH, HEIGHT);
        try {
            GlStateManager.resetMatrix();
            if (field_71439_g != null && (!field_71474_y.field_74319_N || field_71462_r != null)) {
                renderOverlay(res, partialTicks);
            }
            if (field_71462_r != null) {
                GlStateManager.resetMatrix();
                field_71462_r.drawScreen(mouseX, mouseY, partialTicks);
                MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Post(field_71462_r, mouseX, mouseY, partialTicks));
            }
            lastFrame = drawing;
        } finally {
            drawing = null;
        }
    }

    private void renderOverlay(ScaledResolution res, float partialTicks) {
        // Of the HUD, only potion icons are drawn here, whereas Forge's vanilla overlay also draws
        // the hotbar, health, crosshair and other elements between these events.
        if (MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(partialTicks, res, ElementType.ALL))) {
            return;
        }
        if (!MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(partialTicks, res, ElementType.POTION_ICONS))) {
            drawPotionIcons(res);
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(partialTicks, res, ElementType.POTION_ICONS));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(partialTicks, res, ElementType.ALL));
    }

    /** Vanilla's HUD icons: top right, helpful effects in the top row and harmful ones below, each in a 24 px frame. */
    private void drawPotionIcons(ScaledResolution res) {
        int helpful = 0;
        int harmful = 0;
        for (PotionEffect effect : Ordering.natural().reverse().sortedCopy(field_71439_g.func_70651_bq())) {
            Potion potion = effect.func_188419_a();
            if (!potion.shouldRenderHUD(effect) || !potion.func_76400_d() || !effect.func_188418_e()) {
                continue;
            }
            int x;
            int y;
            if (potion.func_76398_f()) {
                x = res.func_78326_a() - 25 * ++harmful;
                y = 27;
            } else {
                x = res.func_78326_a() - 25 * ++helpful;
                y = 1;
            }
            textureManager.func_110577_a(GuiContainer.field_147001_a);
            // Icons are always drawn at full opacity, whereas vanilla fades the icon of a
            // non-ambient effect with 200 ticks or fewer left.
            Gui.func_146110_a(x, y, effect.func_82720_e() ? 165 : 141, 166, 24, 24, 256, 256);
            int index = potion.func_76392_e();
            Gui.func_146110_a(x + 3, y + 3, index % 8 * 18, 198 + index / 8 * 18, 18, 18, 256, 256);
        }
    }

    /** Host: opens the player's inventory with the mouse at (mouseX, mouseY) and renders a frame. */
    public void openInventory(int mouseX, int mouseY) {
        setMouse(mouseX, mouseY);
        if (field_71439_g != null) {
            displayGuiScreen(new GuiInventory(field_71439_g));
        }
        renderFrame();
    }

    /** Host: where the mouse is, in scaled screen pixels. */
    public void setMouse(int mouseX, int mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    /** Host: closes the open screen and opens the given one (null closes). */
    public void displayGuiScreen(GuiScreen screen) {
        if (field_71462_r != null) {
            field_71462_r.onGuiClosed();
        }
        field_71462_r = screen;
        if (screen != null) {
            screen.setWorldAndResolution(this, WIDTH, HEIGHT);
        }
    }

    /** Host: what the last frame drew, one draw per line. */
    public String screenText() {
        return String.join("\n", lastFrame);
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    public RenderItem func_175599_af() {
        return renderItem;
    }

    public boolean func_147113_T() {
        return paused;
    }

    public Entity func_175606_aa() {
        return field_71439_g;
    }

    public <V> ListenableFuture<V> func_152343_a(Callable<V> task) {
        // Every task waits in the queue for the next runTick, even one scheduled from the client
        // thread, which vanilla would run at once.
        ListenableFutureTask<V> future = ListenableFutureTask.create(task);
        synchronized (tasks) {
            tasks.add(future);
        }
        return future;
    }

    public ListenableFuture<Object> func_152344_a(Runnable task) {
        return func_152343_a(java.util.concurrent.Executors.callable(task));
    }
}
