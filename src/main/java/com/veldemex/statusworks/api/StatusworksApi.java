/*
 * Static facade that forwards each registration and service lookup to a single Backend held in a
 * volatile field. install sets that field at most once to a non-null value, and later calls leave
 * it unchanged. Before a backend is installed, each registration call returns a refused
 * RegistrationResult instead of throwing. Each service accessor throws IllegalStateException in
 * that state, and isFrozen reports false.
 */
package com.veldemex.statusworks.api;

import com.veldemex.statusworks.api.contribution.ContributionType;
import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.StatusDefinition;

/**
 * Static entry point of the Statusworks API; every call is delegated to the
 * installed {@link Backend}.
 */
public final class StatusworksApi {

    /** The implementation behind the API. */
    public interface Backend {

        RegistrationResult registerStatus(StatusDefinition definition);

        RegistrationResult registerPool(PoolDefinition definition);

        RegistrationResult registerCooldown(CooldownDefinition definition);

        RegistrationResult registerMark(MarkDefinition definition);

        RegistrationResult registerContributionType(ContributionType type);

        StatusService statuses();

        PoolService pools();

        CooldownService cooldowns();

        MarkService marks();

        ContributionService contributions();

        /** True once the backend reports itself frozen. */
        boolean isFrozen();
    }

    /**
     * volatile makes a backend installed on one thread visible to readers on other threads, while
     * readers never take the lock that install holds.
     */
    private static volatile Backend backend;

    private StatusworksApi() {
    }

    public static RegistrationResult registerStatus(StatusDefinition definition) {
        // The field is read once into a local, so the null check and the call use the same value.
        Backend b = backend;
        return b == null ? RegistrationResult.refused("Statusworks is not loaded yet") : b.registerStatus(definition);
    }

    public static RegistrationResult registerPool(PoolDefinition definition) {
        Backend b = backend;
        return b == null ? RegistrationResult.refused("Statusworks is not loaded yet") : b.registerPool(definition);
    }

    public static RegistrationResult registerCooldown(CooldownDefinition definition) {
        Backend b = backend;
        return b == null ? RegistrationResult.refused("Statusworks is not loaded yet") : b.registerCooldown(definition);
    }

    public static RegistrationResult registerMark(MarkDefinition definition) {
        Backend b = backend;
        return b == null ? RegistrationResult.refused("Statusworks is not loaded yet") : b.registerMark(definition);
    }

    public static RegistrationResult registerContributionType(ContributionType type) {
        Backend b = backend;
        return b == null ? RegistrationResult.refused("Statusworks is not loaded yet") : b.registerContributionType(type);
    }

    public static StatusService statuses() {
        // Throws instead of returning null, so callers never receive a missing service.
        return requireBackend().statuses();
    }

    public static PoolService pools() {
        return requireBackend().pools();
    }

    public static CooldownService cooldowns() {
        return requireBackend().cooldowns();
    }

    public static MarkService marks() {
        return requireBackend().marks();
    }

    public static ContributionService contributions() {
        return requireBackend().contributions();
    }

    /** False while no backend is installed (see {@link Backend#isFrozen()}). */
    public static boolean isFrozen() {
        Backend b = backend;
        return b != null && b.isFrozen();
    }

    /** Installs the backend once; later calls are ignored. */
    public static synchronized void install(Backend implementation) {
        // A null argument leaves the field null, so a later call can still install a backend.
        if (backend == null) {
            backend = implementation;
        }
    }

    private static Backend requireBackend() {
        Backend b = backend;
        if (b == null) {
            // The same unloaded state that makes registration return a refusal makes service
            // lookup fail here.
            throw new IllegalStateException("Statusworks is not loaded");
        }
        return b;
    }
}
