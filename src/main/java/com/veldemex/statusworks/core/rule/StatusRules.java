package com.veldemex.statusworks.core.rule;

import com.veldemex.statusworks.api.definition.ExpirationMode;
import com.veldemex.statusworks.api.definition.Ownership;
import com.veldemex.statusworks.api.definition.RefreshRule;
import com.veldemex.statusworks.api.definition.StatusDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The pure algorithm behind {@link StatusState}: grouping, population,
 * refresh, ticking, removal and countdown reporting.
 *
 * <p>It evaluates only the {@link StatusDefinition} it is handed.
 */
public final class StatusRules {

    /** Group key used when no per-source key applies. */
    public static final UUID NO_SOURCE = new UUID(0L, 0L);

    private StatusRules() {}

    /**
     * Group key for a new application. A status that does not pool by source,
     * or one applied by a source-less caller, shares a single group
     * regardless of the caller's uuid.
     */
    public static UUID groupKey(StatusDefinition definition, @Nullable UUID source) {
        // Only PER_SOURCE statuses with a known source get their own group. Every other case pools
        // under NO_SOURCE, so two callers of a shared status feed one group.
        if (definition.ownership() == Ownership.PER_SOURCE && source != null) return source;
        return NO_SOURCE;
    }

    /** The outcome of one {@link #apply} call. */
    public static final class Applied {
        /** Stacks actually added to the group. */
        public final int added;
        /** Stacks turned away by the limit. */
        public final int rejected;
        /** Instance total before the call. */
        public final int totalBefore;
        /** Instance total after the call. */
        public final int totalAfter;

        Applied(int added, int rejected, int totalBefore, int totalAfter) {
            this.added = added;
            this.rejected = rejected;
            this.totalBefore = totalBefore;
            this.totalAfter = totalAfter;
        }
    }

    /**
     * Adds {@code stacks} stacks of {@code definition} at group {@code key}
     * and returns what happened. Group creation, population, refresh and the
     * limit are all decided here.
     */
    public static Applied apply(StatusDefinition definition, StatusState state,
            UUID key, int stacks, int duration) {
        int totalBefore = state.total();
        // A duration below 1 means the definition's default. For example, 0 or -5 both become
        // defaultDuration().
        int ticks = duration >= 1 ? duration : definition.defaultDuration();
        StatusState.Group group = state.groups.get(key);
        // A group that is present but empty counts as new, so it gets a fresh deadline instead of
        // a refresh of a stale one.
        boolean newGroup = group == null || group.count == 0;
        if (group == null) {
            group = new StatusState.Group();
            state.groups.put(key, group);
        }
        // Clamped at zero so a group already above the limit (after the limit was lowered) adds
        // nothing instead of going negative. With limit 5, count 3 and 4 stacks requested, room is
        // 2, so 2 are added and 2 rejected.
        int room = Math.max(0, definition.limit() - group.count);
        int added = Math.min(stacks, room);
        int rejected = stacks - added;
        ExpirationMode mode = definition.expiration();
        if (mode == ExpirationMode.INDEPENDENT) {
            if (added > 0) {
                // Keyed by absolute expiry age, so stacks applied on the same tick with the same
                // duration share one entry.
                group.stacks.merge(state.age + ticks, added, Integer::sum);
                group.count += added;
            }
        } else if (mode == ExpirationMode.NONE) {
            group.count += added;
            // NONE never expires. A deadline of -1 makes tick() skip the group.
            group.deadline = -1L;
        } else if (newGroup) {
            if (added > 0) {
                group.count += added;
                group.deadline = state.age + ticks;
                group.lastDuration = ticks;
            }
        } else {
            // The refresh runs before the count grows. With refreshOnReject, a full group still
            // has its clock refreshed even though no stack was added.
            if (added > 0 || definition.refreshOnReject()) refresh(definition, state, group, ticks);
            group.count += added;
        }
        // An empty group is never kept. This also covers a group created above that received no
        // stacks.
        if (group.count == 0) state.groups.remove(key);
        // totalBefore was read before any group was created, so the difference is exactly the
        // change made by this call.
        return new Applied(added, rejected, totalBefore, state.total());
    }

