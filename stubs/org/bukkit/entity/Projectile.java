// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.entity;

import java.util.UUID;

public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(final Entity shooter) {
        super(UUID.randomUUID(), "Arrow", shooter.getLocation());
        this.shooter = shooter;
    }

    public Entity getShooter() {
        return shooter;
    }
}
