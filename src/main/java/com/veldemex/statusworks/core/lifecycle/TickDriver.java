package com.veldemex.statusworks.core.lifecycle;

import com.veldemex.statusworks.core.contribution.ContributionManager;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.diagnostic.Timings;
import com.veldemex.statusworks.core.mark.MarkStore;
import com.veldemex.statusworks.core.state.CooldownOperations;
import com.veldemex.statusworks.core.state.EntityState;
import com.veldemex.statusworks.core.state.PoolOperations;
import com.veldemex.statusworks.core.state.StatusOperations;
import com.veldemex.statusworks.network.AudienceSender;
import com.veldemex.statusworks.network.OwnEntriesSender;

import java.util.function.BiConsumer;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Server-side driver: ticks the statuses, pools and cooldowns of tracked entities at the end of each world tick, runs the
 * contribution, mark and network work at the end of each server tick, and keeps the tracked set and the mark bookkeeping in
 * step with entities joining, leaving, travelling and logging out.
 */
public final class TickDriver
{
    /** The entities ticked each world tick, grouped by world, each with its last seen tick count. */
    private final ActiveEntities active = new ActiveEntities();

    /**
     * Holds the travel and logout notes, keyed by UUID and server tick, that decide how a later
     * removal is classified.
     */
    private final RemovalClassifier classifier = new RemovalClassifier();
    /**
     * Count of ended server ticks, starting at 0, so failed groups are retried on the very first
     * end tick (0 % 20 == 0).
     */
    private long serverTicks;

    private final StatusOperations statuses;
    private final PoolOperations pools;
    private final CooldownOperations cooldowns;
    private final MarkStore marks;
    private final OwnEntriesSender ownEntries;
    private final AudienceSender audience;
    private final ContributionManager contributions;
    private final Timings timings;
    private final DiagnosticLog diagnosticLog;

    public TickDriver(StatusOperations statuses, PoolOperations pools, CooldownOperations cooldowns, MarkStore marks, OwnEntriesSender ownEntries, AudienceSender audience, ContributionManager contributions, Timings timings, DiagnosticLog diagnosticLog)
    {
        this.statuses = statuses;
        this.pools = pools;
        this.cooldowns = cooldowns;
        this.marks = marks;
        this.ownEntries = ownEntries;
        this.audience = audience;
        this.contributions = contributions;
        this.timings = timings;
        this.diagnosticLog = diagnosticLog;
    }

    /** Put a server-side entity in the tracked set of its current world. */
    public void track(EntityLivingBase entity)
    {
        // An entity with a null field_70170_p is skipped rather than dereferenced. onWorldTick
        // matches entries to event.world by this same field.
        if (entity.field_70170_p != null && !entity.field_70170_p.field_72995_K)
        {
            // Stored with the current field_70173_aa, so the entity is not ticked until that count
            // advances.
            active.add(entity.field_70170_p, entity, entity.field_70173_aa);
        }
    }

    /** Visit every tracked entity that has a state. */
    public void forEachTracked(BiConsumer<EntityLivingBase, EntityState> action)
    {
        for (ActiveEntities.Tracked tracked : active.all())
        {
            EntityState state = tracked.entity.getCapability(EntityState.CAPABILITY, null);
            if (state != null)
            {
                action.accept(tracked.entity, state);
            }
        }
    }

    /** Number of tracked entities. */
    public int trackedCount()
    {
        return active.size();
    }

