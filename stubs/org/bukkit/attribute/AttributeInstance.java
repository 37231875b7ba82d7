// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A base value scaled by its modifiers (each multiplies it by one plus its amount). */
public class AttributeInstance {
    private final double base;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(final double base) {
        this.base = base;
    }

    public void addTransientModifier(final AttributeModifier modifier) {
        if (modifiers.stream().anyMatch(m -> m.getKey().equals(modifier.getKey()))) {
            throw new IllegalArgumentException("Modifier is already applied");
        }
        modifiers.add(modifier);
    }

    public Collection<AttributeModifier> getModifiers() {
        return List.copyOf(modifiers);
    }

    public void removeModifier(final AttributeModifier modifier) {
        modifiers.remove(modifier);
    }

    public double getValue() {
        return modifiers.stream().mapToDouble(m -> 1 + m.getAmount()).reduce(base, (v, f) -> v * f);
    }
}
