/*
 * Captures a full generic type at runtime, either from the type argument of an anonymous subclass
 * or from an explicit Type. The type is canonicalised with Gson's internal helpers, and its raw
 * class and hash code are computed once in the constructor. Because of this, equals compares types
 * structurally and hashCode stays consistent with it.
 */
package reflect.typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
	
    final Type type;
    final Class<? super T> rawType;
    final int hash;

    /**
     * Reachable only by subclassing: new TypeToken<List<String>>() {} gives type List<String> and
     * rawType List.
     */
    @SuppressWarnings("unchecked")
    protected TypeToken() {
        this.type = extractTypeArgument(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        this.hash = type.hashCode();
    }

    /**
     * checkNotNull rejects a null type before canonicalisation.
     */
    @SuppressWarnings("unchecked")
    TypeToken(Type type) {
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    /**
     * Reads the first type argument of the direct superclass. A subclass that extends TypeToken
     * without a type argument fails with "Missing type parameter."
     */
    static Type extractTypeArgument(Class<?> cls) {
        Type superclass = cls.getGenericSuperclass();
        if (superclass instanceof Class) // non parameterized
            throw new RuntimeException("Missing type parameter.");
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];

        return $Gson$Types.canonicalize(type);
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
                && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }

    /**
     * Gets type literal from specified {@code Type}.
     */
    public static TypeToken<?> of(Type type) {
        // The result is a wildcard token because the static type of an arbitrary Type is unknown.
        return new TypeToken<Object>(type);
    }

    /**
     * Gets type literal from specified {@code Class}.
     */
    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<T>(type);
    }
    
}