    /** Refreshes a synchronized group's expiry. */
    private static void refresh(StatusDefinition definition, StatusState state,
            StatusState.Group group, int ticks) {
        RefreshRule rule = definition.refresh();
        if (rule == RefreshRule.RESET) {
            group.deadline = state.age + ticks;
        } else if (rule == RefreshRule.EXTEND) {
            // An overdue deadline counts as zero remaining, so the extension runs from now.
            long remaining = Math.max(0L, group.deadline - state.age);
            long extended = remaining + ticks;
            int maximum = definition.maximumRemaining();
            // A maximum below 1 means no cap. The cap never shortens existing time. For example,
            // with remaining 30, ticks 50 and maximum 60, the result is 60. With remaining 70,
            // ticks 10 and maximum 60, it stays 70.
            if (maximum >= 1 && extended > maximum) extended = Math.max(remaining, maximum);
            group.deadline = state.age + extended;
        }
        // GRADUAL spaces each later stack by this value, so it is updated whatever the refresh
        // rule.
        group.lastDuration = ticks;
    }

    /**
     * True when a periodic status earns its turn on the tick now ending, i.e.
     * it fires on ticks {@code interval}, {@code 2*interval}, and so on.
     */
    public static boolean intervalDue(StatusDefinition definition, StatusState state) {
        int interval = definition.interval();
        // age is only incremented in tick(), so +1 names the tick now ending. With interval 20
        // this is true at age 19, 39, and so on. An interval below 1 never fires.
        return interval >= 1 && (state.age() + 1L) % interval == 0L;
    }

    /**
     * Advances the clock one tick and expires whatever is due, returning how
     * many stacks left the state through expiry.
     */
    public static int tick(StatusDefinition definition, StatusState state) {
        // The age advances before the checks, so a deadline of age+1 expires on the very next
        // tick.
        state.age++;
        int expired = 0;
        ExpirationMode mode = definition.expiration();
        Iterator<Map.Entry<UUID, StatusState.Group>> it =
                state.groups.entrySet().iterator();
        while (it.hasNext()) {
            StatusState.Group group = it.next().getValue();
            if (mode == ExpirationMode.SHARED) {
                if (group.deadline >= 0 && state.age >= group.deadline) {
                    expired += group.count;
                    group.count = 0;
                }
            } else if (mode == ExpirationMode.GRADUAL) {
                if (group.deadline >= 0 && state.age >= group.deadline && group.count > 0) {
                    group.count--;
                    expired++;
                    // After each drop, the next stack waits a full lastDuration. For example, 3
                    // stacks with lastDuration 100 leave 100, 200 and 300 ticks apart.
                    group.deadline = group.count > 0 ? state.age + group.lastDuration : -1L;
                }
            } else if (mode == ExpirationMode.INDEPENDENT) {
                // Several entries can fall due on one tick, for instance after a restored age
                // jump, so every due entry is drained.
                while (!group.stacks.isEmpty()
                        && group.stacks.firstKey() <= state.age) {
                    int n = group.stacks.pollFirstEntry().getValue();
                    group.count -= n;
                    expired += n;
                }
            }
            // Removal goes through the iterator, because removing through the map during this loop
            // would fail.
            if (group.count <= 0) it.remove();
        }
        return expired;
    }

    /**
     * Removes up to {@code stacks} stacks, soonest-to-expire stack first, from
     * the group {@code key}, or from the whole instance when {@code key} is
     * null. Returns how many were removed. Empty groups are dropped.
     */
    public static int remove(StatusDefinition definition, StatusState state,
            @Nullable UUID key, int stacks) {
        int left = stacks;
        while (left > 0) {
            // With no key, the soonest group is re-chosen on each pass, since the previous one may
            // have just been emptied and dropped.
            UUID groupKey = key != null ? key : soonestGroup(definition, state);
            StatusState.Group group = groupKey == null ? null : state.groups.get(groupKey);
            if (group == null || group.count <= 0) break;
            left -= takeSoonest(definition, group, left);
            if (group.count <= 0) state.groups.remove(groupKey);
        }
        // Zero or negative requests skip the loop and return 0.
        return stacks - left;
    }

