/*
 * Builds one complete runtime behind the API. The constructor creates every registry, store,
 * service and sender in dependency order, and gives each one the shared registry, diagnostic log,
 * warnings, error counts and callback runner it needs. The register methods pass each definition
 * to the definition registry or the contribution type registry with an origin taken from the
 * caller, log any refusal and return the result unchanged. The service accessors return the same
 * instances built here, so API calls and the mod's event handlers act on one shared state.
 * StatusworksMod reads the package-private fields directly to register handlers, freeze registries
 * and build its command.
 */
package com.veldemex.statusworks;

import com.veldemex.statusworks.api.ContributionService;
import com.veldemex.statusworks.api.CooldownService;
import com.veldemex.statusworks.api.MarkService;
import com.veldemex.statusworks.api.PoolService;
import com.veldemex.statusworks.api.RegistrationResult;
import com.veldemex.statusworks.api.StatusService;
import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.contribution.ContributionType;
import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.core.callback.CallbackRunner;
import com.veldemex.statusworks.core.contribution.ContributionManager;
import com.veldemex.statusworks.core.contribution.ContributionTypeRegistry;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.diagnostic.ErrorCounts;
import com.veldemex.statusworks.core.diagnostic.Timings;
import com.veldemex.statusworks.core.diagnostic.Warnings;
import com.veldemex.statusworks.core.lifecycle.DeathAndClone;
import com.veldemex.statusworks.core.lifecycle.TickDriver;
import com.veldemex.statusworks.core.mark.MarkStore;
import com.veldemex.statusworks.core.state.CooldownOperations;
import com.veldemex.statusworks.core.state.EntityStateCodec;
import com.veldemex.statusworks.core.state.PoolOperations;
import com.veldemex.statusworks.core.state.StatusOperations;
import com.veldemex.statusworks.network.AudienceSender;
import com.veldemex.statusworks.network.OwnEntriesSender;

import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModContainer;

import org.apache.logging.log4j.Logger;

/**
 * The live runtime state of one Statusworks instance: every registry, store, service, and sender,
 * wired against this instance's own {@link Logger}. Installed as the backend of
 * {@link com.veldemex.statusworks.api.StatusworksApi}.
 */
public final class StatusworksCore implements StatusworksApi.Backend {

    /**
     * This is created before the registry on the next line because field initializers run in order
     * and contributionTypes::isKnown binds to this instance when the registry is built; the
     * registry receives it as its known-type check.
     */
    final ContributionTypeRegistry contributionTypes = new ContributionTypeRegistry();
    final DefinitionRegistry registry = new DefinitionRegistry(contributionTypes::isKnown);
    final Timings timings = new Timings();
    final Warnings warnings;
    final ErrorCounts errorCounts = new ErrorCounts();
    final CallbackRunner callbacks;
    final DiagnosticLog diagnosticLog;
    final StatusOperations statuses;
    final PoolOperations pools;
    final CooldownOperations cooldowns;
    final ContributionManager contributions;
    final MarkStore marks;
    final OwnEntriesSender ownEntries;
    final AudienceSender audience;
    final EntityStateCodec codec;
    final DeathAndClone deathAndClone;
    /**
     * This field is not final and is assigned after the components that depend on it. The status,
     * pool, cooldown and audience components get lambdas that read this field when they are
     * called, not when they are built, so they can be created while it is still null.
     */
    TickDriver tickDriver;
    private final Logger logger;

