/*
 * Chains several message factories: the first factory in array order that supports a class creates
 * its serializer, so earlier entries win when more than one applies.
 */
package unnamed;

public final class CompositeMessageFactory implements MessageFactory {
    public MessageFactory[] factories;

    @Override
    public final MessageSerializer createSerializer(Class clazz) {
        for (MessageFactory factory : factories) {
            if (factory.isSupported(clazz)) {
                return factory.createSerializer(clazz);
            }
        }
        // Reached when the array is empty or no factory matches; the class name goes into the
        // message.
        throw new UnsupportedOperationException("No factory is available for message type: ".concat(clazz.getName()));
    }

    @Override
    public final boolean isSupported(Class clazz) {
        for (MessageFactory factory : factories) {
            if (factory.isSupported(clazz)) {
                return true;
            }
        }
        return false;
    }
}
