package unnamed;

/**
 * Empty abstract class that adds no members of its own.
 */
public abstract class SuspendBase
{
}
