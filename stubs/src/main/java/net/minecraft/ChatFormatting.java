// Stand-in for the Minecraft host, not its code.
package net.minecraft;

/** Text colours and styles. */
public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, OBFUSCATED, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, RESET;

    /** The code the style is written as inside a string. */
    @Override
    public String toString() {
        return "\u00a7" + "0123456789abcdefklmnor".charAt(ordinal());
    }
}
