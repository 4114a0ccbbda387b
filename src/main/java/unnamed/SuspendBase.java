package unnamed;

/**
 * Empty abstract subclass that adds no members of its own.
 */
public abstract class SuspendBase extends jl
{
}
