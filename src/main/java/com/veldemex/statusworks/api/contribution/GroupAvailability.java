package com.veldemex.statusworks.api.contribution;

/** Whether a {@link ContributionGroupType} currently has values to offer. */
public enum GroupAvailability {
  /**
   * Only AVAILABLE carries values; ContributionGroup.of rejects it and leaves the other states
   * empty.
   */
  UNAVAILABLE,
  UPDATING,
  FAILED,
  PENDING,
  AVAILABLE
}
