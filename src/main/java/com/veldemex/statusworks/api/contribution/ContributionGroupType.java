package com.veldemex.statusworks.api.contribution;

import java.util.Map;

import net.minecraft.entity.EntityLivingBase;

/** A contribution type whose values are resolved as a group per target. */
public interface ContributionGroupType extends ContributionType {

  /** Whether this target must re-resolve now. */
  boolean invalidate(EntityLivingBase target);

  /** Reports the resolved values for a target. */
  void settled(EntityLivingBase target, Map<String, Double> values);
}
