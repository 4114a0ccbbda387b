package unnamed;

/** A value encoder registered for one type. */
public interface ScalarEncoder extends GenericEncoder {
}
