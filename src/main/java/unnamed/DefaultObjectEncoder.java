package unnamed;

/** The fallback for a type no encoder is registered for: it refuses the value. */
public final class DefaultObjectEncoder implements ObjectFieldEncoder {
    @Override
    public void encode(Object value, FieldEncodingContext context) {
        throw new TransientException("Couldn't find encoder for type " + value.getClass().getCanonicalName(), null);
    }
}