    /** The group whose soonest stack expires next, or null for an empty state. */
    @Nullable
    private static UUID soonestGroup(StatusDefinition definition, StatusState state) {
        UUID best = null;
        long bestAge = 0;
        for (Map.Entry<UUID, StatusState.Group> e : state.groups.entrySet()) {
            long age = soonest(definition, e.getValue());
            // The comparison is strict, so ties go to the earliest-inserted group. Groups that
            // never expire rank last but can still be chosen.
            if (best == null || age < bestAge) {
                best = e.getKey();
                bestAge = age;
            }
        }
        return best;
    }

    private static long soonest(StatusDefinition definition, StatusState.Group group) {
        if (definition.expiration() == ExpirationMode.INDEPENDENT) {
            // Long.MAX_VALUE stands for "never expires", so these groups sort after every real
            // deadline.
            return group.stacks.isEmpty() ? Long.MAX_VALUE : group.stacks.firstKey();
        }
        return group.deadline >= 0 ? group.deadline : Long.MAX_VALUE;
    }

    /** Removes up to {@code wanted} stacks from {@code group}, soonest first. */
    private static int takeSoonest(StatusDefinition definition, StatusState.Group group,
            int wanted) {
        Map.Entry<Long, Integer> first = group.stacks.firstEntry();
        int take;
        // Only the first entry is taken per call, and remove() loops for the rest. Synchronized
        // stacks share one clock, so any of them is soonest and the deadline is left alone.
        if (definition.expiration() == ExpirationMode.INDEPENDENT && first != null) {
            take = Math.min(wanted, first.getValue());
            if (take == first.getValue()) group.stacks.pollFirstEntry();
            else group.stacks.put(first.getKey(), first.getValue() - take);
        } else {
            take = Math.min(wanted, group.count);
        }
        group.count -= take;
        // Resetting the deadline on empty lets a later apply() treat the group as new.
        if (group.count <= 0) group.deadline = -1L;
        return take;
    }

    /** Removes every stack from every group. */
    public static void clear(StatusState state) {
        state.groups.clear();
    }

    /**
     * The unexpired stacks of group {@code key} grouped by remaining ticks,
     * soonest first. Empty when the group is absent.
     */
    public static Map<Integer, Integer> stackRemainders(StatusState state, UUID key) {
        Map<Integer, Integer> result = new LinkedHashMap<>();
        StatusState.Group group = state.groups.get(key);
        if (group != null) {
            for (Map.Entry<Long, Integer> e : group.stacks.entrySet()) {
                // Overdue entries report 0 remaining instead of a negative number.
                result.put(clampTicks(e.getKey() - state.age), e.getValue());
            }
        }
        return result;
    }

