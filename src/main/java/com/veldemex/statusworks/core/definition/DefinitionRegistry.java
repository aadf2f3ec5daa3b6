/*
 * Collects status, pool, cooldown and mark definitions in four pending lists through the register
 * methods, then checks them all in one call to freeze. Freeze takes each kind in turn (statuses,
 * pools, cooldowns, marks), claims ids first come first served, runs that kind's validator, and
 * moves passing definitions into an insertion-ordered map while failures go into one shared error
 * list and a per-kind map of invalid ids to origins. Registration must come before freeze; after
 * it every register call is refused. checkLateAttributes may run afterwards to drop entries whose
 * attribute contributions this server does not know, adding to the same error list. Every public
 * method synchronizes on the registry, and the listing methods hand out copies.
 */
package com.veldemex.statusworks.core.definition;

import com.veldemex.statusworks.api.RegistrationResult;
import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.api.definition.Direction;
import com.veldemex.statusworks.api.definition.ExpirationMode;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.MarkSide;
import com.veldemex.statusworks.api.definition.ParticleAudience;
import com.veldemex.statusworks.api.definition.Particles;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.Presentation;
import com.veldemex.statusworks.api.definition.Progression;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.api.definition.ValueForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Holds status definitions during registration and a checked set at
 * freeze. Before freeze, definitions are accepted whole and in order.
 * Freeze validates all of them together: ids must be unique, every mode
 * token is checked at once, and bad values are reported together. A
 * definition that fails validation is never registered, but its id is
 * remembered along with its origin.
 *
 * <p>
 * The attribute-id check is pushed in from outside
 * ({@link #checkLateAttributes}).
 */
public final class DefinitionRegistry
{

    /** An id is non-empty and contains no whitespace. */
    private static final Pattern ID = Pattern.compile("\\S+");

    /** The vanilla attribute ids. */
    public static final Set<String> VANILLA_ATTRIBUTES = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(
                    "generic.maxHealth", "generic.followRange", "generic.knockbackResistance",
                    "generic.movementSpeed", "generic.flyingSpeed", "generic.attackDamage",
                    "generic.attackSpeed", "generic.armor", "generic.armorToughness",
                    "generic.luck", "generic.reachDistance", "forge.swimSpeed",
                    "horse.jumpStrength", "zombie.spawnReinforcements")));

    /** Vanilla particle types with no extra arguments, for particle effects. */
    public static final Set<String> PARTICLE_TYPES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("explode", "largeexplode", "hugeexplosion", "fireworksSpark",
                    "bubble", "splash", "wake", "suspended", "depthsuspend", "crit",
                    "magicCrit", "smoke", "largesmoke", "spell", "instantSpell", "mobSpell",
                    "mobSpellAmbient", "witchMagic", "dripWater", "dripLava", "angryVillager",
                    "happyVillager", "townaura", "note", "portal", "enchantmenttable",
                    "flame", "lava", "footstep", "cloud", "reddust", "snowballpoof",
                    "snowshovel", "slime", "heart", "barrier", "droplet", "dragonbreath",
                    "endRod", "damageIndicator", "sweepAttack", "totem", "spit")));

    /** Particle types that accept a custom color. */
    public static final Set<String> COLORED_PARTICLES = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList("reddust", "mobSpell", "mobSpellAmbient")));

    /** Whether {@code type} names a registered contribution type; supplied from outside. */
    private final Predicate<String> knownType;

    /** A registry that accepts no types at all: a standalone default. */
    public DefinitionRegistry()
    {
        // Delegates with a predicate that answers false for every id, so any contribution that is
        // not an attribute fails with unknown-type during freeze.
        this(id -> false);
    }

    /**
     * The predicate must not be null: validateContributions calls it for every non-attribute
     * contribution whose target passes the id pattern.
     */
    public DefinitionRegistry(Predicate<String> knownType)
    {
        this.knownType = knownType;
    }

    /** A status that passed every check at freeze, with its origin. */
    public static final class Entry
    {
        private final StatusDefinition definition;
        private final String origin;
        /**
         * Taken from the map size just before insertion, so it counts only accepted entries: if A
         * passes, B fails and C passes, A gets 0 and C gets 1. Entries later removed by
         * checkLateAttributes leave gaps in this numbering.
         */
        private final int order;

        Entry(StatusDefinition definition, String origin, int order)
        {
            this.definition = definition;
            this.origin = origin;
            this.order = order;
        }

        /** The validated definition. */
        public StatusDefinition definition()
        {
            return this.definition;
        }

        /** Where it was registered from, for reports. */
        public String origin()
        {
            return this.origin;
        }

        /** Registration order, for a stable listing. */
        public int order()
        {
            return this.order;
        }
    }

    /** One failed check, reported together at freeze. */
    public static final class Error
    {
        /**
         * The definition id as shown in reports; "<null>" when the definition had no id.
         */
        public final String id;
        /**
         * A short code such as duplicate-id, bad-limit or unknown-mode that groups errors of one
         * kind.
         */
        public final String reason;
        public final String message;
        /**
         * The origin string passed at registration, stored as given and possibly null.
         */
        public final String origin;

        Error(String id, String reason, String message, String origin)
        {
            this.id = id;
            this.reason = reason;
            this.message = message;
            this.origin = origin;
        }

        @Override
        public String toString()
        {
            // Yields one report line, for example: foo [bad-limit] limit 0 is below 1 (source
            // scripts/a.zs).
            return this.id + " [" + this.reason + "] " + this.message
                    + " (source " + this.origin + ")";
        }
    }

    /** A pool that passed every check at freeze, with its origin. */
    public static final class PoolEntry
    {
        /**
         * Same shape as Entry; the order counts accepted pools only, independent of the status
         * numbering.
         */
        private final PoolDefinition definition;
        private final String origin;
        private final int order;

        PoolEntry(PoolDefinition definition, String origin, int order)
        {
            this.definition = definition;
            this.origin = origin;
            this.order = order;
        }

        public PoolDefinition definition()
        {
            return this.definition;
        }

        public String origin()
        {
            return this.origin;
        }

        public int order()
        {
            return this.order;
        }
    }

    /** A cooldown that passed every check at freeze, with its origin. */
    public static final class CooldownEntry
    {
        /**
         * Same shape as Entry, numbered among accepted cooldowns only.
         */
        private final CooldownDefinition definition;
        private final String origin;
        private final int order;

        CooldownEntry(CooldownDefinition definition, String origin, int order)
        {
            this.definition = definition;
            this.origin = origin;
            this.order = order;
        }

        public CooldownDefinition definition()
        {
            return this.definition;
        }

        public String origin()
        {
            return this.origin;
        }

        public int order()
        {
            return this.order;
        }
    }

    /** A mark that passed every check at freeze, with its origin. */
    public static final class MarkEntry
    {
        /**
         * Same shape as Entry, numbered among accepted marks only; checkLateAttributes may remove
         * it later.
         */
        private final MarkDefinition definition;
        private final String origin;
        private final int order;

        MarkEntry(MarkDefinition definition, String origin, int order)
        {
            this.definition = definition;
            this.origin = origin;
            this.order = order;
        }

        public MarkDefinition definition()
        {
            return this.definition;
        }

        public String origin()
        {
            return this.origin;
        }

        public int order()
        {
            return this.order;
        }
    }

    /**
     * A mark held with its origin between registerMark and freeze; nothing about it is checked
     * yet.
     */
    private static final class PendingMark
    {
        final MarkDefinition definition;
        final String origin;

        PendingMark(MarkDefinition definition, String origin)
        {
            this.definition = definition;
            this.origin = origin;
        }
    }

    /**
     * A cooldown held with its origin between registerCooldown and freeze.
     */
    private static final class PendingCooldown
    {
        final CooldownDefinition definition;
        final String origin;

        PendingCooldown(CooldownDefinition definition, String origin)
        {
            this.definition = definition;
            this.origin = origin;
        }
    }

    /**
     * A status held with its origin between registerStatus and freeze.
     */
    private static final class Pending
    {
        final StatusDefinition definition;
        final String origin;

        Pending(StatusDefinition definition, String origin)
        {
            this.definition = definition;
            this.origin = origin;
        }
    }

    /**
     * A pool held with its origin between registerPool and freeze.
     */
    private static final class PendingPool
    {
        final PoolDefinition definition;
        final String origin;

        PendingPool(PoolDefinition definition, String origin)
        {
            this.definition = definition;
            this.origin = origin;
        }
    }

    /**
     * Filled by the register methods in call order and emptied by freeze, so their order decides
     * which of two same-id definitions wins.
     */
    private final List<Pending> pending = new ArrayList<>();
    private final List<PendingPool> pendingPools = new ArrayList<>();
    private final List<PendingCooldown> pendingCooldowns = new ArrayList<>();
    private final List<PendingMark> pendingMarks = new ArrayList<>();
    /**
     * Accepted marks by id; the linked map keeps freeze order, which marks() reports.
     */
    private final Map<String, MarkEntry> marks = new LinkedHashMap<>();
    /**
     * Ids of marks that failed a check, each mapped to the origin of the last failing definition
     * under that id.
     */
    private final Map<String, String> invalidMarkOrigins = new LinkedHashMap<>();

    /**
     * Accepted statuses by id, in freeze order; empty until freeze runs.
     */
    private final Map<String, Entry> statuses = new LinkedHashMap<>();
    private final Map<String, PoolEntry> pools = new LinkedHashMap<>();
    private final Map<String, CooldownEntry> cooldowns = new LinkedHashMap<>();

    /**
     * Failed status ids mapped to origins; duplicate-id rejections are recorded only in errors,
     * not here.
     */
    private final Map<String, String> invalidOrigins = new LinkedHashMap<>();
    private final Map<String, String> invalidPoolOrigins = new LinkedHashMap<>();
    private final Map<String, String> invalidCooldownOrigins = new LinkedHashMap<>();

    /**
     * Shared by freeze and checkLateAttributes; grows over the registry's life and is never
     * cleared.
     */
    private final List<Error> errors = new ArrayList<>();

    /**
     * Read and written only under the registry monitor; set once, at the end of the first freeze.
     */
    private boolean frozen;

    /**
     * Accepts a definition until freeze. Whole and in order; a {@code null}
     * definition is refused.
     */
    public synchronized RegistrationResult registerStatus(@Nullable StatusDefinition definition, String origin)
    {
        // Checked before the null test, so a null definition arriving after freeze gets the frozen
        // message naming "<null>" rather than the null message.
        if (this.frozen)
        {
            String id = definition == null ? "<null>" : definition.id();

            return RegistrationResult.refused("definitions are frozen; " + id
                    + " from " + origin + " was registered after game startup");
        }

        if (definition == null)
        {
            return RegistrationResult.refused("definition is null");
        }

        // Nothing is validated here; every problem surfaces at freeze, and origin is kept exactly
        // as passed.
        this.pending.add(new Pending(definition, origin));

        return RegistrationResult.accepted();
    }

    /** Accepts a pool definition until freeze. */
    public synchronized RegistrationResult registerPool(@Nullable PoolDefinition definition, String origin)
    {
        // Same order of tests as registerStatus: frozen first, then null.
        if (this.frozen)
        {
            String id = definition == null ? "<null>" : definition.id();

            return RegistrationResult.refused("definitions are frozen; pool " + id
                    + " from " + origin + " was registered after game startup");
        }

        if (definition == null)
        {
            return RegistrationResult.refused("definition is null");
        }

        this.pendingPools.add(new PendingPool(definition, origin));

        return RegistrationResult.accepted();
    }

    /** Accepts a cooldown definition until freeze. */
    public synchronized RegistrationResult registerCooldown(@Nullable CooldownDefinition definition, String origin)
    {
        // Same order of tests as registerStatus: frozen first, then null.
        if (this.frozen)
        {
            String id = definition == null ? "<null>" : definition.id();

            return RegistrationResult.refused("definitions are frozen; cooldown " + id
                    + " from " + origin + " was registered after game startup");
        }

        if (definition == null)
        {
            return RegistrationResult.refused("definition is null");
        }

        this.pendingCooldowns.add(new PendingCooldown(definition, origin));

        return RegistrationResult.accepted();
    }

    /** Accepts a mark definition until freeze. */
    public synchronized RegistrationResult registerMark(@Nullable MarkDefinition definition, String origin)
    {
        // Same order of tests as registerStatus: frozen first, then null.
        if (this.frozen)
        {
            String id = definition == null ? "<null>" : definition.id();

            return RegistrationResult.refused("definitions are frozen; mark " + id
                    + " from " + origin + " was registered after game startup");
        }

        if (definition == null)
        {
            return RegistrationResult.refused("definition is null");
        }

        this.pendingMarks.add(new PendingMark(definition, origin));

        return RegistrationResult.accepted();
    }

    /**
     * Checks every accepted definition together and ends the registration
     * phase. Idempotent after the first call.
     */
    public synchronized List<Error> freeze()
    {
        // Later calls return the same error list. Collections.unmodifiableList wraps it without
        // copying, so errors that checkLateAttributes adds afterwards show through any list freeze
        // returned.
        if (this.frozen)
        {
            return Collections.unmodifiableList(this.errors);
        }

        // Maps each id to the origin of the first definition that used it. The claim is made
        // before validation, so a first definition that fails still blocks later ones: if A from
        // x.zs has limit 0 and A from y.zs is valid, y.zs gets duplicate-id and no A is
        // registered.
        Map<String, String> claimed = new LinkedHashMap<>();

        for (Pending p : this.pending)
        {
            String id = p.definition.id();

            // Null ids skip the duplicate test, so several null-id definitions are each validated
            // and each reports bad-id under "<null>".
            if (id != null && claimed.containsKey(id))
            {
                this.errors.add(new Error(id, "duplicate-id",
                        "already registered by " + claimed.get(id), p.origin));

                continue;
            }

            if (id != null)
            {
                claimed.put(id, p.origin);
            }

            List<Error> found = validate(p.definition, p.origin);

            if (found.isEmpty())
            {
                // id is non-null here, since a null id always adds a bad-id error and so keeps
                // found from being empty.
                this.statuses.put(id, new Entry(p.definition, p.origin, this.statuses.size()));
            }
            else
            {
                this.errors.addAll(found);
                // found is non-empty in this branch, so get(0) is safe; a null id is recorded as
                // "<null>", and later failures under the same id overwrite the origin.
                this.invalidOrigins.put(found.get(0).id, p.origin);
            }
        }

        // Emptied so pending definitions are not held after freeze; the frozen flag blocks any new
        // ones.
        this.pending.clear();

        // Pools run through the same steps as statuses but claim ids in their own map, so a pool
        // may share an id with a status.
        Map<String, String> claimedPools = new LinkedHashMap<>();

        for (PendingPool p : this.pendingPools)
        {
            String id = p.definition.id();

            if (id != null && claimedPools.containsKey(id))
            {
                this.errors.add(new Error(id, "duplicate-id",
                        "pool already registered by " + claimedPools.get(id), p.origin));

                continue;
            }

            if (id != null)
            {
                claimedPools.put(id, p.origin);
            }

            List<Error> found = validatePool(p.definition, p.origin);

            if (found.isEmpty())
            {
                this.pools.put(id, new PoolEntry(p.definition, p.origin, this.pools.size()));
            }
            else
            {
                this.errors.addAll(found);
                this.invalidPoolOrigins.put(found.get(0).id, p.origin);
            }
        }

        this.pendingPools.clear();

        // Cooldown ids form a separate namespace as well, claimed first come first served like the
        // others.
        Map<String, String> claimedCooldowns = new LinkedHashMap<>();

        for (PendingCooldown p : this.pendingCooldowns)
        {
            String id = p.definition.id();

            if (id != null && claimedCooldowns.containsKey(id))
            {
                this.errors.add(new Error(id, "duplicate-id",
                        "cooldown already registered by " + claimedCooldowns.get(id), p.origin));

                continue;
            }

            if (id != null)
            {
                claimedCooldowns.put(id, p.origin);
            }

            List<Error> found = validateCooldown(p.definition, p.origin);

            if (found.isEmpty())
            {
                this.cooldowns.put(id, new CooldownEntry(p.definition, p.origin, this.cooldowns.size()));
            }
            else
            {
                this.errors.addAll(found);
                this.invalidCooldownOrigins.put(found.get(0).id, p.origin);
            }
        }

        this.pendingCooldowns.clear();

        // Mark ids form the fourth separate namespace; marks are checked last, so their errors
        // follow all other kinds in the list.
        Map<String, String> claimedMarks = new LinkedHashMap<>();

        for (PendingMark p : this.pendingMarks)
        {
            String id = p.definition.id();

            if (id != null && claimedMarks.containsKey(id))
            {
                this.errors.add(new Error(id, "duplicate-id",
                        "mark already registered by " + claimedMarks.get(id), p.origin));

                continue;
            }

            if (id != null)
            {
                claimedMarks.put(id, p.origin);
            }

            List<Error> found = validateMark(p.definition, p.origin);

            if (found.isEmpty())
            {
                this.marks.put(id, new MarkEntry(p.definition, p.origin, this.marks.size()));
            }
            else
            {
                this.errors.addAll(found);
                this.invalidMarkOrigins.put(found.get(0).id, p.origin);
            }
        }

        this.pendingMarks.clear();

        // Set only after all four loops, so the early return at the top applies from here on.
        this.frozen = true;

        return Collections.unmodifiableList(this.errors);
    }

    /** Checks one definition. Collects everything wrong with it at once. */
    List<Error> validate(StatusDefinition d, String origin)
    {
        // No check stops early, so one definition can produce several errors: limit 0 together
        // with an unrecognized refresh token yields bad-limit and unknown-mode.
        List<Error> found = new ArrayList<>();
        // The id used in every error; a null id appears as "<null>".
        String id = d.id() == null ? "<null>" : d.id();

        // matches() requires the whole string to be non-whitespace, so both the empty string and
        // "a b" fail.
        if (d.id() == null || !ID.matcher(d.id()).matches())
        {
            found.add(new Error(id, "bad-id",
                    "id must be non-empty and contain no whitespace", origin));
        }

        if (d.limit() < 1)
        {
            found.add(new Error(id, "bad-limit",
                    "limit " + d.limit() + " is below 1", origin));
        }

        // A null mode is treated as a token that did not match any known value, and the raw text
        // is quoted in the message; the three checks below handle their modes the same way.
        if (d.expiration() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "expiration \"" + d.expirationText()
                            + "\" is not shared, gradual, independent, or none", origin));
        }

        if (d.refresh() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "refresh \"" + d.refreshText()
                            + "\" is not reset, extend, or preserve", origin));
        }

        if (d.ownership() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "ownership \"" + d.ownershipText()
                            + "\" is not shared or per_source", origin));
        }

        if (d.deathRule() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "death rule \"" + d.deathRuleText() + "\" is not clear or keep", origin));
        }

        // Only NONE skips the duration check; a null expiration is not NONE, so its duration is
        // still tested.
        if (d.expiration() != ExpirationMode.NONE && d.defaultDuration() < 1)
        {
            found.add(new Error(id, "bad-duration",
                    "default duration " + d.defaultDuration() + " is below 1 tick", origin));
        }

        // NO_MAXIMUM is exempt; every other value must be at least 1 tick.
        if (d.maximumRemaining() != StatusDefinition.NO_MAXIMUM && d.maximumRemaining() < 1)
        {
            found.add(new Error(id, "bad-maximum",
                    "maximum remaining time " + d.maximumRemaining() + " is below 1 tick", origin));
        }

        // The interval matters only when an interval handler is set; without one, any interval
        // value passes.
        if (d.onInterval() != null && d.interval() < 1)
        {
            found.add(new Error(id, "bad-interval",
                    "interval " + d.interval() + " is below 1 tick", origin));
        }

        // Statuses accept the fixed and per_stack value forms; a per_fill contribution here
        // reports bad-form.
        validateContributions(d.contributions(), Kind.STATUS, id, origin, found);
        validatePresentation(d.presentation(), "status", id, origin, found);

        return found;
    }

    /** Which definition shape a contribution is being checked inside. */
    private enum Kind
    {
        /**
         * Status contributions may be fixed or scale with stack count.
         */
        STATUS("status", ValueForm.FIXED, ValueForm.PER_STACK),
        /**
         * Pool contributions may be fixed or scale with the amount held or with the fill.
         */
        POOL("pool", ValueForm.FIXED, ValueForm.PER_AMOUNT, ValueForm.PER_FILL),
        /**
         * Mark contributions must be fixed.
         */
        MARK("mark", ValueForm.FIXED);

        final String text;
        final Set<ValueForm> forms;

        Kind(String text, ValueForm... forms)
        {
            this.text = text;
            // Built once per constant from the varargs and read by validateContributions through
            // kind.forms.
            this.forms = new HashSet<>(Arrays.asList(forms));
        }
    }

    /** Checks the contribution list of any definition shape the same way. */
    private void validateContributions(List<Contribution> contributions, Kind kind,
                                       String id, String origin, List<Error> found)
    {
        // The list itself must be non-null; only its elements are tested for null.
        for (Contribution c : contributions)
        {
            // A null contribution, a null target or a target failing the id pattern adds a single
            // bad-contribution error, and no other check runs on that element.
            if (c != null && c.target() != null && ID.matcher(c.target()).matches())
            {
                if (c.isAttribute())
                {
                    if (c.operation() == null)
                    {
                        found.add(new Error(id, "unknown-mode",
                                "attribute operation \"" + c.operationText()
                                        + "\" is not add, multiply_base, or multiply_total", origin));
                    }

                    // Only ids starting with "generic." are checked against the vanilla set here,
                    // so "generic.armour" fails now while "forge.swimSpeed" or "other.mana" pass
                    // and are left to checkLateAttributes.
                    if (c.target().startsWith("generic.") && !VANILLA_ATTRIBUTES.contains(c.target()))
                    {
                        found.add(new Error(id, "unknown-attribute",
                                "attribute \"" + c.target() + "\" is not a vanilla attribute", origin));
                    }
                }
                else if (!this.knownType.test(c.target()))
                {
                    found.add(new Error(id, "unknown-type",
                            "contribution type \"" + c.target() + "\" is not registered", origin));
                }

                ValueForm form = c.form();

                // Runs for attributes and other types alike; a null form means the form text
                // matched no known form.
                if (form == null)
                {
                    found.add(new Error(id, "unknown-mode",
                            "value form \"" + c.formText()
                                    + "\" is not fixed, per_stack, per_amount, or per_fill", origin));
                }
                else if (!kind.forms.contains(form))
                {
                    found.add(new Error(id, "bad-form",
                            "value form " + form.text() + " does not apply to a "
                                    + kind.text, origin));
                }

                // Only NaN and infinities fail; negative and zero values are accepted.
                if (Double.isNaN(c.value()) || Double.isInfinite(c.value()))
                {
                    found.add(new Error(id, "bad-value",
                            "contribution value " + c.value() + " is not a number", origin));
                }
            }
            else
            {
                found.add(new Error(id, "bad-contribution",
                        "a contribution has no valid target id", origin));
            }
        }
    }

    /**
     * Checks registered attribute ids against what this server knows.
     * Failures move definitions to the invalid set and are added to the
     * errors, but do not recall an already-delivered freeze.
     *
     * @return the new failures, empty when everything is known
     */
    public synchronized List<Error> checkLateAttributes(Predicate<String> known)
    {
        // Before freeze the three maps are empty and this returns an empty list. Cooldowns are not
        // walked because validateCooldown rejects any cooldown that has contributions.
        List<Error> found = new ArrayList<>();

        // Removal goes through the iterator so the map can be changed while it is walked without a
        // ConcurrentModificationException.
        Iterator<Entry> it = this.statuses.values().iterator();

        while (it.hasNext())
        {
            Entry e = it.next();
            Error error = unknownAttribute(e.definition.id(),
                    e.definition.contributions(), e.origin, known);

            if (error != null)
            {
                it.remove();
                // error.id equals the definition id, so the invalid map records the same key that
                // status() looked up.
                this.invalidOrigins.put(error.id, e.origin);
                found.add(error);
            }
        }

        Iterator<PoolEntry> poolIt = this.pools.values().iterator();

        while (poolIt.hasNext())
        {
            PoolEntry e = poolIt.next();
            Error error = unknownAttribute(e.definition.id(),
                    e.definition.contributions(), e.origin, known);

            if (error != null)
            {
                poolIt.remove();
                this.invalidPoolOrigins.put(error.id, e.origin);
                found.add(error);
            }
        }

        Iterator<MarkEntry> markIt = this.marks.values().iterator();

        while (markIt.hasNext())
        {
            MarkEntry e = markIt.next();
            // Source contributions come first, so when both sides hold an unknown attribute the
            // error names the one on the source side.
            List<Contribution> both = new ArrayList<>(e.definition.sourceContributions());

            both.addAll(e.definition.targetContributions());

            Error error = unknownAttribute(e.definition.id(), both, e.origin, known);

            if (error != null)
            {
                markIt.remove();
                this.invalidMarkOrigins.put(error.id, e.origin);
                found.add(error);
            }
        }

        // Added to the shared list, so errors() and lists freeze already returned both include
        // them; each failing definition contributes exactly one error.
        this.errors.addAll(found);

        return found;
    }

    @Nullable
    private static Error unknownAttribute(String id, List<Contribution> contributions,
                                          String origin, Predicate<String> known)
    {
        // Returns on the first unknown attribute, so a definition yields at most one error here.
        for (Contribution c : contributions)
        {
            // Vanilla ids pass without consulting the predicate; the predicate is asked only about
            // the other attribute ids.
            if (c.isAttribute() && !VANILLA_ATTRIBUTES.contains(c.target()) && !known.test(c.target()))
            {
                return new Error(id, "unknown-attribute",
                        "attribute \"" + c.target() + "\" is not known to this server", origin);
            }
        }

        return null;
    }

    /** Checks one pool. Collects everything wrong with it at once. */
    List<Error> validatePool(PoolDefinition d, String origin)
    {
        // Collects every pool problem at once, like validate; the id handling is the same.
        List<Error> found = new ArrayList<>();
        String id = d.id() == null ? "<null>" : d.id();

        if (d.id() == null || !ID.matcher(d.id()).matches())
        {
            found.add(new Error(id, "bad-id",
                    "id must be non-empty and contain no whitespace", origin));
        }

        // Written as a negation so NaN fails along with zero and negatives; infinities are
        // rejected separately.
        if (!(d.capacity() > 0) || Double.isInfinite(d.capacity()))
        {
            found.add(new Error(id, "bad-capacity",
                    "capacity " + d.capacity() + " is not above 0", origin));
        }

        if (d.start() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "start \"" + d.startText() + "\" is not empty, full, or amount", origin));
        }

        // Checked whatever the start mode is; the amount is not compared with the capacity.
        if (Double.isNaN(d.startAmount()) || Double.isInfinite(d.startAmount()))
        {
            found.add(new Error(id, "bad-amount",
                    "start amount " + d.startAmount() + " is not a number", origin));
        }

        // NO_LIFETIME is exempt; any other lifetime must be at least 1 tick.
        if (d.lifetime() != PoolDefinition.NO_LIFETIME && d.lifetime() < 1)
        {
            found.add(new Error(id, "bad-lifetime",
                    "lifetime " + d.lifetime() + " is below 1 tick", origin));
        }

        // Each progression uses different fields: to_target needs a duration and a finite target,
        // none needs nothing, and every other mode needs a direction and a positive rate.
        Progression rule = d.progression();

        if (rule == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "progression \"" + d.progressionText()
                            + "\" is not none, fixed, percent_of_capacity, percent_of_current,"
                            + " or to_target", origin));
        }
        else if (rule == Progression.TO_TARGET)
        {
            if (d.targetDuration() < 1)
            {
                found.add(new Error(id, "bad-duration",
                        "to_target duration " + d.targetDuration() + " is below 1 tick", origin));
            }

            if (Double.isNaN(d.target()) || Double.isInfinite(d.target()))
            {
                found.add(new Error(id, "bad-amount",
                        "target " + d.target() + " is not a number", origin));
            }
        }
        else if (rule != Progression.NONE)
        {
            if (d.direction() == null)
            {
                found.add(new Error(id, "unknown-mode",
                        "direction \"" + d.directionText() + "\" is not fill or drain", origin));
            }

            // The negation also rejects NaN; positive infinity is caught by the second test.
            if (!(d.rate() > 0) || Double.isInfinite(d.rate()))
            {
                found.add(new Error(id, "bad-rate",
                        "rate " + d.rate() + " is not above 0", origin));
            }

            // Only a drain of the current amount is capped: rate 150 with drain fails, rate 150
            // with fill passes. A null direction never equals DRAIN, so it gets only the
            // unknown-mode error.
            if (rule == Progression.PERCENT_OF_CURRENT && d.direction() == Direction.DRAIN
                    && d.rate() > 100)
            {
                found.add(new Error(id, "bad-rate",
                        "a percent_of_current drain of " + d.rate() + " percent is above 100",
                        origin));
            }
        }

        // DEFAULT_CUTOFF is exempt; otherwise NaN and negatives fail, while positive infinity
        // passes because it is at least 0.
        if (d.cutoff() != PoolDefinition.DEFAULT_CUTOFF && !(d.cutoff() >= 0))
        {
            found.add(new Error(id, "bad-cutoff",
                    "cutoff " + d.cutoff() + " is below 0", origin));
        }

        if (d.deathRule() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "death rule \"" + d.deathRuleText() + "\" is not clear or keep", origin));
        }

        // The step must lie in (0, 100]: 0.5 passes, 0 and 101 fail, and NaN fails the first test.
        if (!(d.updateStep() > 0) || d.updateStep() > 100)
        {
            found.add(new Error(id, "bad-step",
                    "update step " + d.updateStep() + " is not above 0 and at most 100", origin));
        }

        // Pools accept fixed, per_amount and per_fill contributions.
        validateContributions(d.contributions(), Kind.POOL, id, origin, found);
        validatePresentation(d.presentation(), "pool", id, origin, found);

        return found;
    }

    /** Checks one mark. */
    List<Error> validateMark(MarkDefinition d, String origin)
    {
        // Collects every mark problem at once, like validate.
        List<Error> found = new ArrayList<>();
        String id = d.id() == null ? "<null>" : d.id();

        if (d.id() == null || !ID.matcher(d.id()).matches())
        {
            found.add(new Error(id, "bad-id",
                    "id must be non-empty and contain no whitespace", origin));
        }

        // UNLIMITED is exempt; any other limit must be at least 1.
        if (d.targetLimit() != MarkDefinition.UNLIMITED && d.targetLimit() < 1)
        {
            found.add(new Error(id, "bad-limit",
                    "target limit " + d.targetLimit() + " is below 1", origin));
        }

        if (d.overflow() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "overflow \"" + d.overflowText() + "\" is not replace_oldest or reject", origin));
        }

        if (d.refresh() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "refresh \"" + d.refreshText() + "\" is not reset, extend, or preserve", origin));
        }

        // NO_DURATION is exempt, unlike statuses, where only expiration NONE skips the duration
        // check.
        if (d.defaultDuration() != MarkDefinition.NO_DURATION && d.defaultDuration() < 1)
        {
            found.add(new Error(id, "bad-duration",
                    "default duration " + d.defaultDuration() + " is below 1 tick", origin));
        }

        if (d.maximumRemaining() != MarkDefinition.NO_MAXIMUM && d.maximumRemaining() < 1)
        {
            found.add(new Error(id, "bad-maximum",
                    "maximum remaining time " + d.maximumRemaining() + " is below 1 tick", origin));
        }

        // Zero passes; NaN fails the negated test and infinity the second one.
        if (!(d.maximumDistance() >= 0) || Double.isInfinite(d.maximumDistance()))
        {
            found.add(new Error(id, "bad-distance",
                    "maximum distance " + d.maximumDistance() + " is not 0 or more", origin));
        }

        // Zero is accepted; only negative values fail.
        if (d.maximumInactive() < 0)
        {
            found.add(new Error(id, "bad-inactive",
                    "maximum inactive time " + d.maximumInactive() + " is below 0", origin));
        }

        if (d.onInterval() != null && d.interval() < 1)
        {
            found.add(new Error(id, "bad-interval",
                    "interval " + d.interval() + " is below 1 tick", origin));
        }

        // Each side's list is checked separately against the fixed-only rule, all into the same
        // error list.
        for (MarkSide side : MarkSide.values())
        {
            validateContributions(d.contributions(side), Kind.MARK, id, origin, found);
        }

        // Side names from the definition that matched no MarkSide, each reported on its own.
        for (String side : d.unknownSides())
        {
            found.add(new Error(id, "unknown-mode",
                    "contribution side \"" + side + "\" is not source or target", origin));
        }

        // Marks are the only kind allowed a particle audience other than nearby.
        validatePresentation(d.presentation(), "mark", id, origin, found);

        return found;
    }

    /** Checks one cooldown. */
    static List<Error> validateCooldown(CooldownDefinition d, String origin)
    {
        List<Error> found = new ArrayList<>();
        String id = d.id() == null ? "<null>" : d.id();

        if (d.id() == null || !ID.matcher(d.id()).matches())
        {
            found.add(new Error(id, "bad-id",
                    "id must be non-empty and contain no whitespace", origin));
        }

        // There is no sentinel here: every cooldown must have a duration of at least 1 tick.
        if (d.defaultDuration() < 1)
        {
            found.add(new Error(id, "bad-duration",
                    "default duration " + d.defaultDuration() + " is below 1 tick", origin));
        }

        if (d.deathRule() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "death rule \"" + d.deathRuleText() + "\" is not clear or keep", origin));
        }

        // Any contribution fails, which is why checkLateAttributes never walks the cooldowns.
        if (d.contributionCount() > 0)
        {
            found.add(new Error(id, "bad-contribution",
                    "cooldowns cannot have contributions", origin));
        }

        validatePresentation(d.presentation(), "cooldown", id, origin, found);

        return found;
    }

    /**
     * Checks a definition's presentation: the icon and the passive
     * particles. {@code kind} names the definition type for presentation
     * errors; cooldowns pass "cooldown" and reject particles specifically.
     */
    private static void validatePresentation(@Nullable Presentation p, String kind,
                                             String id, String origin, List<Error> found)
    {
        // With no presentation there is nothing further to check, so only this one error is added.
        if (p == null)
        {
            found.add(new Error(id, "bad-presentation", "presentation is null", origin));
            return;
        }

        // Valid values are 0, 1 and 2.
        if (p.decimals() < 0 || p.decimals() > 2)
        {
            found.add(new Error(id, "bad-presentation",
                    "decimals " + p.decimals() + " is not 0, 1, or 2", origin));
        }

        // A null icon is allowed; a non-null one must only pass the whitespace-free id pattern,
        // with no further format check.
        if (p.iconItem() != null && !ID.matcher(p.iconItem()).matches())
        {
            found.add(new Error(id, "bad-presentation",
                    "icon item id \"" + p.iconItem() + "\" is not an id", origin));
        }

        if (p.iconTexture() != null && !ID.matcher(p.iconTexture()).matches())
        {
            found.add(new Error(id, "bad-presentation",
                    "icon texture \"" + p.iconTexture() + "\" is not a resource location", origin));
        }

        if (p.iconMeta() < 0)
        {
            found.add(new Error(id, "bad-presentation",
                    "icon metadata " + p.iconMeta() + " is below 0", origin));
        }

        Particles particles = p.particles();

        // Particles are optional for every kind, including cooldowns.
        if (particles == null)
        {
            return;
        }

        // A cooldown with particles gets this single error and none of the type, color or rate
        // checks.
        if ("cooldown".equals(kind))
        {
            found.add(new Error(id, "bad-particles", "a cooldown has no particles", origin));
            return;
        }

        // Only types with no extra arguments are listed, so a null or unlisted type fails.
        if (particles.type() == null || !PARTICLE_TYPES.contains(particles.type()))
        {
            found.add(new Error(id, "bad-particles",
                    "particle type \"" + particles.type()
                            + "\" is not a vanilla particle without extra arguments", origin));
        }

        // -1 means no color was given
        if (particles.color() != Particles.NO_COLOR)
        {
            // The range is tested first, so a color of 0x1000000 reports the range error alone
            // even when the type takes no color; 0xFFFFFF is the largest accepted value.
            if (particles.color() < 0 || particles.color() > 0xFFFFFF)
            {
                found.add(new Error(id, "bad-particles",
                        "particle color " + particles.color() + " is not 0xRRGGBB", origin));
            }
            else if (!COLORED_PARTICLES.contains(particles.type()))
            {
                found.add(new Error(id, "bad-particles",
                        "particle type \"" + particles.type()
                                + "\" takes no color; only reddust, mobSpell, and"
                                + " mobSpellAmbient do", origin));
            }
        }

        // Both tests are negated so NaN fails; valid rates lie in (0, 100].
        if (!(particles.perSecond() > 0) || !(particles.perSecond() <= 100))
        {
            found.add(new Error(id, "bad-particles",
                    "particles per second " + particles.perSecond()
                            + " is not above 0 and at most 100", origin));
        }

        // Audience text that matched no audience is an error; no audience text at all is accepted.
        if (particles.audienceText() != null && particles.audience() == null)
        {
            found.add(new Error(id, "unknown-mode",
                    "particle audience \"" + particles.audienceText()
                            + "\" is not nearby, source, target, or both", origin));
        }

        // Statuses and pools may leave the audience unset or use nearby; source, target and both
        // are kept for marks.
        if (!"mark".equals(kind) && particles.audience() != null
                && particles.audience() != ParticleAudience.NEARBY)
        {
            found.add(new Error(id, "bad-particles",
                    "a " + kind + " shows particles to nearby players only;"
                            + " audience " + particles.audience().text()
                            + " is for marks", origin));
        }
    }

    /**
     * The script file that called into the API, as "scripts/file.zs",
     * from a stack captured at the call site; {@code null} when no
     * .zs frame is present.
     */
    @Nullable
    public static String scriptOrigin(StackTraceElement[] stack)
    {
        // Frames are scanned from index 0, the most recent call, so the innermost script frame
        // wins; null frames and frames without a file name are skipped.
        for (StackTraceElement frame : stack)
        {
            String file = frame == null ? null : frame.getFileName();

            if (file != null && file.endsWith(".zs"))
            {
                // Backslashes become forward slashes: a file name of sub\a.zs yields
                // scripts/sub/a.zs.
                return "scripts/" + file.replace('\\', '/');
            }
        }

        return null;
    }

    /** True once registration has ended. */
    public synchronized boolean isFrozen()
    {
        return this.frozen;
    }

    /** The registered status under {@code id}, or {@code null}. */
    @Nullable
    public synchronized Entry status(String id)
    {
        // Returns null both for an unknown id and for one that failed a check; isInvalid tells the
        // two apart. Before freeze it returns null for every id.
        return this.statuses.get(id);
    }

    /** Whether {@code id} names a status that failed a check. */
    public synchronized boolean isInvalid(String id)
    {
        // True for ids removed by checkLateAttributes as well as ids that failed at freeze;
        // duplicate-id rejections are not included.
        return this.invalidOrigins.containsKey(id);
    }

    /** Every registered status, in registration order. */
    public synchronized Collection<Entry> statuses()
    {
        // A snapshot: later removals by checkLateAttributes do not change a collection already
        // returned, though the Entry objects are shared.
        return Collections.unmodifiableCollection(new ArrayList<>(this.statuses.values()));
    }

    /** The registered pool under {@code id}, or {@code null}. */
    @Nullable
    public synchronized PoolEntry pool(String id)
    {
        // Same null rule as status(): unknown, invalid and not yet frozen all give null.
        return this.pools.get(id);
    }

    /** Whether {@code id} names a pool that failed a check. */
    public synchronized boolean isInvalidPool(String id)
    {
        return this.invalidPoolOrigins.containsKey(id);
    }

    /** Every registered pool, in registration order. */
    public synchronized Collection<PoolEntry> pools()
    {
        // A snapshot of the accepted pools in freeze order.
        return Collections.unmodifiableCollection(new ArrayList<>(this.pools.values()));
    }

    /** Invalid pool ids mapped to their origins. */
    public synchronized Map<String, String> invalidPools()
    {
        // A copy in failure order; later failures do not show in a map already returned.
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.invalidPoolOrigins));
    }

    /** The registered cooldown under {@code id}, or {@code null}. */
    @Nullable
    public synchronized CooldownEntry cooldown(String id)
    {
        // Cooldowns are never removed after freeze, so a cooldown found here stays found.
        return this.cooldowns.get(id);
    }

    /** Whether {@code id} names a cooldown that failed a check. */
    public synchronized boolean isInvalidCooldown(String id)
    {
        return this.invalidCooldownOrigins.containsKey(id);
    }

    /** Every registered cooldown, in registration order. */
    public synchronized Collection<CooldownEntry> cooldowns()
    {
        return Collections.unmodifiableCollection(new ArrayList<>(this.cooldowns.values()));
    }

    /** Invalid cooldown ids mapped to their origins. */
    public synchronized Map<String, String> invalidCooldowns()
    {
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.invalidCooldownOrigins));
    }

    /** The registered mark under {@code id}, or {@code null}. */
    @Nullable
    public synchronized MarkEntry mark(String id)
    {
        // May become null after checkLateAttributes drops the mark.
        return this.marks.get(id);
    }

    /** Whether {@code id} names a mark that failed a check. */
    public synchronized boolean isInvalidMark(String id)
    {
        return this.invalidMarkOrigins.containsKey(id);
    }

    /** Every registered mark, in registration order. */
    public synchronized Collection<MarkEntry> marks()
    {
        // A snapshot of the accepted marks in freeze order.
        return Collections.unmodifiableCollection(new ArrayList<>(this.marks.values()));
    }

    /** Invalid mark ids mapped to their origins. */
    public synchronized Map<String, String> invalidMarks()
    {
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.invalidMarkOrigins));
    }

    /** Invalid status ids mapped to their origins. */
    public synchronized Map<String, String> invalid()
    {
        // A copy of the failed status ids, in the order they first failed.
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.invalidOrigins));
    }

    /**
     * A copied list, unlike the live view freeze returns; it holds errors from freeze and from
     * every checkLateAttributes call so far.
     */
    public synchronized List<Error> errors()
    {
        return Collections.unmodifiableList(new ArrayList<>(this.errors));
    }

}
