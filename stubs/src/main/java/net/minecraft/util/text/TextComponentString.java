// Stand-in for net.minecraft.util.text.TextComponentString: a chat message holding a literal string.
package net.minecraft.util.text;

public class TextComponentString implements ITextComponent {
    private final String text;

    public TextComponentString(String text) { this.text = text; }

    @Override public String getUnformattedText() { return text; }
    /**
     * Returns just the text, unlike the real class, whose toString also lists siblings and style.
     */
    @Override public String toString() { return text; }
}
