package unnamed;

import java.io.IOException;

/** Writes one type's fields into the object being encoded. */
public interface ObjectFieldEncoder {
    void encode(Object value, FieldEncodingContext context) throws IOException;
}
