// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.entity;

public enum Pose { STANDING, SWIMMING }
