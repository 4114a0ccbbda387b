package unnamed;

/** The fuel screen's save callback: a Function1 taking the saved FuelSettings. */
public interface CoroutineFunction extends FuelCallback {
}
