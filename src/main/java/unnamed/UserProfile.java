/*
 * Holds one user's account as immutable fields, with value equality, a hash and a readable text
 * form; equals and hashCode read the same nine fields.
 */
package unnamed;

public final class UserProfile {
    public final String uid;
    public final String name;
    public final String email;
    public final String mobile;
    public final String role;
    public final String accessStatus;
    public final boolean active;
    public final String subscriptionExpiresAt;
    public final boolean pushNotificationsEnabled;

    public UserProfile(String uid, String name, String email, String mobile, String role, String accessStatus, boolean active, String subscriptionExpiresAt, boolean pushNotificationsEnabled) {
        // getClass() on a null accessStatus throws NullPointerException, so a profile never holds
        // a null accessStatus; the other references are stored unchecked.
        accessStatus.getClass();
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.role = role;
        this.accessStatus = accessStatus;
        this.active = active;
        this.subscriptionExpiresAt = subscriptionExpiresAt;
        this.pushNotificationsEnabled = pushNotificationsEnabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserProfile)) {
            return false;
        }
        UserProfile userAccount = (UserProfile) obj;
        // uid through role are compared with this profile's own equals, so a null there throws;
        // accessStatus and subscriptionExpiresAt go through Checks.areEqual, and the two flags
        // compare by ==.
        return this.uid.equals(userAccount.uid) && this.name.equals(userAccount.name) && this.email.equals(userAccount.email) && this.mobile.equals(userAccount.mobile) && this.role.equals(userAccount.role) && Checks.areEqual(this.accessStatus, userAccount.accessStatus) && this.active == userAccount.active && Checks.areEqual(this.subscriptionExpiresAt, userAccount.subscriptionExpiresAt) && this.pushNotificationsEnabled == userAccount.pushNotificationsEnabled;
    }

    @Override
    public final int hashCode() {
        // Starts from uid's hash times 31, folds in name through accessStatus with hashStep at
        // factor 31, then adds active and multiplies by 31 for the next field.
        int hash = (Boolean.hashCode(this.active) + DataClassHelpers.hashStep(DataClassHelpers.hashStep(DataClassHelpers.hashStep(DataClassHelpers.hashStep(DataClassHelpers.hashStep(this.uid.hashCode() * 31, 31, this.name), 31, this.email), 31, this.mobile), 31, this.role), 31, this.accessStatus)) * 31;
        String expiresAt = this.subscriptionExpiresAt;
        // A null subscriptionExpiresAt adds 0, so a profile without an expiry date still hashes.
        return Boolean.hashCode(this.pushNotificationsEnabled) + ((hash + (expiresAt == null ? 0 : expiresAt.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "UserProfile(uid=" + this.uid + ", name=" + this.name + ", email=" + this.email + ", mobile=" + this.mobile + ", role=" + this.role
                + ", accessStatus=" + this.accessStatus + ", active=" + this.active + ", subscriptionExpiresAt=" + this.subscriptionExpiresAt
                + ", pushNotificationsEnabled=" + this.pushNotificationsEnabled + ")";
    }
}
