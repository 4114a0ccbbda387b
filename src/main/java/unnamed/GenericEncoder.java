package unnamed;

import java.io.IOException;

/** Writes one type as a single value. */
public interface GenericEncoder {
    void encode(Object value, ValueEncodingContext context) throws IOException;
}
