// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityToggleGlideEvent extends EntityEvent {
    private final boolean gliding;

    public EntityToggleGlideEvent(final Entity entity, final boolean gliding) {
        super(entity);
        this.gliding = gliding;
    }

    public boolean isGliding() {
        return gliding;
    }
}
