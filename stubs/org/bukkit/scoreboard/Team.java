// Stand-in for part of the Paper API (stubs/), not the real one: a team is its name.
package org.bukkit.scoreboard;

public record Team(String name) {}
