// Stand-in for the Minecraft host, not its code.
package net.minecraft.nbt;

/** A number tag; the suffix tells its type when written out. */
public record NumericTag(Number value, String suffix) implements Tag {
    public static NumericTag ofByte(byte v) {
        return new NumericTag(v, "b");
    }

    public static NumericTag ofInt(int v) {
        return new NumericTag(v, "");
    }

    public static NumericTag ofLong(long v) {
        return new NumericTag(v, "L");
    }

    public static NumericTag ofFloat(float v) {
        return new NumericTag(v, "f");
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + suffix;
    }
}
