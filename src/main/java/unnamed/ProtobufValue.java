/*
 * Base type for parsed values: parseFrom copies the input, wraps it in a stream, reads one value
 * and then closes the stream; requireType narrows a value to an expected subclass or throws.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class ProtobufValue implements Comparable {
    public abstract int getKind();

    public int getTag() {
        return 0;
    }

    // Upper three bits of the initial byte
    public static int tagClass(byte b) {
        // Example: byte 0xA1 sign-extends under >>, but & 7 keeps only the bits 101, giving 5.
        return (b >> 5) & 7;
    }

    public static ProtobufValue parseFrom(byte... bytes) throws InvalidProtocolBufferException {
        // Rejects null input with NullPointerException before copying; the copy keeps later
        // changes to the caller's array out of the read.
        bytes.getClass();
        byte[] copyOf = Arrays.copyOf(bytes, bytes.length);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(copyOf);
        CodedInputStream codedInputStream = new CodedInputStream(byteArrayInputStream);
        try {
            return readFrom(codedInputStream);
        } finally {
            // Close errors are swallowed, so they never replace the parse result or its exception.
            try {
                codedInputStream.close();
            } catch (IOException unused) {
            }
        }
    }

    /** Parses one value. No concrete value kinds exist in this tree, so every input is refused. */
    private static ProtobufValue readFrom(CodedInputStream in) throws InvalidProtocolBufferException {
        throw new InvalidProtocolBufferException("No ProtobufValue kinds are available to parse into");
    }

    public final ProtobufValue requireType(Class cls) throws TypeMismatchException {
        if (cls.isInstance(this)) {
            return (ProtobufValue) cls.cast(this);
        }
        // The message names both classes, the one expected and the one actually found.
        throw new TypeMismatchException("Expected a " + cls.getName() + " value, but got " + getClass().getName());
    }
}
