// Stand-in for part of the Paper API (stubs/), not the real one: an immutable position.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    public Location add(final double dx, final double dy, final double dz) {
        return new Location(world, x + dx, y + dy, z + dz);
    }

    public double distanceSquared(final Location o) {
        if (!world.equals(o.world)) {
            throw new IllegalArgumentException("Cannot measure distance between " + world.name() + " and " + o.world.name());
        }
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    @Override
    public String toString() {
        return world.name() + " " + x + " " + y + " " + z;
    }
}
