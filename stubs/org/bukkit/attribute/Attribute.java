// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.attribute;

public enum Attribute { MOVEMENT_SPEED }
