package com.veldemex.statusworks.api.client;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/** The client side entry point for addons. */
public final class StatusworksClient {
    /**
     * volatile lets view() see an installed view from any thread without taking the lock.
     */
    private static volatile StatusworksClientView view;
    /**
     * Copy-on-write lets registration run alongside iteration without a
     * ConcurrentModificationException.
     */
    private static final List<PotionDetailProvider> POTION_DETAIL_PROVIDERS = new CopyOnWriteArrayList<>();

    private StatusworksClient() {
    }

    /** The installed client view, or null before one is installed. */
    @Nullable
    public static StatusworksClientView view() {
        return view;
    }

    /** Installs the client view; it can be installed only once. */
    public static synchronized void install(StatusworksClientView clientView) {
        // A second install throws. synchronized keeps this check and the assignment atomic.
        if (view != null) {
            throw new IllegalStateException("the Statusworks client view is installed by Statusworks only");
        }
        view = clientView;
    }

    /** Registers one potion detail provider. */
    public static void registerPotionDetailProvider(PotionDetailProvider provider) {
        // A null provider throws here, so the list never holds null.
        POTION_DETAIL_PROVIDERS.add(Objects.requireNonNull(provider, "provider"));
    }

    /** The registered providers in registration order, as a read-only view. */
    public static List<PotionDetailProvider> potionDetailProviders() {
        // This is a wrapper over the live list, so later registrations show through it.
        return Collections.unmodifiableList(POTION_DETAIL_PROVIDERS);
    }
}
