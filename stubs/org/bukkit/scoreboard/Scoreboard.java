// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Entity;

public class Scoreboard {
    /** Each entry (a player's name) is on one team at most. */
    private final Map<String, Team> teams = new HashMap<>();

    public Team getEntityTeam(final Entity entity) {
        return teams.get(entity.getName());
    }

    /** Puts the entry on the named team, leaving any other. */
    public void setTeam(final String entry, final String team) {
        teams.put(entry, new Team(team));
    }
}
