package unnamed;

import java.io.IOException;

/** Where a value encoder writes a single value. */
public interface ValueEncodingContext {
    ValueEncodingContext value(String value) throws IOException;

    ValueEncodingContext value(boolean value) throws IOException;
}
