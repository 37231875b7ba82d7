// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
