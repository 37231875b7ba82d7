// Stand-in for part of the Paper API (stubs/), not the real one: a world is its name.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public record World(String name) {
    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> equals(p.getWorld())).map(p -> (Player) p).toList();
    }

    public void spawnParticle(final Particle particle, final Location location, final int count,
                              final double offsetX, final double offsetY, final double offsetZ, final double extra) {
        Bukkit.print("particle " + particle + " x" + count + " at " + location);
    }

    public void playSound(final Location location, final Sound sound, final float volume, final float pitch) {
        Bukkit.print("sound " + sound + " at " + location);
    }
}
