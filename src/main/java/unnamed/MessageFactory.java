package unnamed;

/** Picks the serializer for a message class (protobuf-lite's message-info factory). */
public interface MessageFactory {
    MessageSerializer createSerializer(Class clazz);

    boolean isSupported(Class clazz);
}
