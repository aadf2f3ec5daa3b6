/*
 * Connects the Statusworks core to Forge's mod lifecycle and event bus. Construction creates the
 * core with diagnostics off and installs it as the API backend. Pre-init syncs the config,
 * reapplies the diagnostic settings, and registers the entity state capability, the core's event
 * listeners, the network and side-specific setup. Load-complete freezes both registries, logs
 * counts and, in strict mode, aborts on invalid definitions. Server start checks definitions
 * against the attributes entities actually carry, builds the own-entries table and registers the
 * command. Every handler reads the single core field, so construct must run before the others.
 */
package com.veldemex.statusworks;

import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.command.StatusworksCommand;
import com.veldemex.statusworks.config.ServerConfig;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.state.EntityState;
import com.veldemex.statusworks.core.state.EntityStateProvider;
import com.veldemex.statusworks.network.StatusworksNetwork;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.nbt.NBTBase;
import net.minecraft.util.EnumFacing;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLConstructionEvent;
import net.minecraftforge.fml.common.event.FMLLoadCompleteEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This mod's lifecycle wiring -- deliberately thin.
 *
 * <p>Each stage delegates to the classes held by the {@link StatusworksCore}.
 */
@Mod(modid = Tags.MOD_ID, name = Tags.MOD_NAME, version = Tags.VERSION,
     acceptedMinecraftVersions = "[1.12.2]",
     dependencies = "after:crafttweaker@[4.1.20,)")
public class StatusworksMod {

    public static final Logger LOGGER = LogManager.getLogger(Tags.MOD_NAME);

    /**
     * Forge fills this with a ClientProxy on the client and a CommonProxy on a dedicated server,
     * each created from the class name given.
     */
    @SidedProxy(clientSide = "com.veldemex.statusworks.ClientProxy",
                serverSide = "com.veldemex.statusworks.CommonProxy")
    public static CommonProxy proxy;

    private StatusworksCore core;

    @Mod.EventHandler
    public void construct(FMLConstructionEvent event) {
        // Install a usable core first so an early registration has a backend to drive.
        core = new StatusworksCore(LOGGER, false, ServerConfig.diagnosticLogLinesPerSecond);
        // The core is installed before any config is read: diagnostics start disabled, and the
        // rate is whatever the ServerConfig field holds before the sync in preInit.
        StatusworksApi.install(core);
    }

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Populate the settings from the config file now, so every later stage sees their values.
        ConfigManager.sync(Tags.MOD_ID, Config.Type.INSTANCE);

        // This reapplies the enable flag and rate now that ServerConfig holds the synced values,
        // replacing the disabled state set in construct.
        core.diagnosticLog.configure(ServerConfig.diagnosticLog, null, null);
        core.diagnosticLog.setLinesPerSecond(ServerConfig.diagnosticLogLinesPerSecond);

        // EntityState::new is the capability's default factory; the storage writes null and reads
        // nothing, leaving NBT to the provider attached per entity.
        CapabilityManager.INSTANCE.register(EntityState.class,
                new Capability.IStorage<EntityState>() {
                    @Override
                    @Nullable
                    public NBTBase writeNBT(Capability<EntityState> capability, EntityState instance,
                                            EnumFacing side) {
                        // Serialization goes through EntityStateProvider and its codec.
                        return null;
                    }

                    @Override
                    public void readNBT(Capability<EntityState> capability, EntityState instance,
                                        EnumFacing side, NBTBase nbt) {
                        // Nothing to read here; see writeNBT.
                    }
                }, EntityState::new);

        // The core's tick driver, death/clone handler and both senders become event listeners;
        // they are the same instances the API services feed, so events and API calls act on one
        // state.
        MinecraftForge.EVENT_BUS.register(core.tickDriver);
        MinecraftForge.EVENT_BUS.register(core.deathAndClone);
        MinecraftForge.EVENT_BUS.register(core.ownEntries);
        MinecraftForge.EVENT_BUS.register(core.audience);

        StatusworksNetwork.register();

        // Side-specific setup.
        proxy.preInit(event);

