package unnamed;

/** The serializer of one message type (protobuf-lite's message info). */
public interface MessageSerializer {
}
