/*
 * Immutable value holder for a live vehicle reading with field-wise equals, hashCode and toString;
 * updatedAt must be non-null for equals and hashCode, while stoppedSince may be null.
 */
package unnamed;

// The vehicle's latest live position.
public final class VehicleLiveLocation {
    public final double latitude;
    public final double longitude;
    public final double speedMetersPerSecond;
    public final double bearing;
    public final boolean ignitionOn;
    public final String updatedAt;
    public final String stoppedSince;
    /**
     * Compared and hashed apart from ignitionOn, so two readings with the same ignitionOn but
     * different ignitionKnown are not equal.
     */
    public final boolean ignitionKnown;

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VehicleLiveLocation)) {
            return false;
        }
        VehicleLiveLocation vehicleLiveLocation = (VehicleLiveLocation) obj;
        // Doubles use Double.compare, so NaN equals NaN and 0.0 differs from -0.0; stoppedSince
        // goes through Intrinsics.areEqual, which treats two nulls as equal.
        if (Double.compare(this.latitude, vehicleLiveLocation.latitude) == 0 && Double.compare(this.longitude, vehicleLiveLocation.longitude) == 0 && Double.compare(this.speedMetersPerSecond, vehicleLiveLocation.speedMetersPerSecond) == 0 && Double.compare(this.bearing, vehicleLiveLocation.bearing) == 0 && this.ignitionOn == vehicleLiveLocation.ignitionOn && this.updatedAt.equals(vehicleLiveLocation.updatedAt) && kotlin.jvm.internal.Intrinsics.areEqual(this.stoppedSince, vehicleLiveLocation.stoppedSince) && this.ignitionKnown == vehicleLiveLocation.ignitionKnown) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        int hashCode = Boolean.hashCode(this.ignitionKnown);
        // The four doubles and ignitionOn are folded in field order with factor 31, hashStep
        // combines that with updatedAt, a null stoppedSince adds 0, and the sum is multiplied by
        // 31 before ignitionKnown's hash is added.
        int i = (DataClassHelpers.hashStep((Boolean.hashCode(this.ignitionOn) + ((Double.hashCode(this.bearing) + ((Double.hashCode(this.speedMetersPerSecond) + ((Double.hashCode(this.longitude) + (Double.hashCode(this.latitude) * 31)) * 31)) * 31)) * 31)) * 31, 31, this.updatedAt) + (this.stoppedSince == null ? 0 : this.stoppedSince.hashCode())) * 31;
        return hashCode + i;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VehicleLiveLocation(latitude=");
        sb.append(this.latitude);
        sb.append(", longitude=");
        sb.append(this.longitude);
        sb.append(", speedMetersPerSecond=");
        sb.append(this.speedMetersPerSecond);
        sb.append(", bearing=");
        sb.append(this.bearing);
        sb.append(", ignitionOn=");
        sb.append(this.ignitionOn);
        sb.append(", updatedAt=");
        sb.append(this.updatedAt);
        // A null stoppedSince is printed as null.
        sb.append(", stoppedSince=");
        sb.append(this.stoppedSince);
        sb.append(", ignitionKnown=");
        sb.append(this.ignitionKnown);
        sb.append(")");
        return sb.toString();
    }

    public VehicleLiveLocation(double d, double d2, double d3, double d4, boolean z, String str, String str2, boolean z2) {
        this.latitude = d;
        this.longitude = d2;
        this.speedMetersPerSecond = d3;
        this.bearing = d4;
        this.ignitionOn = z;
        this.updatedAt = str;
        this.stoppedSince = str2;
        this.ignitionKnown = z2;
    }
}
