/*
 * Keeps each logged-in player's client rows in step with the server. Login sends the presentation
 * table and then a snapshot, while respawn and dimension change send only a snapshot. After that,
 * the per-tick call sends changes only for players that already have a diff in the sent map, which
 * holds per player id the EntryDiff created at the last snapshot until logout. Snapshots and
 * logouts notify the single startOver listener, and the table is built lazily from the registry
 * when it is first needed.
 */
package com.veldemex.statusworks.network;

import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.mark.MarkStore;
import com.veldemex.statusworks.core.state.EntityState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;

/**
 * Pushes each player their own rows. The table goes out at login; after that,
 * every tick recomputes the player's rows and sends only what changed.
 *
 * <p>Login, respawn and dimension change send a full snapshot that replaces
 * the client's copy.
 */
public final class OwnEntriesSender {

    private final DefinitionRegistry registry;
    private final MarkStore marks;
    private final DiagnosticLog log;
    @Nullable
    private PresentationTable table;
    private final Map<UUID, EntryDiff> sent = new HashMap<>();
    /**
     * Starts as a no-op so that callers need not register a listener.
     */
    private Consumer<UUID> startOver = id -> { };
    /**
     * Last server tick passed to tick(), which is handed to EntryDiff.update. Snapshots fired from
     * events use whatever tick was stored most recently.
     */
    private long tick;

    public OwnEntriesSender(DefinitionRegistry registry, MarkStore marks, DiagnosticLog log) {
        this.registry = registry;
        this.marks = marks;
        this.log = log;
    }

    /**
     * Told a player's id whenever their rows start over from a snapshot or
     * they log out.
     */
    public void onStartOver(Consumer<UUID> listener) {
        this.startOver = listener;
    }

    /**
     * Rebuilds the table from the registry's current content.
     */
    public void buildTable() {
        this.table = PresentationTable.build(registry);
    }

    PresentationTable table() {
        // Built on first use if buildTable was never called, so a table exists before any row
        // lookup or login send.
        if (table == null) {
            buildTable();
        }
        return table;
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player instanceof EntityPlayerMP
                && channel() != null) {
            // The table goes out first because entries name their row only by its index into this
            // list.
            channel().sendTo(new TableMessage(table().rows()),
                    (EntityPlayerMP) event.player);
            if (log.isEnabled()) {
                log.note("sync player=" + event.player.func_70005_c_()
                        + " op=table rows=" + table().rows().size());
            }
            snapshot((EntityPlayerMP) event.player);
        }
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            snapshot((EntityPlayerMP) event.player);
        }
    }

    @SubscribeEvent
    public void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            snapshot((EntityPlayerMP) event.player);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // With the diff gone, tick skips this player until a later snapshot creates a new diff.
        sent.remove(event.player.func_110124_au());
        startOver.accept(event.player.func_110124_au());
    }

    public void tick(long serverTick) {
        // Stored before the early return so that the tick stays current even when nothing can be
        // sent.
        this.tick = serverTick;
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null || channel() == null) {
            return;
        }
        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
            EntryDiff diff = sent.get(player.func_110124_au());
            if (diff == null) {
                continue; // nothing sent yet - the snapshot comes first
            }
            send(player, diff, false);
        }
    }

    private void snapshot(EntityPlayerMP player) {
        EntryDiff diff = new EntryDiff();
        // A new diff replaces any earlier one for this player, and the listener is told before the
        // snapshot message goes out.
        sent.put(player.func_110124_au(), diff);
        startOver.accept(player.func_110124_au());
        send(player, diff, true);
    }

    private void send(EntityPlayerMP player, EntryDiff diff, boolean snapshot) {
        EntityState state = player.getCapability(EntityState.CAPABILITY, null);
        // A player without the state capability yields an empty row map. Otherwise rows are built
        // with paused set to the negation of func_70089_S and with source names resolved through
        // name().
        Map<String, HudEntry> now = state == null ? Collections.emptyMap()
                : OwnEntries.build(table(), registry, state, marks.views(player.func_110124_au()),
                        !player.func_70089_S(), OwnEntriesSender::name);
        EntryDiff.Changes changes = diff.update(now, tick);
        // A snapshot is always sent, even with no changes, so the client's copy is replaced. A
        // regular tick with no changes sends nothing.
        if (!snapshot && changes.isEmpty()) {
            return;
        }
        channel().sendTo(
                new EntriesMessage(snapshot, changes.changed, changes.removed), player);
        if (log.isEnabled()) {
            // The line lists each changed entry as id/kind, adding /inactive when it is not
            // counting down, then each removed key with a leading minus. For example: "sync
            // player=P op=change changed=1 removed=1 entries=mod:burn/status,-4|,".
            StringBuilder line = new StringBuilder("sync player=").append(player.func_70005_c_())
                    .append(" op=").append(snapshot ? "snapshot" : "change")
                    .append(" changed=").append(changes.changed.size())
                    .append(" removed=").append(changes.removed.size())
                    .append(" entries=");
            for (HudEntry e : changes.changed) {
                HudDefinition row = table().row(e.definition);
                line.append(row == null ? "?" : row.id)
                        .append('/').append(kindText(row))
                        .append(e.active ? "" : "/inactive").append(',');
            }
            for (String key : changes.removed) {
                line.append("-").append(key).append(',');
            }
            log.note(line.toString());
        }
    }

    private static String kindText(@Nullable HudDefinition row) {
        // Any kind other than status, pool and mark prints as cooldown.
        if (row == null) {
            return "?";
        }
        switch (row.kind) {
            case HudDefinition.STATUS: return "status";
            case HudDefinition.POOL: return "pool";
            case HudDefinition.MARK: return "mark";
            default: return "cooldown";
        }
    }

    private static String name(UUID id) {
        for (WorldServer world : DimensionManager.getWorlds()) {
            Entity e = world.func_175733_a(id);
            if (e != null) {
                return e.func_70005_c_();
            }
        }
        // Falls back to the first eight characters of the UUID text when no loaded world holds the
        // entity.
        return id.toString().substring(0, 8);
    }

    @Nullable
    private static SimpleNetworkWrapper channel() {
        return StatusworksNetwork.channel;
    }
}
