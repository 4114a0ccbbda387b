package unnamed;

// What a vehicle row shows as its icon: a picture when drawableRes is set, else the emoji.
public final class VehicleIcon {
    public final Integer drawableRes;
    public final String emoji;

    public VehicleIcon(Integer drawableRes, String emoji) {
        this.drawableRes = drawableRes;
        this.emoji = emoji;
    }
}
