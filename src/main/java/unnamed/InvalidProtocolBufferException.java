package unnamed;

import java.io.IOException;

/** The bytes do not hold a well-formed value. */
public class InvalidProtocolBufferException extends IOException {
    public InvalidProtocolBufferException(String message) {
        super(message);
    }
}
