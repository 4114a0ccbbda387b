package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The byte source a ProtobufValue is parsed from. */
public final class CodedInputStream extends FilterInputStream {
    public CodedInputStream(InputStream in) {
        super(in);
    }
}
