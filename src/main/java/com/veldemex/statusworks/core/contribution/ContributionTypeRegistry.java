/*
 * Holds contribution types by id in registration order, with the origin that registered each, and
 * synchronizes every method on the instance. Registration checks first the frozen flag, then the
 * id, then duplicates, so the first registration of an id wins.
 */
package com.veldemex.statusworks.core.contribution;

import com.veldemex.statusworks.api.RegistrationResult;
import com.veldemex.statusworks.api.contribution.ContributionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/** Registered contribution types and who registered them. */
public final class ContributionTypeRegistry {

    /**
     * Used with matches(), so an id needs one or more characters and no whitespace anywhere: ""
     * and "a b" are refused.
     */
    private static final Pattern ID = Pattern.compile("\\S+");

    private final Map<String, ContributionType> types = new LinkedHashMap<>();
    private final Map<String, String> origins = new LinkedHashMap<>();
    /**
     * Only freeze sets this, and nothing here clears it.
     */
    private boolean frozen;

    /** Registers a type; a missing, invalid or already registered id leaves the registry untouched. */
    public synchronized RegistrationResult register(@Nullable ContributionType type, String origin) {
        if (frozen) {
            return RegistrationResult.refused(
                    "definitions are frozen; contribution type from " + origin + " was registered after game startup");
        }
        // This runs after the frozen check, so a null type arriving after a freeze gets the frozen
        // message instead.
        if (type == null || type.id() == null || !ID.matcher(type.id()).matches()) {
            return RegistrationResult.refused("contribution type from " + origin + " has no valid id");
        }
        if (types.containsKey(type.id())) {
            return RegistrationResult.refused("contribution type " + type.id() + " is already registered by "
                    + origins.get(type.id()));
        }
        // Both maps are only written together here, so they always hold the same keys.
        types.put(type.id(), type);
        origins.put(type.id(), origin);
        return RegistrationResult.accepted();
    }

    /** Freezes the registry; registrations after that are refused. */
    public synchronized void freeze() {
        frozen = true;
    }

    public synchronized boolean isFrozen() {
        return frozen;
    }

    public synchronized boolean isKnown(String id) {
        return types.containsKey(id);
    }

    @Nullable
    public synchronized ContributionType type(String id) {
        return types.get(id);
    }

    public synchronized Collection<String> ids() {
        // A copy, in registration order, that later registrations do not change.
        return Collections.unmodifiableCollection(new ArrayList<>(types.keySet()));
    }

    /** Who registered the type; null when it is unknown. */
    @Nullable
    public synchronized String origin(String id) {
        return origins.get(id);
    }
}
