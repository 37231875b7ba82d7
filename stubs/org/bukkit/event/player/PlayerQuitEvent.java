// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(final Player player) {
        super(player);
    }
}
