/*
 * Builds a frozen DefinitionRegistry and an EntityStateCodec, fills an EntityState through its
 * restore methods, and checks write and read. The cases are exact round trips, dropping entries
 * whose definition is unknown or invalid, fitting saved values to changed limits, and keeping
 * newer-version data. Each dropped or changed entry leaves an EntityState.LoadNote on the loaded
 * state, while warnings collect into warned and fire only the first time this codec sees a key.
 */
package com.veldemex.statusworks.core.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.core.contribution.Applied;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.Warnings;
import com.veldemex.statusworks.core.rule.CooldownState;
import com.veldemex.statusworks.core.rule.PoolState;
import com.veldemex.statusworks.core.rule.StatusRules;
import com.veldemex.statusworks.core.rule.StatusState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;

import org.junit.Test;

public class EntityStateCodecTest {

    private final List<String> warned = new ArrayList<>();

    /** A frozen registry, and a codec warning once per key as the mod's core does. */
    private EntityStateCodec codec(int limit, double capacity) {
        // t:gradual and t:pool take the arguments so a later codec can shrink them; t:bad with
        // limit 0 is the invalid definition, and no t:done cooldown is registered.
        DefinitionRegistry registry = new DefinitionRegistry();
        registry.registerStatus(StatusDefinition.builder("t:gradual").limit(limit).defaultDuration(100)
                .expiration("gradual").ownership("per_source").build(), "test");
        registry.registerStatus(StatusDefinition.builder("t:each").limit(5).expiration("independent").build(), "test");
        registry.registerStatus(StatusDefinition.builder("t:bad").limit(0).build(), "test");
        registry.registerPool(PoolDefinition.builder("t:pool").capacity(capacity).build(), "test");
        registry.registerCooldown(CooldownDefinition.builder("t:cd").build(), "test");
        registry.freeze();
        Warnings warnings = new Warnings(warned::add);
        return new EntityStateCodec(registry, (key, text) -> warnings.once("load:" + key, text));
    }

    /**
     * Every id takes the prefix, so t: matches the registry and gone: matches nothing.
     */
    private static EntityState state(String prefix) {
        EntityState state = new EntityState();
        StatusState gradual = state.statusOrCreate(prefix + "gradual", 0);
        gradual.restoreAge(30);
        // t:gradual holds two groups, 3 with no source and 1 from UUID(1,2), for the total of 4
        // the notes report.
        gradual.restoreGroup(StatusRules.NO_SOURCE).restore(3, 90, 60);
        gradual.restoreGroup(new UUID(1, 2)).restore(1, 70, 40);
        StatusState each = state.statusOrCreate(prefix + "each", 1);
        // t:each is one sourceless group of count 3, made of stacks of 2 and 1.
        StatusState.Group g = each.restoreGroup(StatusRules.NO_SOURCE);
        g.restore(3, -1, 0);
        g.restoreStack(40, 2);
        g.restoreStack(50, 1);
        PoolState pool = new PoolState();
        pool.restore(60, 100, false, 12, 200, true, 7, 99, true);
        state.putPool(prefix + "pool", 0, pool);
        CooldownState cd = new CooldownState();
        cd.restore(10, 45);
        state.putCooldown(prefix + "cd", 0, cd);
        CooldownState done = new CooldownState();
        done.restore(50, 20);
        state.putCooldown(prefix + "done", 1, done);
        // Two contributions are restored so the round trip also checks that they are written.
        state.contributions().restore("status:t:gradual#0", new Applied(true, "generic.armor", 0, 4));
        state.contributions().restore("pool:t:pool#0", new Applied(false, "t:power", -1, 2.5));
        return state;
    }

    @Test
    public void everySavedFieldReadsBackUnchanged() {
        EntityStateCodec codec = codec(5, 100);
        EntityState saved = state("t:");
        // t:done has no definition here, so it is removed before the round trip.
        saved.removeCooldown("t:done");
        NBTTagCompound written = codec.write(saved);
        EntityState loaded = new EntityState();
        codec.read(loaded, written);
        // Writing the loaded state must reproduce the written compound, with no notes or warnings.
        assertEquals(written, codec.write(loaded));
        assertTrue(loaded.loadNotes().isEmpty());
        assertTrue(warned.isEmpty());
        assertEquals(2, loaded.contributions().entries().size());
    }

