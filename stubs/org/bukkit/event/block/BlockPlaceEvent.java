// Stand-in for part of the Paper API (stubs/), not the real one: only the placing player is stood in.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class BlockPlaceEvent extends PlayerEvent {
    public BlockPlaceEvent(final Player player) {
        super(player);
    }
}
