package unnamed;

public final class ClassNameProvider extends ReflectiveBase implements Refreshable {
    public ClassNameProvider(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // Simple name only, without package; a null receiver would throw here.
        return receiver.getClass().getSimpleName();
    }

    @Override
    public final Observable reflect() {
        Registry.instance.getClass();
        return this;
    }
}
