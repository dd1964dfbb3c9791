package unnamed;

/**
 * Colour of a contact's avatar glyph, as the contact list sends it (the adapters map each one to its RGB value).
 */
public enum AvatarColor {
    YELLOW, ORANGE, RED, PINK, PURPLE, DARKBLUE, LIGHTBLUE, DARKGREEN, LIGHTGREEN, BROWN
}
