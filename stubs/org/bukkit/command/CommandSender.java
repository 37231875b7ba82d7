// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    String getName();

    boolean hasPermission(String node);

    void sendMessage(Component message);
}