    /**
     * Tick statuses, pools and cooldowns of each entity tracked in this world, at most once per tick of the entity. An entity
     * that has moved to another world is handed over to that world's set; one without state, or whose state ends empty, is
     * untracked.
     */
    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent event)
    {
        if (event.phase == TickEvent.Phase.END && event.side == Side.SERVER)
        {
            long start = System.nanoTime();
            for (ActiveEntities.Tracked tracked : active.snapshot(event.world))
            {
                EntityLivingBase entity = tracked.entity;
                // The entry is handed over and skipped in this pass, so it is never ticked against
                // the world it has left.
                if (entity.field_70170_p != event.world)
                {
                    boolean moved = active.moveToCurrentWorld(event.world, tracked);
                    if (diagnosticLog.isEnabled())
                    {
                        diagnosticLog.note("track-move entity=" + StatusOperations.entityLabel(entity)
                                + " from=" + dim(event.world) + " to=" + dim(entity.field_70170_p) + " moved=" + moved);
                    }
                    continue;
                }

                // It stays tracked but is not ticked, and lastTicksExisted is not updated.
                // Untracking comes through onRemoved.
                if (!entity.func_70089_S())
                {
                    continue;
                }

                // Skip an entity whose tick count has not advanced since it was last ticked.
                int now = entity.field_70173_aa;
                // This guards against double ticks within a server tick. For example, with a last
                // count of 40, a count still at 40 is skipped, while 41 is ticked and stored.
                if (now == tracked.lastTicksExisted)
                {
                    continue;
                }
                // Updated before the state lookup, so an entity dropped for having no state still
                // records this count.
                tracked.lastTicksExisted = now;

                EntityState state = entity.getCapability(EntityState.CAPABILITY, null);
                if (state == null)
                {
                    active.remove(entity);
                    continue;
                }
                // The order is statuses, pools, then cooldowns. Emptiness is checked only after
                // all three, so an entity whose last entry ended this tick is dropped.
                statuses.tick(entity, state);
                pools.tick(entity, state);
                cooldowns.tick(entity, state);
                if (state.isEmpty())
                {
                    // It returns to the set only through track() or onJoin.
                    active.remove(entity);
                }
            }

            // This adds the world-tick time. onServerTick adds its own time and closes the total
            // with endTick.
            timings.add(System.nanoTime() - start);
        }
    }

    /** Start the contribution manager's server tick before other handlers run. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onServerTickStart(TickEvent.ServerTickEvent event)
    {
        if (event.phase == TickEvent.Phase.START)
        {
            // HIGHEST priority, so this runs before other START handlers of the server tick.
            contributions.beginServerTick();
        }
    }

    /**
     * Run the deferred contribution passes, retry failed groups once every 20 server ticks, then tick marks and the
     * senders and advance the server tick counter.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event)
    {
        if (event.phase == TickEvent.Phase.END)
        {
            long start = System.nanoTime();
            contributions.runDeferredPasses();
            // Runs when serverTicks is 0, 20, 40, and so on.
            if (serverTicks % 20L == 0L)
            {
                contributions.retryFailedGroups();
            }
            // Marks and both senders see the same count, taken before the increment.
            marks.tick(serverTicks);
            ownEntries.tick(serverTicks);
            audience.tick(serverTicks);
            timings.add(System.nanoTime() - start);
            timings.endTick();
            diagnosticLog.tick();
            serverTicks++;
            // forget receives the incremented count.
            classifier.forget(serverTicks);
        }
    }

    // Note the travel so the removal that follows is classified as a dimension change.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onTravel(EntityTravelToDimensionEvent event)
    {
        // This handler has LOWEST priority and does not receive cancelled events, so a travel
        // cancelled by an earlier handler is never noted.
        if (!event.getEntity().field_70170_p.field_72995_K)
        {
            classifier.noteTravel(event.getEntity().func_110124_au(), serverTicks);
        }
    }

    // Note the logout for the player's lowest mount and every passenger on it, so their removals are classified as a logout.
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        Entity root = event.player.func_184208_bv();
        classifier.noteLogout(root.func_110124_au(), serverTicks);
        for (Entity passenger : root.func_184182_bu())
        {
            classifier.noteLogout(passenger.func_110124_au(), serverTicks);
        }
    }

    /**
     * An entity removed from a world: mark its state as out of the world and notify contributions when it was in that world,
     * untrack it, and when it was tracked or takes part in marks, classify the removal and report it to the mark store.
     */
    private void onRemoved(World world, Entity entity)
    {
        // Only when field_70170_p is the removing world. An entity that has already moved keeps
        // its in-world flag and its contributions.
        if (entity instanceof EntityLivingBase && entity.field_70170_p == world)
        {
            EntityState left = entity.getCapability(EntityState.CAPABILITY, null);
            if (left != null)
            {
                left.setInWorld(false);
            }
            contributions.leave((EntityLivingBase) entity);
        }
        // Checked before untracking, and only for EntityLivingBase, so the mark store never
        // receives a non-living entity.
        boolean participant = entity instanceof EntityLivingBase && marks.participates(entity.func_110124_au());
        // An untracked non-participant stops here. A tracked entity is classified even without
        // marks, which feeds the diagnostic line.
        if (!active.remove(world, entity))
        {
            if (diagnosticLog.isEnabled() && entity instanceof EntityLivingBase)
            {
                // An untracked entity that still holds state.
                EntityState state = entity.getCapability(EntityState.CAPABILITY, null);
                if (state != null && !state.isEmpty())
                {
                    diagnosticLog.note("removal-untracked entity=" + StatusOperations.entityLabel(entity) + " dim=" + dim(world) + " entityWorldDim=" + dim(entity.field_70170_p));
                }
            }
            if (!participant)
            {
                return;
            }
        }
        // Health at or below 0 counts as a death. It is passed with field_70128_L so the
        // classifier can tell death from other removals.
        boolean died = entity instanceof EntityLivingBase && ((EntityLivingBase) entity).func_110143_aJ() <= 0.0f;
        RemovalClassifier.Removal removal = classifier.classify(entity.func_110124_au(), died, entity.field_70128_L, serverTicks);
        if (diagnosticLog.isEnabled())
        {
            diagnosticLog.note("removal entity=" + StatusOperations.entityLabel(entity) + " dim=" + dim(world) + " kind=" + removal.text() + " ends=" + removal.ends() + (participant ? " marks=yes" : ""));
        }
        if (participant)
        {
            // DEATH goes to onDeath and GONE to participantGone. Every other kind only marks the
            // participant as having left.
            if (removal == RemovalClassifier.Removal.DEATH)
            {
                marks.onDeath((EntityLivingBase) entity);
            }
            else if (removal == RemovalClassifier.Removal.GONE)
            {
                marks.participantGone(entity.func_110124_au(), serverTicks);
            }
            else
            {
                marks.participantLeft(entity.func_110124_au());
            }
        }
    }

    /**
     * An entity joining a server world: when JoinRule counts the join as an add, mark its state as in the world, report the
     * load to statuses, marks and contributions, and track it if its state is not empty.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onJoin(EntityJoinWorldEvent event)
    {
        // receiveCanceled is set, so cancelled joins reach JoinRule, which weighs the cancel flag,
        // whether the entity is a player, and field_98038_p.
        if (event.getWorld().field_72995_K || !(event.getEntity() instanceof EntityLivingBase))
        {
            return;
        }
        if (!JoinRule.added(event.isCanceled(), event.getEntity() instanceof EntityPlayer, event.getEntity().field_98038_p))
        {
            return;
        }
        EntityLivingBase entity = (EntityLivingBase) event.getEntity();
        EntityState state = entity.getCapability(EntityState.CAPABILITY, null);
        if (state == null)
        {
            return;
        }
        // Set before the three reports, which run in the order statuses, marks, contributions.
        state.setInWorld(true);
        statuses.reportLoad(entity, state);
        marks.onJoin(entity, state);
        contributions.onJoin(entity, state);
        // An entity with empty state is not tracked. It can be added later through track().
        if (!state.isEmpty())
        {
            active.add(event.getWorld(), entity, entity.field_70173_aa);
            if (diagnosticLog.isEnabled())
            {
                diagnosticLog.note("join entity=" + StatusOperations.entityLabel(entity) + " dim=" + dim(event.getWorld()) + " entityWorldDim=" + dim(entity.field_70170_p));
            }
        }
    }

    /** The world's dimension id, or {@code Integer.MIN_VALUE} for no world. */
    private static int dim(World world)
    {
        // Integer.MIN_VALUE is used only in diagnostic text, standing for no world.
        return world == null ? Integer.MIN_VALUE : world.field_73011_w.getDimension();
    }

    /** Attach the removal listener to each server world, and load the mark data with the overworld. */
    @SubscribeEvent
    public void onWorldLoad(WorldEvent.Load event)
    {
        if (!event.getWorld().field_72995_K)
        {
            // A new listener is added every time a server world loads.
            event.getWorld().func_72954_a(new WorldRemovalListener(event.getWorld(), this::onRemoved));
            // Dimension 0 owns the mark data. Other dimensions only report their unload to the
            // mark store.
            if (event.getWorld().field_73011_w.getDimension() == 0)
            {
                marks.load(event.getWorld());
            }
        }
    }

    /**
     * Unload the marks with the overworld, or tell the mark store another world is unloading; then drop the world's tracked
     * entities, marking the state of those still in it as out of the world.
     */
    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload event)
    {
        if (!event.getWorld().field_72995_K)
        {
            if (event.getWorld().field_73011_w.getDimension() == 0)
            {
                marks.unload();
            }
            else
            {
                marks.onWorldUnload(event.getWorld());
            }

            for (EntityLivingBase dropped : active.forgetWorld(event.getWorld()))
            {
                EntityState state = dropped.getCapability(EntityState.CAPABILITY, null);
                // Only entities whose field_70170_p is still the unloading world lose their
                // in-world flag. Entities that have already moved keep theirs.
                if (state != null && dropped.field_70170_p == event.getWorld())
                {
                    state.setInWorld(false);
                }
                if (diagnosticLog.isEnabled())
                {
                    diagnosticLog.note("world-unload dim=" + dim(event.getWorld()) + " dropped entity=" + StatusOperations.entityLabel(dropped) + " entityWorldDim=" + dim(dropped.field_70170_p));
                }
            }
        }
    }
}
