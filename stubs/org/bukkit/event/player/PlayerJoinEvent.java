// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(final Player player) {
        super(player);
    }
}
