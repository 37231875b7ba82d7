// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID id;
    private final String name;
    private Location location;

    public Entity(final UUID id, final String name, final Location location) {
        this.id = id;
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return location.world();
    }

    public Location getLocation() {
        return location;
    }

    /** Moves the entity, with no event. */
    public void setLocation(final Location location) {
        this.location = location;
    }
}
