// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityRegainHealthEvent extends EntityEvent {
    public EntityRegainHealthEvent(final Entity entity) {
        super(entity);
    }
}
