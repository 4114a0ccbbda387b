package unnamed;

import java.io.IOException;

/** Where an object encoder adds its named fields. */
public interface FieldEncodingContext {
    FieldEncodingContext add(FieldKey field, Object value) throws IOException;

    FieldEncodingContext add(FieldKey field, long value) throws IOException;

    FieldEncodingContext add(FieldKey field, int value) throws IOException;
}
