package com.veldemex.statusworks.network;

import com.veldemex.statusworks.api.definition.ParticleAudience;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.mark.MarkStore;
import com.veldemex.statusworks.core.rule.PoolMath;
import com.veldemex.statusworks.core.rule.StatusRules;
import com.veldemex.statusworks.core.state.EntityState;
import com.veldemex.statusworks.core.state.StatusOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Sends each player the particle entries of the emitters they may see, and tells them when an
 * emitter drops out of their audience.
 *
 * Only runs when some definition has particles.
 * See {@link AudienceRules} for the decision itself; this class is bookkeeping around it.
 */
public final class AudienceSender
{
    private final DefinitionRegistry registry;
    private final MarkStore marks;
    private final DiagnosticLog log;
    private final OwnEntriesSender own;
    private final Consumer<BiConsumer<EntityLivingBase, EntityState>> tracked;

    /**
     * A player and how they related to the emitter when the candidates were chosen.
     */
    private static final class Candidate
    {
        final EntityPlayerMP player;
        final AudienceRules.Viewer viewer;

        Candidate(EntityPlayerMP player, AudienceRules.Viewer viewer)
        {
            this.player = player;
            this.viewer = viewer;
        }
    }

    /**
     * When an emitter's candidates were last chosen, and who they were.
     */
    private static final class Checked
    {
        final long from;
        final List<Candidate> candidates;

        Checked(long from, List<Candidate> candidates)
        {
            this.from = from;
            this.candidates = candidates;
        }
    }

    /**
     * What each player currently holds, emitter by emitter.
     */
    private final Map<UUID, Map<Integer, EntryDiff>> sent = new HashMap<>();
    /** The candidates of each emitter, and when they were chosen. */
    private final Map<Integer, Checked> checked = new HashMap<>();
    /** Last seen tick count per emitter, to tell whether it is still ticking. */
    private final Map<Integer, Integer> lastTicks = new HashMap<>();

    /** The tick in progress. */
    private long tick;

    public AudienceSender(DefinitionRegistry registry, MarkStore marks, DiagnosticLog log, OwnEntriesSender own,
                          Consumer<BiConsumer<EntityLivingBase, EntityState>> tracked)
    {
        this.registry = registry;
        this.marks = marks;
        this.log = log;
        this.own = own;
        this.tracked = tracked;
        // A player who starts over gets everything sent afresh.
        own.onStartOver(this::startOver);
    }

