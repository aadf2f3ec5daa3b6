// Stand-in for net.minecraftforge.event.entity.living.LivingDeathEvent: a living entity dies (cancelable).
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.fml.common.eventhandler.Cancelable;

@Cancelable
public class LivingDeathEvent extends LivingEvent {
    /**
     * No damage source here; Forge's event takes one and offers getSource.
     */
    public LivingDeathEvent(EntityLivingBase entity) {
        super(entity);
    }
}
