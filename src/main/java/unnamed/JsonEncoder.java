/*
 * Streams an object graph as JSON through an Android JsonWriter. encode dispatches on the runtime
 * type in a fixed order: null, then Number, then arrays (byte arrays as Base64), then collections,
 * then String-keyed maps. After those it tries a per-class object adapter, then a per-class scalar
 * adapter, then the enum name, and last the fallback encoder. Adapters write back through the add
 * and value methods into the same writer, so nesting follows the order of their calls.
 * skipNullValues decides whether null fields are left out or written as null.
 */
package unnamed;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonEncoder implements FieldEncodingContext, ValueEncodingContext {
    public final JsonWriter writer;
    /**
     * Both adapter maps are looked up by the exact runtime class, so a subclass does not match an
     * entry registered for its superclass.
     */
    public final Map objectAdapters;
    public final Map typeAdapters;
    public final ObjectFieldEncoder fallbackEncoder;
    public final boolean skipNullValues;
    public final boolean contextOpen = true;

    public JsonEncoder(BufferedWriter writer, HashMap objectAdapters, HashMap typeAdapters, DefaultObjectEncoder fallbackEncoder, boolean skipNullValues) {
        this.writer = new JsonWriter(writer);
        this.objectAdapters = objectAdapters;
        this.typeAdapters = typeAdapters;
        this.fallbackEncoder = fallbackEncoder;
        this.skipNullValues = skipNullValues;
    }

    @Override
    public final FieldEncodingContext add(FieldKey field, Object value) throws IOException {
        // Object values go through encodeField, so the skip-null rule and full type dispatch both
        // apply.
        encodeField(value, field.name);
        return this;
    }

    @Override
    public final FieldEncodingContext add(FieldKey field, long value) throws IOException {
        // Primitive overloads write the name and number directly and bypass encode; a primitive
        // cannot be null, so the skip-null rule never affects them.
        String name = field.name;
        ensureOpen();
        writer.name(name);
        ensureOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final FieldEncodingContext add(FieldKey field, int value) throws IOException {
        String name = field.name;
        ensureOpen();
        writer.name(name);
        ensureOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final ValueEncodingContext value(String value) throws IOException {
        ensureOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final ValueEncodingContext value(boolean value) throws IOException {
        ensureOpen();
        writer.value(value);
        return this;
    }

    public final JsonEncoder encode(Object value) throws IOException {
        JsonWriter writer = this.writer;
        // A null reaching encode directly, such as an array or collection element, is always
        // written as JSON null; skipping happens only in encodeField.
        if (value == null) {
            writer.nullValue();
            return this;
        }
        if (value instanceof Number) {
            writer.value((Number) value);
            return this;
        }
        Class<?> cls = value.getClass();
        if (cls.isArray()) {
            // Flag 2 is Base64.NO_WRAP, so the whole array becomes one unbroken string; for
            // example, bytes {1,2,3} are written as "AQID".
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                ensureOpen();
                writer.value(Base64.encodeToString(bytes, 2));
                return this;
            }
            writer.beginArray();
            int i = 0;
            // Primitive arrays are written element by element. Number[] and other object arrays
            // recurse through encode, so their elements get full dispatch, including nested
            // arrays, maps and nulls.
            if (value instanceof int[]) {
                int[] unboxed = (int[]) value;
                int length = unboxed.length;
                while (i < length) {
                    writer.value(unboxed[i]);
                    i++;
                }
            } else if (value instanceof long[]) {
                long[] unboxed2 = (long[]) value;
                int length2 = unboxed2.length;
                while (i < length2) {
                    long value2 = unboxed2[i];
                    ensureOpen();
                    writer.value(value2);
                    i++;
                }
            } else if (value instanceof double[]) {
                double[] unboxed3 = (double[]) value;
                int length3 = unboxed3.length;
                while (i < length3) {
                    writer.value(unboxed3[i]);
                    i++;
                }
            } else if (value instanceof boolean[]) {
                boolean[] unboxed4 = (boolean[]) value;
                int length4 = unboxed4.length;
                while (i < length4) {
                    writer.value(unboxed4[i]);
                    i++;
                }
            } else if (value instanceof Number[]) {
                Number[] numbers = (Number[]) value;
                int length5 = numbers.length;
                while (i < length5) {
                    encode(numbers[i]);
                    i++;
                }
            } else {
                Object[] array = (Object[]) value;
                int length6 = array.length;
                while (i < length6) {
                    encode(array[i]);
                    i++;
                }
            }
            writer.endArray();
            return this;
        }
        if (value instanceof Collection) {
            Collection collection = (Collection) value;
            writer.beginArray();
            for (Object obj : collection) {
                encode(obj);
            }
            writer.endArray();
            return this;
        }
        if (value instanceof Map) {
            Map map = (Map) value;
            writer.beginObject();
            // Each entry goes through encodeField, so null map values follow skipNullValues. A
            // non-String key raises TransientException only after earlier entries have already
            // been written.
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                Object key = entry.getKey();
                try {
                    String str = (String) key;
                    encodeField(entry.getValue(), str);
                } catch (ClassCastException e) {
                    throw new TransientException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            writer.endObject();
            return this;
        }
        // Object adapters are wrapped in beginObject/endObject and emit fields through the add
        // methods.
        ObjectFieldEncoder objectEncoder = (ObjectFieldEncoder) this.objectAdapters.get(value.getClass());
        if (objectEncoder != null) {
            writer.beginObject();
            objectEncoder.encode(value, this);
            writer.endObject();
            return this;
        }
        // Scalar adapters get no wrapping and must write exactly one bare value through the value
        // methods.
        GenericEncoder valueEncoder = (ScalarEncoder) this.typeAdapters.get(value.getClass());
        if (valueEncoder != null) {
            valueEncoder.encode(value, this);
            return this;
        }
        // Enums are checked after both adapter maps, so an adapter registered for an enum class
        // takes precedence over writing its name().
        if (value instanceof Enum) {
            String name = ((Enum) value).name();
            ensureOpen();
            writer.value(name);
            return this;
        }
        // Anything that matched nothing above is written as an object by the fallback encoder.
        writer.beginObject();
        this.fallbackEncoder.encode(value, this);
        writer.endObject();
        return this;
    }

    public final JsonEncoder encodeField(Object value, String name) throws IOException {
        boolean skipNulls = this.skipNullValues;
        JsonWriter writer = this.writer;
        // When skipping, a null value drops both the name and the value; otherwise the name is
        // written first and then null.
        if (skipNulls) {
            if (value == null) {
                return this;
            }
            ensureOpen();
            writer.name(name);
            encode(value);
            return this;
        }
        ensureOpen();
        writer.name(name);
        if (value == null) {
            writer.nullValue();
            return this;
        }
        encode(value);
        return this;
    }

    public final void ensureOpen() {
        if (this.contextOpen) {
            return;
        }
        ContinuationErrors.throwIllegalState("Parent context used since this context was created. Cannot use this context anymore.");
    }
}
