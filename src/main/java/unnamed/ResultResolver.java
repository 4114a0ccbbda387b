package unnamed;

/**
 * A cancellable task that resolves a VehicleActivityCoroutine into a result.
 */
public interface ResultResolver extends CancellableTask
{
    Object resolve(final VehicleActivityCoroutine input);
}
