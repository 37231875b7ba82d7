// Stand-in for part of the Paper API (stubs/), not the real one: no armour, so the final damage is the damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {
    public enum DamageCause { CONTACT, ENTITY_ATTACK, PROJECTILE, FALL, FIRE, LAVA, DROWNING, VOID, MAGIC, CUSTOM, KILL }

    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(final Entity damagee, final DamageCause cause, final double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getFinalDamage() {
        return damage;
    }
}