    /**
     * @param logger     the Statusworks logger; warnings, callback errors, and diagnostic lines
     *                   route here
     * @param diagnosticEnabled whether lifecycle diagnostic lines are produced at all
     * @param diagnosticLinesPerSecond diagnostic throughput bound
     */
    StatusworksCore(Logger logger, boolean diagnosticEnabled, int diagnosticLinesPerSecond) {
        this.logger = logger;
        // Warnings, diagnostic lines and callback errors all go to the one logger passed in, at
        // warn, info and error level respectively.
        this.warnings = new Warnings(logger::warn);
        // The clock is System::currentTimeMillis; the enable flag and rate bound given here can be
        // changed later, as StatusworksMod does after its config sync.
        this.diagnosticLog = new DiagnosticLog(logger::info, System::currentTimeMillis,
                diagnosticEnabled, diagnosticLinesPerSecond);
        this.callbacks = new CallbackRunner(errorCounts, warnings, logger::error);
        this.contributions = new ContributionManager(registry, contributionTypes, callbacks,
                diagnosticLog, warnings, errorCounts, logger::error);
        this.statuses = new StatusOperations(registry, diagnosticLog, warnings, callbacks,
                entity -> tickDriver.track(entity), contributions::reconcile);
        this.pools = new PoolOperations(registry, diagnosticLog, warnings, callbacks,
                entity -> tickDriver.track(entity), contributions::reconcile);
        this.cooldowns = new CooldownOperations(registry, diagnosticLog, warnings, callbacks,
                entity -> tickDriver.track(entity));
        this.marks = new MarkStore(registry, callbacks, contributions, diagnosticLog, warnings,
                logger::warn);
        // Contributions is built before marks, yet marks takes contributions in its constructor,
        // so marks is handed back to contributions afterwards through setMarks.
        contributions.setMarks(marks);
        this.ownEntries = new OwnEntriesSender(registry, marks, diagnosticLog);
        // The audience sender receives ownEntries, so it must come after it, and it reaches
        // tracked entities only through the tick driver's forEachTracked.
        this.audience = new AudienceSender(registry, marks, diagnosticLog, ownEntries,
                visit -> tickDriver.forEachTracked(visit));
        // Load problems from the codec go to warnings.once under a key prefixed with "load:", with
        // "Statusworks: " put before the message; for key k the warnings key is "load:k".
        this.codec = new EntityStateCodec(registry,
                (key, message) -> warnings.once("load:" + key, "Statusworks: " + message));
        this.tickDriver = new TickDriver(statuses, pools, cooldowns, marks, ownEntries, audience,
                contributions, timings, diagnosticLog);
        // This is built last because it takes the status, pool, cooldown, mark, contribution and
        // codec components, which all must already exist.
        this.deathAndClone = new DeathAndClone(statuses, pools, cooldowns, marks, contributions,
                codec, registry);
    }

    @Override
    public RegistrationResult registerStatus(StatusDefinition definition) {
        // The origin is computed on each call from the current stack, so it names whoever is
        // calling now. A refused result is logged with its error and still returned for the caller
        // to inspect; the other register methods follow the same pattern.
        RegistrationResult result = registry.registerStatus(definition, currentOrigin());
        if (!result.isAccepted()) {
            logger.warn("Statusworks: registration refused: {}", result.error());
        }
        return result;
    }

    @Override
    public RegistrationResult registerPool(PoolDefinition definition) {
        RegistrationResult result = registry.registerPool(definition, currentOrigin());
        if (!result.isAccepted()) {
            logger.warn("Statusworks: registration refused: {}", result.error());
        }
        return result;
    }

    @Override
    public RegistrationResult registerCooldown(CooldownDefinition definition) {
        RegistrationResult result = registry.registerCooldown(definition, currentOrigin());
        if (!result.isAccepted()) {
            logger.warn("Statusworks: registration refused: {}", result.error());
        }
        return result;
    }

    @Override
    public RegistrationResult registerMark(MarkDefinition definition) {
        RegistrationResult result = registry.registerMark(definition, currentOrigin());
        if (!result.isAccepted()) {
            logger.warn("Statusworks: registration refused: {}", result.error());
        }
        return result;
    }

    @Override
    public MarkService marks() {
        return marks;
    }

    @Override
    public CooldownService cooldowns() {
        return cooldowns;
    }

    @Override
    public RegistrationResult registerContributionType(ContributionType type) {
        RegistrationResult result = contributionTypes.register(type, currentOrigin());
        if (!result.isAccepted()) {
            logger.warn("Statusworks: registration refused: {}", result.error());
        }
        return result;
    }

    @Override
    public ContributionService contributions() {
        return contributions;
    }

    @Override
    public StatusService statuses() {
        return statuses;
    }

    @Override
    public PoolService pools() {
        return pools;
    }

    /**
     * This reports only the definition registry's frozen state; contribution types are frozen
     * separately, just before it, in StatusworksMod.loadComplete.
     */
    @Override
    public boolean isFrozen() {
        return registry.isFrozen();
    }

    /** Name the owner of a registration from the calling script, else the active mod, else "unknown". */
    private static String currentOrigin() {
        // The full stack of the current thread is passed in, so scriptOrigin scans the whole call
        // chain; a null result means no script origin was found.
        String script = DefinitionRegistry.scriptOrigin(Thread.currentThread().getStackTrace());
        if (script != null) {
            return script;
        }
        ModContainer container = Loader.instance().activeModContainer();
        return container == null ? "unknown" : container.getModId();
    }
}
