// Stand-in for net.minecraft.entity.ai.attributes.AttributeModifier: an id'd amount with operation 0 (add), 1 (add base multiple) or 2 (multiply).
package net.minecraft.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final int operation;
    private boolean saved = true;

    public AttributeModifier(UUID id, String name, double amount, int operation) {
        // Only the operation is checked, whereas vanilla also rejects an empty name.
        if (operation < 0 || operation > 2) throw new IllegalArgumentException("Invalid operation " + operation);
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** setSaved: false means the modifier is not written with the entity. */
    public AttributeModifier func_111168_a(boolean saved) {
        this.saved = saved;
        return this;
    }

    public UUID getID() { return id; }
    public String getName() { return name; }
    public double getAmount() { return amount; }
    public int getOperation() { return operation; }
    public boolean isSaved() { return saved; }

    @Override public String toString() {
        return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name=" + name + ", id=" + id + "}";
    }
}
