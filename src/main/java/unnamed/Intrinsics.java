package unnamed;

/** kotlin.jvm.internal.Intrinsics. */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static void throwUninitializedPropertyAccessException(String propertyName) {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    /**
     * Parses one ProtobufValue. No concrete value kinds exist in this tree, so every input is
     * refused as not well formed.
     */
    public static ProtobufValue readFrom(CodedInputStream in) throws InvalidProtocolBufferException {
        throw new InvalidProtocolBufferException("No ProtobufValue kinds are available to parse into");
    }
}
