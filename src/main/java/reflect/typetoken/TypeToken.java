package reflect.typetoken;

import types.GenericTypes;
import types.TypeNormalizer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Wraps a generic Type with its raw class; the hash is computed once, since the type never
 * changes.
 */
public class TypeToken<T> {
	
    final Type type;
    final Class<? super T> rawType;
    final int hash;

    /**
     * Only for anonymous subclasses such as new TypeToken<List<String>>() {}, whose generic
     * superclass carries the type argument.
     */
    @SuppressWarnings("unchecked")
    protected TypeToken() {
        this.type = extractTypeArgument(getClass());
        this.rawType = (Class<? super T>) GenericTypes.getRawType(type);
        this.hash = type.hashCode();
    }

    @SuppressWarnings("unchecked")
    TypeToken(Type type) {
        this.type = GenericTypes.canonicalize(TypeNormalizer.normalize(type));
        this.rawType = (Class<? super T>) GenericTypes.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    static Type extractTypeArgument(Class<?> cls) {
        Type t = cls.getGenericSuperclass();
        // A raw anonymous subclass has a plain Class superclass, so no type argument can be read.
        if (t instanceof Class) // non parameterized
            throw new RuntimeException("Missing type parameter.");
        // Only the first type argument is used.
        Type type = ((ParameterizedType) t).getActualTypeArguments()[0];

        type = GenericTypes.canonicalize(type);
        return type;
    }

    /**
     * Returns the raw (non-generic) type for this type.
     */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    /**
     * Gets underlying {@code Type} instance.
     */
    public final Type getType() {
        return type;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken<?>
                && GenericTypes.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final String toString() {
        return GenericTypes.typeToString(type);
    }

    /**
     * Gets type literal from specified {@code Type}.
     */
    public static TypeToken<?> of(Type type) {
        return new TypeToken<Object>(type);
    }

    /**
     * Gets type literal from specified {@code Class}.
     */
    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<T>(type);
    }
    
}