    @Test
    public void unknownAndInvalidDefinitionsAreDroppedWithANoteAndOneWarningEach() {
        EntityStateCodec codec = codec(5, 100);
        NBTTagCompound gone = codec.write(state("gone:"));
        EntityState loaded = new EntityState();
        codec.read(loaded, gone);
        // Reading the same data a second time adds no warnings, since each key warns once.
        codec.read(new EntityState(), gone);
        assertTrue(loaded.isEmpty());
        List<EntityState.LoadNote> notes = loaded.loadNotes();
        // The four notes carry the saved counts: gradual 3+1=4, each 3, pool amount 60, and cd 35
        // from its restore(10, 45). gone:done leaves no note.
        assertEquals(4, notes.size());
        assertEquals("status gone:gradual 4 invalid", text(notes.get(0)));
        assertEquals("status gone:each 3 invalid", text(notes.get(1)));
        assertEquals("pool gone:pool 60 invalid", text(notes.get(2)));
        assertEquals("cooldown gone:cd 35 invalid", text(notes.get(3)));

        NBTTagCompound bad = codec.write(state("t:"));
        // Renames the first saved status to t:bad, which is registered but invalid, so only that
        // entry ends.
        bad.func_150295_c("statuses", 10).func_150305_b(0).func_74778_a("id", "t:bad");
        loaded = new EntityState();
        codec.read(loaded, bad);
        assertEquals("status t:bad 4 invalid", text(loaded.loadNotes().get(0)));
        assertEquals(1, loaded.loadNotes().size());
        // Four warnings from the gone keys plus one for t:bad make five.
        assertEquals(warned.toString(), 5, warned.size());
        assertTrue(warned.get(0), warned.get(0).endsWith("gone:gradual ended with reason invalid: its definition is no longer registered"));
        assertTrue(warned.get(4), warned.get(4).endsWith("t:bad ended with reason invalid: its definition is invalid"));
    }

    private static String text(EntityState.LoadNote note) {
        return note.kind + " " + note.id + " " + (int) note.countBefore + " " + note.reason;
    }

    @Test
    public void changedDefinitionsFitTheSavedValues() {
        // Saved with limit 5 and capacity 100, then read with limit 2 and capacity 50.
        NBTTagCompound written = codec(5, 100).write(state("t:"));
        EntityStateCodec codec = codec(2, 50);
        EntityState loaded = new EntityState();
        codec.read(loaded, written);
        StatusState gradual = loaded.status("t:gradual");
        assertEquals(3, gradual.total());
        // The sourceless group of 3 drops to 2 while the group of 1 stays, for a total of 3, so
        // the limit of 2 applies to each source's group.
        assertEquals(2, gradual.groups().get(StatusRules.NO_SOURCE).count());
        assertEquals(1, gradual.groups().get(new UUID(1, 2)).count());
        // The pool amount of 60 is cut to the new capacity of 50.
        assertEquals(50, loaded.pool("t:pool").amount(), 0);
        assertEquals(50, loaded.pool("t:pool").capacity(), 0);
        // A null reason marks an entry that was adjusted and kept, unlike the invalid ones; each
        // adjusted entry also warns, two in all.
        assertEquals("status t:gradual 4 null", text(loaded.loadNotes().get(0)));
        assertEquals(3, loaded.loadNotes().get(0).countAfter, 0);
        assertEquals("pool t:pool 60 null", text(loaded.loadNotes().get(1)));
        assertEquals(2, loaded.loadNotes().size());
        assertEquals(2, warned.size());
    }

    @Test
    public void newerVersionIsKeptAndWrittenBackUntilNewStateReplacesIt() {
        EntityStateCodec codec = codec(5, 100);
        NBTTagCompound newer = codec.write(state("t:"));
        // Raising v past VERSION makes read skip the data: the state stays empty, and writing
        // gives the newer compound back.
        newer.func_74768_a("v", EntityStateCodec.VERSION + 1);
        newer.func_74778_a("future", "data");
        EntityState loaded = new EntityState();
        codec.read(loaded, newer);
        assertTrue(loaded.isEmpty());
        assertTrue(loaded.contributions().isEmpty());
        assertEquals(newer, codec.write(loaded));
        assertEquals(1, warned.size());
        // Once new state exists, write produces current-version data in place of the kept
        // compound, and a fresh empty state writes null for v.
        loaded.putCooldown("t:cd", 0, new CooldownState());
        assertEquals(EntityStateCodec.VERSION, codec.write(loaded).func_74762_e("v"));
        assertNull(codec.write(new EntityState()).func_74781_a("v"));
    }
}
