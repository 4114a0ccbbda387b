package unnamed;

/**
 * Hands out a Dispatcher each time fetch is called.
 */
public interface ResultSource
{
    Dispatcher fetch();
}
