// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
