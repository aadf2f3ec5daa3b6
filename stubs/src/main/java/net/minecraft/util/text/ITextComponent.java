// Stand-in for net.minecraft.util.text.ITextComponent: a chat message; here only its plain text.
package net.minecraft.util.text;

public interface ITextComponent {
    /** The message as plain text (no formatting, no translation: the host has no lang). */
    String getUnformattedText();
}
