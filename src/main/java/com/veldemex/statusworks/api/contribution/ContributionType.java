package com.veldemex.statusworks.api.contribution;

import net.minecraft.entity.EntityLivingBase;

/** A contribution adapter. */
public interface ContributionType {

  /** The id under which definitions contribute to this type. */
  String id();

  /** Whether the entity can bear a contribution of this type at all. */
  boolean appliesTo(EntityLivingBase entity);

  /** A contribution was applied. */
  void onValue(EntityLivingBase entity, String target, double value);

  /** The contribution ended (the inverse of {@link #onValue}). */
  void onEnd(EntityLivingBase entity, String target);
}
