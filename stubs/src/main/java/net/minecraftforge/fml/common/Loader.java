// Stand-in for net.minecraftforge.fml.common.Loader: loads the @Mod classes and runs their lifecycle handlers.
package net.minecraftforge.fml.common;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.fml.common.event.FMLConstructionEvent;
import net.minecraftforge.fml.common.event.FMLEvent;
import net.minecraftforge.fml.common.event.FMLLoadCompleteEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.eventhandler.EventBus;
import net.minecraftforge.fml.relauncher.Side;

public class Loader {
    private static Loader instance = new Loader();

    private final List<ModContainer> mods = new ArrayList<ModContainer>();
    private ModContainer active;
    private File gameDir = new File(".");

    public static Loader instance() {
        return instance;
    }

    /** Host only: a fresh game in the same process (new Loader, empty event bus, no capabilities or configs). */
    public static void reset() {
        instance = new Loader();
        MinecraftForge.EVENT_BUS.clear();
        CapabilityManager.INSTANCE.reset();
        ConfigManager.reset();
    }

    public ModContainer activeModContainer() {
        return active;
    }

    public File getConfigDir() {
        return new File(gameDir, "config");
    }

    public List<ModContainer> getActiveModList() {
        return mods;
    }

    /** Builds each @Mod class, fills its @SidedProxy fields, then runs construction and preInit. */
    public void loadMods(List<Class<?>> modClasses, Side side, File gameDir) {
        this.gameDir = gameDir;
        getConfigDir().mkdirs();
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) throw new IllegalArgumentException(modClass + " has no @Mod annotation");
            // Only classes beside this mod class, in its directory or jar, are scanned here. Forge
            // reads every mod source with ASM without loading the classes.
            List<Class<?>> classes = scan(modClass);
            CapabilityManager.INSTANCE.injectInto(classes.toArray(new Class<?>[0]));
            for (Class<?> c : classes) {
                Config config = annotation(c, Config.class);
                if (config != null) ConfigManager.register(c);
            }
            ModContainer container = new ModContainer(mod.modid());
            active = container;
            Object instanceOfMod;
            try {
                instanceOfMod = modClass.getConstructor().newInstance();
                injectProxies(modClass, side);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot construct mod " + mod.modid(), e);
            } finally {
                active = null;
            }
            container.setMod(instanceOfMod);
            mods.add(container);
        }
        // Only construction and preInit run at this point, and finishLoading then sends load
        // complete. Forge also sends init and postInit in between, which this stub never sends.
        dispatch(new FMLConstructionEvent());
        dispatch(new FMLPreInitializationEvent(getConfigDir()));
    }

    public void finishLoading() {
        dispatch(new FMLLoadCompleteEvent());
    }

    public void serverStarting(MinecraftServer server) {
        dispatch(new FMLServerStartingEvent(server));
    }

    private void dispatch(FMLEvent event) {
        for (ModContainer container : mods) {
            Object mod = container.getMod();
            for (Method m : mod.getClass().getMethods()) {
                if (!m.isAnnotationPresent(Mod.EventHandler.class) || m.getParameterTypes().length != 1
                        || m.getParameterTypes()[0] != event.getClass()) continue;
                active = container;
                try {
                    m.setAccessible(true);
                    EventBus.invoke(m, mod, event);
                } finally {
                    active = null;
                }
            }
        }
    }

    private static void injectProxies(Class<?> modClass, Side side) throws ReflectiveOperationException {
        for (Field f : modClass.getDeclaredFields()) {
            SidedProxy proxy = f.getAnnotation(SidedProxy.class);
            if (proxy == null) continue;
            if (!Modifier.isStatic(f.getModifiers())) throw new IllegalArgumentException("@SidedProxy field must be static: " + f);
            String name = side == Side.CLIENT ? proxy.clientSide() : proxy.serverSide();
            Object value = Class.forName(name, true, modClass.getClassLoader()).getConstructor().newInstance();
            f.setAccessible(true);
            f.set(null, value);
        }
    }

    private static <A extends java.lang.annotation.Annotation> A annotation(Class<?> c, Class<A> type) {
        try {
            return c.getAnnotation(type);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The classes in the directory or jar the mod class was loaded from, loaded but not initialized. */
    private static List<Class<?>> scan(Class<?> modClass) {
        List<String> names = new ArrayList<String>();
        CodeSource source = modClass.getProtectionDomain().getCodeSource();
        try {
            Path root = Paths.get(source.getLocation().toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> paths = Files.walk(root)) {
                    paths.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                        String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                        names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                    });
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.endsWith(".class")) names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                    }
                }
            }
        } catch (IOException | URISyntaxException | NullPointerException e) {
            names.add(modClass.getName());
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (String n : names) {
            if (n.endsWith("module-info") || n.endsWith("package-info")) continue;
            try {
                classes.add(Class.forName(n, false, modClass.getClassLoader()));
            } catch (Throwable e) {
                // not loadable here (for instance an optional partner's class is missing)
            }
        }
        return classes;
    }
}
