// Stand-in for crafttweaker.api.entity.IEntity: a script's handle on a Minecraft entity.
package crafttweaker.api.entity;

public interface IEntity {
    Object getInternal();
}
