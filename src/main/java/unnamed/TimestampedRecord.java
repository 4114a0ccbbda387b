package unnamed;

/**
 * Adds a mutable timestamp to RecordBase. Its unit is not set here.
 */
public final class TimestampedRecord extends RecordBase
{
    public long timestamp;
}
