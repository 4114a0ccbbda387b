package unnamed;

// Colours of one vehicle card: the tint at the card's left edge and icon badge, and the accent of
// the border and badge ring.
public final class VehicleTheme {
    public final int baseColor;
    public final int accentColor;

    public VehicleTheme(int baseColor, int accentColor) {
        this.baseColor = baseColor;
        this.accentColor = accentColor;
    }
}
