/*
 * Immutable value record of one location sample: latitude, longitude, speed in metres per second,
 * bearing and a recorded-at string. It has value-based equals, hashCode and toString.
 */
package unnamed;

public final class HistoryPoint {
    public final double latitude;
    public final double longitude;
    public final double speedMetersPerSecond;
    public final double bearing;
    public final String recordedAt;

    public HistoryPoint(double latitude, double longitude, double speedMetersPerSecond, double bearing, String recordedAt) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speedMetersPerSecond = speedMetersPerSecond;
        this.bearing = bearing;
        this.recordedAt = recordedAt;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof HistoryPoint) {
                HistoryPoint other = (HistoryPoint) o;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
                // keeps equals consistent with Double.hashCode. recordedAt is dereferenced
                // directly, so a null recordedAt makes equals and hashCode throw.
                if (Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0
                        && Double.compare(speedMetersPerSecond, other.speedMetersPerSecond) == 0
                        && Double.compare(bearing, other.bearing) == 0 && recordedAt.equals(other.recordedAt)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The usual 31-multiplier fold gives h = (((lat*31 + lon)*31 + speed)*31 + bearing)*31 +
        // recordedAt.hashCode(), each term being a Double.hashCode. Int overflow wraps silently.
        int result = Double.hashCode(latitude) * 31;
        result = (Double.hashCode(longitude) + result) * 31;
        result = (Double.hashCode(speedMetersPerSecond) + result) * 31;
        result = (Double.hashCode(bearing) + result) * 31;
        return recordedAt.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "HistoryPoint(latitude=" + latitude + ", longitude=" + longitude + ", speedMetersPerSecond="
                + speedMetersPerSecond + ", bearing=" + bearing + ", recordedAt=" + recordedAt + ")";
    }
}
