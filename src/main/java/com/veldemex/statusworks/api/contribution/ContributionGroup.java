package com.veldemex.statusworks.api.contribution;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A group's availability, together with its values once it is available. */
public final class ContributionGroup {
  /**
   * Shared instance that of(UNAVAILABLE) always returns, so every unavailable group built here is
   * this one object.
   */
  private static final ContributionGroup UNAVAILABLE =
      new ContributionGroup(GroupAvailability.UNAVAILABLE, Collections.emptyMap());

  private final GroupAvailability availability;
  private final Map<String, Double> values;

  private ContributionGroup(GroupAvailability availability, Map<String, Double> values) {
    this.availability = availability;
    this.values = values;
  }

  /** A group without values; an available group must be built through {@link #available}. */
  public static ContributionGroup of(GroupAvailability availability) {
    // Only available() may build an available group, so an AVAILABLE group always carries the
    // values it was given.
    if (availability == GroupAvailability.AVAILABLE) {
      throw new IllegalArgumentException("an available group needs its values");
    }
    return availability == GroupAvailability.UNAVAILABLE
        ? UNAVAILABLE
        : new ContributionGroup(availability, Collections.emptyMap());
  }

  /** An available group holding an unmodifiable copy of the values, in their given order. */
  public static ContributionGroup available(Map<String, Double> values) {
    return new ContributionGroup(
        GroupAvailability.AVAILABLE, Collections.unmodifiableMap(new LinkedHashMap<>(values)));
  }

  public GroupAvailability availability() {
    return availability;
  }

  public boolean isAvailable() {
    return availability == GroupAvailability.AVAILABLE;
  }

  public Map<String, Double> values() {
    return values;
  }

  @Override
  public String toString() {
    // Values are printed only when available, because every other state holds an empty map.
    return availability + (isAvailable() ? " " + values : "");
  }
}