        // For attachCapabilities.
        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info("{} {} loading (strictMode={}, diagnosticLog={}, diagnosticLogLinesPerSecond={})",
                Tags.MOD_NAME, Tags.VERSION, ServerConfig.strictMode, ServerConfig.diagnosticLog,
                ServerConfig.diagnosticLogLinesPerSecond);
    }

    @Mod.EventHandler
    public void loadComplete(FMLLoadCompleteEvent event) {
        // Contribution types are frozen first; the definition registry was built with
        // contributionTypes::isKnown as its known-type check, so that set is fixed before
        // definitions are validated.
        core.contributionTypes.freeze();
        // freeze returns the validation errors, and each one is logged. The summary reports valid
        // and invalid counts per kind, and then the number of errors as a separate figure.
        List<DefinitionRegistry.Error> errors = core.registry.freeze();
        for (DefinitionRegistry.Error error : errors) {
            LOGGER.error("Statusworks: invalid definition {}", error);
        }
        LOGGER.info("Statusworks definitions frozen: {} statuses valid, {} invalid; {} pools valid,"
                        + " {} invalid; {} marks valid, {} invalid; {} cooldowns valid, {} invalid; {} errors",
                core.registry.statuses().size(), core.registry.invalid().size(),
                core.registry.pools().size(), core.registry.invalidPools().size(),
                core.registry.marks().size(), core.registry.invalidMarks().size(),
                core.registry.cooldowns().size(), core.registry.invalidCooldowns().size(), errors.size());
        // Strict mode turns any freeze error into a load failure after logging; the message
        // carries every error, so two errors give "Statusworks strict mode: 2 invalid definition
        // error(s); <first>; <second>".
        if (ServerConfig.strictMode && !errors.isEmpty()) {
            StringBuilder message = new StringBuilder("Statusworks strict mode: ")
                    .append(errors.size()).append(" invalid definition error(s)");
            for (DefinitionRegistry.Error error : errors) {
                message.append("; ").append(error);
            }
            throw new IllegalStateException(message.toString());
        }
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        checkModdedAttributes(event);
        // buildTable runs after checkLateAttributes has run against the registry.
        core.ownEntries.buildTable();
        event.registerServerCommand(new StatusworksCommand(new StatusworksCommand.Context(
                core.statuses, core.pools, core.cooldowns, core.marks, core.registry,
                core.diagnosticLog, core.timings, core.errorCounts, LOGGER)));
    }

    /** Verify, once the server's attribute set exists, that every definition can run. */
    private void checkModdedAttributes(FMLServerStartingEvent event) {
        WorldServer overworld = event.getServer().func_71218_a(0);
        // A set, so names carried by both entities count once; only these collected names are
        // treated as existing attributes.
        Set<String> known = new HashSet<>();

        // Collect the attribute names a player and a zombie carry.
        FakePlayer player = FakePlayerFactory.getMinecraft(overworld);
        // attachCapabilities skips FakePlayer instances, so this probe entity gets no Statusworks
        // state.
        for (IAttributeInstance attribute : player.func_110140_aT().func_111146_a()) {
            known.add(attribute.func_111123_a().func_111108_a());
        }
        for (IAttributeInstance attribute : new EntityZombie(overworld).func_110140_aT()
                .func_111146_a()) {
            known.add(attribute.func_111123_a().func_111108_a());
        }

        // The set's contains method is the test: each definition that names an attribute outside
        // the collected set yields an error in the returned list.
        List<DefinitionRegistry.Error> errors = core.registry.checkLateAttributes(known::contains);
        for (DefinitionRegistry.Error error : errors) {
            LOGGER.error("Statusworks: invalid definition {}", error);
        }
        // Tracked entities are visited only when the check produced errors, and the cleanup goes
        // through core.statuses.endOrphans only, not through pools, cooldowns or marks.
        if (!errors.isEmpty()) {
            LOGGER.info("Statusworks: {} definition(s) disabled for attributes this server does not have",
                    errors.size());
            // End statuses on tracked entities whose definitions are now disabled.
            core.tickDriver.forEachTracked((entity, state) -> core.statuses.endOrphans(
                    entity, state, core.registry));
        }

        // Strict mode throws only after logging and ending orphaned statuses, and its message
        // names just the first error, unlike the load-complete failure, which lists them all.
        if (ServerConfig.strictMode && !errors.isEmpty()) {
            throw new IllegalStateException("Statusworks strict mode: " + errors.size()
                    + " definition(s) name attributes this server does not have; first: " + errors.get(0));
        }
    }

    /**
     * Give every server-side living entity, except fake players, a Statusworks state capability.
     */
    @SubscribeEvent
    public void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // The capability goes only to living entities other than fake players, and only when
        // field_70170_p is set and its field_72995_K is false.
        Entity entity = event.getObject();
        if (!(entity instanceof EntityLivingBase) || entity instanceof FakePlayer) {
            return;
        }
        if (entity.field_70170_p == null || entity.field_70170_p.field_72995_K) {
            return;
        }
        // Captures this instance's codec and contribution manager.
        event.addCapability(EntityStateProvider.KEY,
                new EntityStateProvider(core.codec, core.contributions, (EntityLivingBase) entity));
    }
}