    private static int clampTicks(long ticks) {
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, ticks));
    }

    /**
     * Sets the population of group {@code key} to {@code count}, clamped to
     * the limit: growing populates a new group at the default duration,
     * refreshes nothing, and shrinking removes soonest-to-expire first.
     */
    public static void setCount(StatusDefinition definition, StatusState state,
            UUID key, int count) {
        // The target is clamped to the range 0 to the limit.
        int target = Math.max(0, Math.min(count, definition.limit()));
        StatusState.Group group = state.groups.get(key);
        int current = group == null ? 0 : group.count;
        if (target > current) {
            ExpirationMode mode = definition.expiration();
            if (group == null) {
                group = new StatusState.Group();
                state.groups.put(key, group);
            }
            int extra = target - current;
            if (mode == ExpirationMode.INDEPENDENT) {
                group.stacks.merge(state.age + definition.defaultDuration(), extra, Integer::sum);
            } else if (mode != ExpirationMode.NONE && current == 0) {
                group.deadline = state.age + definition.defaultDuration();
                group.lastDuration = definition.defaultDuration();
            }
            group.count = target;
        } else if (target < current) {
            // Shrinking goes through remove(), so soonest stacks go first and an emptied group is
            // dropped.
            remove(definition, state, key, current - target);
        }
    }

    /**
     * Ticks until the next stack of group {@code key} (or of any group, when
     * {@code key} is null) expires, or -1 when nothing is running.
     */
    public static int remaining(StatusDefinition definition, StatusState state,
            @Nullable UUID key) {
        long best = Long.MAX_VALUE;
        for (Map.Entry<UUID, StatusState.Group> e : state.groups.entrySet()) {
            if (key != null && !key.equals(e.getKey())) continue;
            best = Math.min(best, soonest(definition, e.getValue()));
        }
        // This returns -1 for an empty state, an absent key, or groups that never expire.
        if (best == Long.MAX_VALUE) return -1;
        return clampTicks(best - state.age);
    }

    /** True when the status survives its carrier's death. */
    public static boolean survivesDeath(StatusDefinition definition, boolean player) {
        return DeathRules.survivesDeath(definition.deathRule(), player);
    }

    /** True when the status is copied onto its carrier's clone. */
    public static boolean copiedOnClone(StatusDefinition definition, boolean wasDeath) {
        return DeathRules.copiedOnClone(definition.deathRule(), wasDeath);
    }

    /**
     * Re-derives an instance from the current definition: merges the bucket
     * shape to match the ownership, turns the time model between synchronized
     * and independent, fills the fields the new model needs, and clamps each
     * group to the limit. Returns whether anything changed.
     */
    public static boolean fit(StatusDefinition definition, StatusState state) {
        boolean changed = false;
        if (definition.ownership() != Ownership.PER_SOURCE) {
            // Pooling runs first so the pass below sees the merged group.
            changed = mergeIntoNoSource(state);
        }
        ExpirationMode mode = definition.expiration();
        // The keys are copied because setCount() can remove groups during the loop.
        for (UUID key : new ArrayList<>(state.groups.keySet())) {
            StatusState.Group group = state.groups.get(key);
            if (group.count <= 0) {
                state.groups.remove(key);
                changed = true;
                continue;
            }
            if (mode == ExpirationMode.INDEPENDENT) {
                if (group.stacks.isEmpty()) {
                    // Every held stack takes the old shared deadline, or the default duration when
                    // there was none.
                    long at = group.deadline >= 0 ? group.deadline
                            : state.age + definition.defaultDuration();
                    group.stacks.put(at, group.count);
                    group.deadline = -1L;
                    changed = true;
                }
            } else {
                if (!group.stacks.isEmpty()) {
                    // The group now expires when its first pending stack would have.
                    group.deadline = group.stacks.firstKey();
                    group.stacks.clear();
                    changed = true;
                }
                if (mode == ExpirationMode.NONE) {
                    if (group.deadline >= 0) {
                        group.deadline = -1L;
                        changed = true;
                    }
                } else {
                    if (group.deadline < 0) {
                        group.deadline = state.age + definition.defaultDuration();
                        changed = true;
                    }
                    if (group.lastDuration < 1) group.lastDuration = definition.defaultDuration();
                }
            }
            if (group.count > definition.limit()) {
                // setCount() trims the soonest-expiring stacks first.
                setCount(definition, state, key, definition.limit());
                changed = true;
            }
        }
        return changed;
    }

    /** Pools every group into {@link #NO_SOURCE}, keeping the earliest deadline. */
    private static boolean mergeIntoNoSource(StatusState state) {
        boolean other = false;
        for (UUID key : state.groups.keySet()) {
            if (!NO_SOURCE.equals(key)) {
                other = true;
                break;
            }
        }
        // Only NO_SOURCE is present, so there is nothing to pool.
        if (!other) return false;
        StatusState.Group merged = new StatusState.Group();
        for (StatusState.Group group : state.groups.values()) {
            merged.count += group.count;
            if (group.deadline >= 0
                    && (merged.deadline < 0 || group.deadline < merged.deadline)) {
                merged.deadline = group.deadline;
            }
            // The longest spacing is kept for GRADUAL.
            merged.lastDuration = Math.max(merged.lastDuration, group.lastDuration);
            for (Map.Entry<Long, Integer> e : group.stacks.entrySet()) {
                // Entries with the same expiry age add up instead of overwriting each other.
                merged.stacks.merge(e.getKey(), e.getValue(), Integer::sum);
            }
        }
        state.groups.clear();
        state.groups.put(NO_SOURCE, merged);
        return true;
    }

    /** Stacks in group {@code key}. */
    public static int count(StatusState state, UUID key) {
        StatusState.Group group = state.groups.get(key);
        return group == null ? 0 : group.count;
    }
}
