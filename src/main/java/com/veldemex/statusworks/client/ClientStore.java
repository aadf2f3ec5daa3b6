package com.veldemex.statusworks.client;

import com.veldemex.statusworks.network.ClientReceiver;
import com.veldemex.statusworks.network.HudDefinition;
import com.veldemex.statusworks.network.HudEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;

import org.apache.logging.log4j.Logger;

/**
 * The client-side half of the mod: one {@link ClientReceiver} filling the table,
 * own entries and audiences from the packets, and handing out the rows shown on
 * the HUD (hidden rows filtered out where asked).
 *
 * <p>Every packet is applied on the main client thread. Entry times are counted
 * in client ticks from the arrival of the current copy, so every packet that
 * corrects a time also starts a fresh one.</p>
 */
public final class ClientStore implements ClientReceiver {
    /** One entry as received, with the local tick at which its remaining time was stated. */
    static final class Received {
        final HudEntry entry;
        final long tick;

        Received(HudEntry entry, long tick) {
            this.entry = entry;
            this.tick = tick;
        }
    }

    /**
     * A row with its definition and the remaining time already consumed.
     *
     * <p>{@code potion} is set for a row made from a vanilla potion effect, and
     * null for entries from the server.</p>
     */
    static final class Shown {
        final HudDefinition row;
        final HudEntry entry;
        final int remaining;
        /** Remaining times per group, aligned with {@link HudEntry#groups}, all consumed as well. */
        final List<Integer> groupRemaining;
        @Nullable
        final PotionEffect potion;

        Shown(HudDefinition row, HudEntry entry, int remaining, List<Integer> groupRemaining) {
            this(row, entry, remaining, groupRemaining, null);
        }

        Shown(HudDefinition row, HudEntry entry, int remaining, List<Integer> groupRemaining,
              @Nullable PotionEffect potion) {
            this.row = row;
            this.entry = entry;
            this.remaining = remaining;
            this.groupRemaining = groupRemaining;
            this.potion = potion;
        }
    }

    private final ClientSettings settings;
    private final Logger logger;

    private final Map<Integer, HudDefinition> table = new HashMap<>();
    /**
     * Insertion-ordered, but the shown lists are sorted anyway, so arrival order does not decide
     * display order.
     */
    private final Map<String, Received> entries = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Received>> audience = new HashMap<>();
    /**
     * Advances only in ticks where a world is loaded and the game is not paused, so paused time
     * does not eat into entry times.
     */
    private long clientTicks;

    ClientStore(ClientSettings settings, Logger logger) {
        this.settings = settings;
        this.logger = logger;
    }

    @Override
    public void onTable(List<HudDefinition> rows) {
        Minecraft.func_71410_x().func_152344_a(() -> {
            this.table.clear();
            // Entries and audiences carry definition indexes into this table, so a new table drops both.
            this.entries.clear();
            this.audience.clear();
            for (HudDefinition row : rows) {
                this.table.put(row.index, row);
            }
            // Reloaded with every new table, so edits to the file take effect on the next table
            // the server sends.
            this.settings.load();
            this.logger.debug("Statusworks: received the presentation table, {} rows", rows.size());
        });
    }

    @Override
    public void onEntries(boolean snapshot, List<HudEntry> changed, List<String> removed) {
        Minecraft.func_71410_x().func_152344_a(() -> {
            // An own snapshot clears every audience as well, not just the own entries.
            if (snapshot) {
                this.entries.clear();
                this.audience.clear();
            }
            // Removals go before changes, so a key that is both removed and changed in one packet
            // ends up with its new value.
            for (String key : removed) {
                this.entries.remove(key);
            }
            for (HudEntry e : changed) {
                // Every changed entry is restamped with the current tick, so its stated time
                // counts down from now.
                this.entries.put(e.key, new Received(e, this.clientTicks));
            }
            this.logger.debug("Statusworks: received entries snapshot={} changed={} removed={} now={}",
                    snapshot, changed.size(), removed.size(), this.entries.size());
        });
    }

    @Override
    public void onAudience(int entity, boolean snapshot, List<HudEntry> changed, List<String> removed) {
        Minecraft.func_71410_x().func_152344_a(() -> {
            // A snapshot replaces only this entity's map; the audiences of other entities stay.
            Map<String, Received> forEntity = snapshot
                    ? new LinkedHashMap<>()
                    : this.audience.computeIfAbsent(entity, k -> new LinkedHashMap<>());
            for (String key : removed) {
                forEntity.remove(key);
            }
            for (HudEntry e : changed) {
                forEntity.put(e.key, new Received(e, this.clientTicks));
            }
            // An entity whose last entry went away is dropped, so audience() never lists an empty
            // entity.
            if (forEntity.isEmpty()) {
                this.audience.remove(entity);
            } else {
                this.audience.put(entity, forEntity);
            }
        });
    }

    @Override
    public void onAudienceRemove(int entity) {
        // Onto the main client thread like every other store change.
        Minecraft.func_71410_x().func_152343_a(() -> this.audience.remove(entity));
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Counts only while a world is loaded and the game is not paused.
        if (event.phase == TickEvent.Phase.END && mc.field_71441_e != null && !mc.func_147113_T()) {
            this.clientTicks++;
        }
    }

    @SubscribeEvent
    public void onDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        // Clears everything on the main client thread, like the packet handlers, so no later draw
        // sees the old server's rows.
        Minecraft.func_71410_x().func_152344_a(() -> {
            this.table.clear();
            this.entries.clear();
            this.audience.clear();
        });
    }

    /** Own entries minus hidden rows, in display order. */
    List<Shown> shown() {
        return shown(this.entries.values(), true);
    }

    /** Every own entry, hidden rows included. */
    List<Shown> allOwn() {
        return shown(this.entries.values(), false);
    }

    Map<Integer, List<Shown>> audience() {
        Map<Integer, List<Shown>> out = new HashMap<>();
        for (Map.Entry<Integer, Map<String, Received>> e : this.audience.entrySet()) {
            out.put(e.getKey(), shown(e.getValue().values(), false));
        }
        return out;
    }

    private List<Shown> shown(Iterable<Received> received, boolean withoutHidden) {
        List<Shown> out = new ArrayList<>();
        for (Received r : received) {
            // An entry whose definition index is not in the table is skipped, for example one that
            // arrived before any table.
            HudDefinition row = this.table.get(r.entry.definition);
            if (row == null || (withoutHidden && this.settings.hidden.contains(row.id))) {
                continue;
            }
            // Example: an entry stamped at tick 100 and read at tick 160 has an elapsed of 60,
            // which remainingNow applies to each stated time.
            long elapsed = this.clientTicks - r.tick;
            List<Integer> groups = new ArrayList<>(r.entry.groups.size());
            for (HudEntry.Group g : r.entry.groups) {
                groups.add(HudText.remainingNow(r.entry, g.remaining, elapsed));
            }
            out.add(new Shown(row, r.entry, HudText.remainingNow(r.entry, r.entry.remaining, elapsed), groups));
        }
        // Priority first, then definition index, then key, so rows with the same priority always
        // come out in the same order.
        out.sort(Comparator.<Shown>comparingInt(s -> s.row.priority)
                .thenComparingInt(s -> s.row.index)
                .thenComparing(s -> s.entry.key));
        return out;
    }

    /** The presentation row a received table has under an index. */
    @Nullable
    HudDefinition row(int index) {
        return this.table.get(index);
    }
}
