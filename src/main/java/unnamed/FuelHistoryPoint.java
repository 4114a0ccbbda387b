/*
 * Value holder for one fuel reading, with equality, hashing and text built from percent, volts and
 * recordedAt.
 */
package unnamed;

public final class FuelHistoryPoint {
    public final double percent;
    public final String recordedAt;
    public final double volts;

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FuelHistoryPoint)) {
            return false;
        }
        FuelHistoryPoint fuelHistoryPoint = (FuelHistoryPoint) obj;
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0; a null recordedAt here
        // throws NullPointerException.
        if (Double.compare(this.percent, fuelHistoryPoint.percent) == 0 && Double.compare(this.volts, fuelHistoryPoint.volts) == 0 && this.recordedAt.equals(fuelHistoryPoint.recordedAt)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Computed as (hash(percent)*31 + hash(volts))*31 + hash(recordedAt), matching the three
        // fields equals compares.
        return this.recordedAt.hashCode() + ((Double.hashCode(this.volts) + (Double.hashCode(this.percent) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FuelHistoryPoint(percent=");
        sb.append(this.percent);
        sb.append(", volts=");
        sb.append(this.volts);
        sb.append(", recordedAt=");
        sb.append(this.recordedAt);
        sb.append(")");
        return sb.toString();
    }

    public FuelHistoryPoint(double d, double d2, String str) {
        this.percent = d;
        this.volts = d2;
        this.recordedAt = str;
    }
}
