// Stand-in for crafttweaker.api.entity.IEntityLivingBase: a script's handle on a living entity.
package crafttweaker.api.entity;

public interface IEntityLivingBase extends IEntity {
}
