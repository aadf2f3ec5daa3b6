/*
 * Builds from the definition registry the list of presentation rows sent to clients, along with
 * the per-kind lookups the server uses to turn state into entries. Statuses, pools, marks and
 * cooldowns are added in that order. Each non-hidden presentation is appended so that its index
 * equals its list position. Marks also keep their Presentation so that the side check can be made
 * per lookup, and rows with particles record who should see them.
 */
package com.veldemex.statusworks.network;

import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.ParticleAudience;
import com.veldemex.statusworks.api.definition.Particles;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.Presentation;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Every definition's presentation, one row each, as sent to a client after
 * login.
 */
public final class PresentationTable {
    private final List<HudDefinition> rows = new ArrayList<>();
    private final Map<String, HudDefinition> statuses = new HashMap<>();
    private final Map<String, HudDefinition> pools = new HashMap<>();
    private final Map<String, HudDefinition> marks = new HashMap<>();
    private final Map<String, HudDefinition> cooldowns = new HashMap<>();
    /**
     * Holds the presentation of every mark shown on a side or painting particles, hidden or not,
     * so that mark(id, side) can check markOnSource or markOnTarget at lookup time.
     */
    private final Map<String, Presentation> markPresentations = new HashMap<>();

    /**
     * Who sees which row's particles, by row index.
     */
    private final Map<Integer, ParticleAudience> audiences = new HashMap<>();

    /**
     * Hidden presentations get no row. Cooldowns carry no particles.
     */
    public static PresentationTable build(DefinitionRegistry registry) {
        PresentationTable t = new PresentationTable();
        for (DefinitionRegistry.Entry e : registry.statuses()) {
            StatusDefinition d = e.definition();
            // Only statuses pass their own limit and expiration text; the other kinds use a limit
            // of 1 and a fixed timer mode.
            t.add(t.statuses, d.id(), HudDefinition.STATUS, d.presentation(), d.limit(),
                    d.expiration().text());
        }
        for (DefinitionRegistry.PoolEntry e : registry.pools()) {
            PoolDefinition d = e.definition();
            t.add(t.pools, d.id(), HudDefinition.POOL, d.presentation(), 1, "lifetime");
        }
        for (DefinitionRegistry.MarkEntry e : registry.marks()) {
            MarkDefinition d = e.definition();
            Presentation p = d.presentation();
            // Only marks shown on a side or painting particles get a row.
            if (p.markOnSource() || p.markOnTarget() || p.particles() != null) {
                t.add(t.marks, d.id(), HudDefinition.MARK, p, 1, "mark");
                // Stored even when add skipped a hidden presentation; mark() then finds no row in
                // marks and still returns null.
                t.markPresentations.put(d.id(), p);
            }
        }
        for (DefinitionRegistry.CooldownEntry e : registry.cooldowns()) {
            CooldownDefinition d = e.definition();
            t.add(t.cooldowns, d.id(), HudDefinition.COOLDOWN, d.presentation(), 1,
                    "cooldown");
        }
        return t;
    }

    private void add(Map<String, HudDefinition> byId, String id, byte kind, Presentation p,
            int limit, String timerMode) {
        if (p.hidden()) {
            return;
        }
        // Without an explicit name, the part of the id after the first colon is used, so
        // "mod:burn" becomes "burn". An id with no colon is used whole, since indexOf returns -1.
        // nameIsKey can only be true when an explicit name exists.
        String name = p.name() != null ? p.name()
                : id.substring(id.indexOf(':') + 1);
        Particles particles = kind == HudDefinition.COOLDOWN ? null : p.particles();
        // The index is taken from the list size before appending, so hidden presentations consume
        // no index and indices stay contiguous from 0.
        HudDefinition row = new HudDefinition(rows.size(), id, kind, name,
                p.name() != null && p.nameIsKey(), p.description(), p.descriptionIsKey(),
                p.iconItem(), p.iconMeta(), p.iconTexture(), p.showCount(), p.showAmount(),
                p.showTime(), p.decimals(), p.priority(), limit, timerMode,
                particles == null ? null : particles.type(),
                particles == null ? Particles.NO_COLOR : particles.color(),
                particles == null ? 0f : (float) particles.perSecond(),
                particles != null && particles.longDistance(),
                p.harmful(), p.markHarmfulOnTarget());
        rows.add(row);
        // A repeated id within one kind leaves both rows in the list, but the map points to the
        // later one.
        byId.put(id, row);
        if (particles != null) {
            ParticleAudience audience = particles.audience();
            // Only marks take the definition's audience; marks default to the
            // source, everything else goes to nearby players.
            if (audience == null || kind != HudDefinition.MARK) {
                // A mark with no audience goes to SOURCE and a mark with one keeps it. A status or
                // pool always goes to NEARBY, whatever its definition says.
                audience = kind == HudDefinition.MARK ? ParticleAudience.SOURCE : ParticleAudience.NEARBY;
            }
            audiences.put(row.index, audience);
        }
    }

    public List<HudDefinition> rows() {
        return Collections.unmodifiableList(rows);
    }

    @Nullable
    HudDefinition status(String id) {
        return statuses.get(id);
    }

    @Nullable
    HudDefinition pool(String id) {
        return pools.get(id);
    }

    @Nullable
    HudDefinition cooldown(String id) {
        return cooldowns.get(id);
    }

    /**
     * The mark's row when the mark is shown on the given side, else null.
     */
    @Nullable
    HudDefinition mark(String id, boolean asSource) {
        Presentation p = markPresentations.get(id);
        if (p == null || !(asSource ? p.markOnSource() : p.markOnTarget())) {
            return null;
        }
        return marks.get(id);
    }

    /**
     * The mark's row when it paints particles, else null.
     */
    @Nullable
    HudDefinition markParticles(String id) {
        HudDefinition row = marks.get(id);
        // A mark row can exist only for its side display, so particleType decides whether it
        // counts here.
        return row == null || row.particleType == null ? null : row;
    }

    /**
     * Null when the row paints no particles.
     */
    @Nullable
    ParticleAudience audience(int index) {
        return audiences.get(index);
    }

    boolean hasParticles() {
        // True when at least one row has particles, since only such rows get an audience entry.
        return !audiences.isEmpty();
    }

    /**
     * {@code index} is the row's position in the list, so the lookup is a
     * bounds check.
     */
    @Nullable
    HudDefinition row(int index) {
        return index < 0 || index >= rows.size() ? null : rows.get(index);
    }
}
