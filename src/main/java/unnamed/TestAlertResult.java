/*
 * Value holder for a test alert outcome: whether it was sent, a summary text and the list of
 * checks. equals, hashCode and toString all read these three fields.
 */
package unnamed;

import java.util.ArrayList;

public final class TestAlertResult
{
    public final boolean sent;
    public final String summary;
    public final ArrayList<AlertCheck> checks;
    
    public TestAlertResult(final boolean sent, final String summary, final ArrayList<AlertCheck> checks) {
        this.sent = sent;
        this.summary = summary;
        this.checks = checks;
    }
    
    @Override
    public final boolean equals(final Object o) {
        // Equal only when sent matches and summary and checks are equal; ArrayList equality is
        // element-wise and order-sensitive. A null summary on this side throws
        // NullPointerException.
        if (this != o) {
            if (o instanceof TestAlertResult) {
                final TestAlertResult testAlertResult = (TestAlertResult)o;
                if (this.sent == testAlertResult.sent && this.summary.equals(testAlertResult.summary) && this.checks.equals(testAlertResult.checks)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    @Override
    public final int hashCode() {
        // The hash of sent times 31 is combined with summary through hashStep, then the checks
        // hash is added. Because the fields match those in equals, equal objects hash alike.
        return this.checks.hashCode() + DataClassHelpers.hashStep(Boolean.hashCode(this.sent) * 31, 31, this.summary);
    }
    
    @Override
    public final String toString() {
        return "TestAlertResult(sent=" + this.sent + ", summary=" + this.summary + ", checks=" + this.checks + ")";
    }
}