    /**
     * A player started tracking an emitter: choose its candidates again on the next tick instead
     * of waiting for the next slot.
     */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event)
    {
        // Dropping the cached candidates forces candidates() to choose again on the next call.
        this.checked.remove(event.getTarget().func_145782_y());
    }

    /**
     * A player stopped tracking an emitter: choose its candidates again on the next tick.
     */
    @SubscribeEvent
    public void onStopTracking(PlayerEvent.StopTracking event)
    {
        this.checked.remove(event.getTarget().func_145782_y());
    }

    /**
     * Forgets what the player holds, so every emitter goes to them again as a snapshot, and
     * chooses every emitter's candidates again.
     */
    private void startOver(UUID player)
    {
        this.sent.remove(player);
        this.checked.clear();
    }

    /**
     * Recomputes every audience once per tick and sends only what changed.
     * <p>
     * Sending diffs per (player, emitter), so a player who lost an emitter gets a removal and one
     * who gained it gets a snapshot.
     */
    public void tick(long serverTick)
    {
        this.tick = serverTick;
        PresentationTable table = this.own.table();
        // Returning here leaves sent, checked and lastTicks untouched, so no removals go out while
        // this returns early.
        if (StatusworksNetwork.channel == null || !table.hasParticles()) return;

        // Everything that will be shown when this tick is done.
        Set<Integer> emitting = new HashSet<>();
        // Keyed by object identity, so each emitter object gets its own map regardless of equals.
        Map<EntityLivingBase, Map<EntityPlayerMP, Map<String, HudEntry>>> now = new IdentityHashMap<>();

        // Own entries are collected before mark entries, so in each per-player map they come
        // first. Their keys ("index|") differ from mark keys ("index|s:source").
        this.tracked.accept((entity, state) -> this.collectOwn(table, entity, state, emitting, now));
        for (MarkStore.ParticleLink link : this.marks.particleLinks(id -> table.markParticles(id) != null))
        {
            this.collectMark(table, link, emitting, now);
        }

        // Which emitters each player got this tick; any other they hold is removed.
        Map<UUID, Set<Integer>> produced = new HashMap<>();
        for (Map.Entry<EntityLivingBase, Map<EntityPlayerMP, Map<String, HudEntry>>> e : now.entrySet())
        {
            for (Map.Entry<EntityPlayerMP, Map<String, HudEntry>> p : e.getValue().entrySet())
            {
                this.send(table, p.getKey(), e.getKey(), p.getValue());
                // Recorded even when send() found nothing to send, so removeMissing keeps that
                // pair.
                produced.computeIfAbsent(p.getKey().func_110124_au(), k -> new HashSet<>()).add(e.getKey().func_145782_y());
            }
        }
        // This must run after every send above, or a pair produced this tick could be removed.
        this.removeMissing(produced);

        // Forget emitters that no longer emit.
        this.checked.keySet().retainAll(emitting);
        this.lastTicks.keySet().retainAll(emitting);
    }

    /** The emitter's own statuses and pools that have particles. */
    private void collectOwn(PresentationTable table, EntityLivingBase entity, EntityState state,
                            Set<Integer> emitting, Map<EntityLivingBase, Map<EntityPlayerMP, Map<String, HudEntry>>> now)
    {
        // A dead or spectating emitter is left out of emitting and now, so players holding it get
        // a removal.
        if (!AudienceRules.emits(spectator(entity), entity.func_70089_S())) return;

        List<HudEntry> entries = null;
        // Computed lazily and at most once per emitter per tick. Null means not yet asked, and
        // emitters with no particle rows never touch lastTicks.
        Boolean running = null;

        for (EntityState.StatusSlot slot : state.statuses())
        {
            HudDefinition row = table.status(slot.id);
            // Statuses with a total of zero or less show no particles.
            if (row == null || row.particleType == null || slot.state.total() <= 0) continue;

            DefinitionRegistry.Entry def = this.registry.status(slot.id);
            if (def == null) continue;

            if (running == null) running = this.running(entity);
            // There is one own entry per row per emitter, keyed by row index alone.
            entries = add(entries, new HudEntry(row.index + "|", row.index, HudEntry.OWN, slot.state.total(),
                    0.0, 0.0, StatusRules.remaining(def.definition(), slot.state, null), running, null, Collections.emptyList()));
        }

        for (EntityState.PoolSlot slot : state.pools())
        {
            HudDefinition row = table.pool(slot.id);
            if (row == null || row.particleType == null) continue;

            if (running == null) running = this.running(entity);
            entries = add(entries, new HudEntry(row.index + "|", row.index, HudEntry.OWN, 0,
                    OwnEntries.round(slot.state.amount(), row.decimals), slot.state.capacity(),
                    PoolMath.remainingLifetime(slot.state), running, null, Collections.emptyList()));
        }

        if (entries == null) return;

        emitting.add(entity.func_145782_y());
        List<Candidate> candidates = this.candidates(entity);
        for (HudEntry entry : entries)
        {
            // If the row is unknown, particlesFar counts as false and the NEAR limit applies.
            HudDefinition row = table.row(entry.definition);
            for (Candidate c : candidates)
            {
                // Own particles go to every candidate in range, as NEARBY with mark false.
                if (AudienceRules.sees(false, ParticleAudience.NEARBY, row != null && row.particlesFar, c.viewer))
                {
                    put(now, entity, c.player, entry);
                }
            }
        }
    }

    /** A mark's particles, shown on its target to the players its audience allows. */
    private void collectMark(PresentationTable table, MarkStore.ParticleLink link,
                             Set<Integer> emitting, Map<EntityLivingBase, Map<EntityPlayerMP, Map<String, HudEntry>>> now)
    {
        EntityLivingBase target = link.target;
        HudDefinition row = table.markParticles(link.id);
        ParticleAudience audience = row == null ? null : table.audience(row.index);
        if (row == null || audience == null || !AudienceRules.emits(spectator(target), target.func_70089_S())) return;

        emitting.add(target.func_145782_y());
        // Including the source in the key keeps marks of the same row from different sources on
        // one target as separate entries.
        HudEntry entry = new HudEntry(row.index + "|s:" + link.source, row.index, HudEntry.MARK_TARGET, 0, 0.0, 0.0,
                link.remaining, true, null, Collections.emptyList());

        for (Candidate c : this.candidates(target))
        {
            boolean source = c.player.func_110124_au().equals(link.source);
            // Cached candidates always carry source false, so the viewer is rebuilt per link with
            // the real source flag.
            AudienceRules.Viewer v = new AudienceRules.Viewer(c.viewer.self, c.viewer.tracking, c.viewer.distanceSq,
                    source);
            if (AudienceRules.sees(true, audience, row.particlesFar, v))
            {
                put(now, target, c.player, entry);
            }
        }
    }

    /**
     * Whether the emitter ticked since it was last looked at, taken once per emitter rather than
     * once per player.
     */
    private boolean running(EntityLivingBase entity)
    {
        // put() returns the previous count. A first look (or one after the emitter was forgotten)
        // counts as running.
        Integer last = this.lastTicks.put(entity.func_145782_y(), entity.field_70173_aa);
        return last == null || last != entity.field_70173_aa;
    }

    private static List<HudEntry> add(@Nullable List<HudEntry> list, HudEntry entry)
    {
        List<HudEntry> out = list == null ? new ArrayList<>() : list;
        out.add(entry);
        return out;
    }

    private static void put(Map<EntityLivingBase, Map<EntityPlayerMP, Map<String, HudEntry>>> now,
                            EntityLivingBase entity, EntityPlayerMP player, HudEntry entry)
    {
        // LinkedHashMap keeps collection order. A later entry with the same key replaces the
        // earlier one.
        now.computeIfAbsent(entity, k -> new IdentityHashMap<>())
                .computeIfAbsent(player, k -> new LinkedHashMap<>()).put(entry.key, entry);
    }

    private static boolean spectator(EntityLivingBase entity)
    {
        return entity instanceof EntityPlayer && ((EntityPlayer) entity).func_175149_v();
    }

    /**
     * Who may be considered for this emitter: itself if it is a player, plus the players tracking it.
     * Chosen once per check slot; whether each is still connected, alive and in the same world is
     * checked on every call.
     */
    private List<Candidate> candidates(EntityLivingBase entity)
    {
        Checked c = this.checked.get(entity.func_145782_y());
        // Candidates are chosen again when none are cached or the slot has ended.
        if (c == null || !AudienceRules.current(c.from, this.tick))
        {
            List<Candidate> out = new ArrayList<>();
            if (entity instanceof EntityPlayerMP)
            {
                // An emitter that is a player always sees itself: tracking, distance 0.
                out.add(new Candidate((EntityPlayerMP) entity, new AudienceRules.Viewer(true, true, 0.0, false)));
            }
            if (entity.field_70170_p instanceof WorldServer)
            {
                for (EntityPlayer p : ((WorldServer) entity.field_70170_p).func_73039_n().getTrackingPlayers(entity))
                {
                    // The emitter is skipped here because it was already added as self.
                    if (p instanceof EntityPlayerMP && p != entity)
                    {
                        out.add(new Candidate((EntityPlayerMP) p,
                                new AudienceRules.Viewer(false, true, p.func_70068_e(entity), false)));
                    }
                }
            }
            // Storing the slot start rather than the tick keeps each emitter on its own slot. For
            // example, chosen at tick 45 for id 7, it is rechecked at 47, not 65.
            c = new Checked(AudienceRules.slotStart(this.tick, entity.func_145782_y()), out);
            this.checked.put(entity.func_145782_y(), c);
        }

        // Drop players who left, died or changed world since the candidates were chosen.
        List<Candidate> out = new ArrayList<>(c.candidates.size());
        for (Candidate candidate : c.candidates)
        {
            EntityPlayerMP p = candidate.player;
            if (!p.func_193105_t() && !p.field_70128_L && p.field_70170_p == entity.field_70170_p)
            {
                out.add(candidate);
            }
        }
        return out;
    }

    /**
     * Sends one player what changed, as a snapshot where nothing was sent before.
     */
    private void send(PresentationTable table, EntityPlayerMP player, EntityLivingBase entity,
                      Map<String, HudEntry> entries)
    {
        Map<Integer, EntryDiff> forPlayer = this.sent.computeIfAbsent(player.func_110124_au(), k -> new HashMap<>());
        EntryDiff diff = forPlayer.get(entity.func_145782_y());
        // No diff yet means the player holds nothing for this emitter, so a new EntryDiff reports
        // every entry as changed.
        boolean snapshot = diff == null;
        if (snapshot)
        {
            diff = new EntryDiff();
            forPlayer.put(entity.func_145782_y(), diff);
        }

        EntryDiff.Changes changes = diff.update(entries, this.tick);
        // A snapshot is always sent. A change is sent only when something differs.
        if (!snapshot && changes.isEmpty()) return;

        StatusworksNetwork.channel.sendTo(new AudienceEntriesMessage(
                entity.func_145782_y(), snapshot, changes.changed, changes.removed), player);

        if (this.log.isEnabled())
        {
            this.note(table, player.func_70005_c_(), StatusOperations.entityLabel(entity),
                    snapshot ? "snapshot" : "change", changes);
        }
    }

    /**
     * Tells each player about the emitters they held but no longer get, and forgets them.
     */
    private void removeMissing(Map<UUID, Set<Integer>> produced)
    {
        Iterator<Map.Entry<UUID, Map<Integer, EntryDiff>>> it = this.sent.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<UUID, Map<Integer, EntryDiff>> e = it.next();
            Set<Integer> still = produced.get(e.getKey());
            EntityPlayerMP player = null;

            Iterator<Integer> ids = e.getValue().keySet().iterator();
            while (ids.hasNext())
            {
                Integer id = ids.next();
                // A null still means the player got nothing this tick, so every emitter they hold
                // is removed.
                if (still != null && still.contains(id)) continue;

                // The emitter is forgotten even when no message can be sent to the player.
                ids.remove();
                // The player is looked up lazily, at most once per UUID.
                if (player == null) player = playerOf(e.getKey());

                if (player != null && !player.func_193105_t())
                {
                    StatusworksNetwork.channel.sendTo(new AudienceRemoveMessage(id), player);
                    if (this.log.isEnabled())
                    {
                        this.log.note("audience player=" + player.func_70005_c_() + " entity=#" + id + " op=remove");
                    }
                }
            }

            // Players left holding nothing are dropped from sent entirely.
            if (e.getValue().isEmpty()) it.remove();
        }
    }

    @Nullable
    private static EntityPlayerMP playerOf(UUID id)
    {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        // There is no server, so there is no player to send to.
        return server == null ? null : server.func_184103_al().func_177451_a(id);
    }

    private void note(PresentationTable table, String player, String entity, String op, EntryDiff.Changes changes)
    {
        StringBuilder line = new StringBuilder("audience player=").append(player)
                .append(" entity=").append(entity).append(" op=").append(op)
                .append(" changed=").append(changes.changed.size())
                .append(" removed=").append(changes.removed.size()).append(" entries=");

        for (HudEntry e : changes.changed)
        {
            HudDefinition row = table.row(e.definition);
            // An unknown row is logged as "?".
            line.append(row == null ? "?" : row.id).append(e.active ? "" : "/inactive").append(',');
        }
        for (String key : changes.removed)
        {
            line.append('-').append(key).append(',');
        }
        this.log.note(line.toString());
    }
}
