// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public class AttributeModifier {
    public enum Operation { MULTIPLY_SCALAR_1 }

    private final NamespacedKey key;
    private final double amount;

    public AttributeModifier(final NamespacedKey key, final double amount, final Operation operation) {
        this.key = key;
        this.amount = amount;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }
}
