/*
 * Names one option and carries its default value and a hook that folds the option's value into a
 * disk cache key digest. Options built with memory() use a no-op updater, so their values never
 * change the digest. disk() options take an updater that receives the key bytes, the value and the
 * digest. Two options are equal when their keys are equal, whatever their defaults or updaters.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option<T> {

    /**
     * One instance serves every memory option for any T through the unchecked cast in
     * emptyUpdater. The cast works because update never touches its arguments.
     */
    private static final CacheKeyUpdater<Object> EMPTY_UPDATER = new CacheKeyUpdater<Object>() {
        @Override
        public void update(final byte[] keyBytes, final Object value, final MessageDigest messageDigest) {
            // No-op.
        }
    };

    private final T defaultValue;
    private final String key;
    private final CacheKeyUpdater<T> cacheKeyUpdater;
    /**
     * The key encoded with Key.CHARSET. It is built on the first update and reused after that;
     * volatile lets a value stored by one thread be seen by others.
     */
    private volatile byte[] keyBytes;

    public static <T> Option<T> memory(final String key) {
        return new Option<>(key, null, emptyUpdater());
    }

    public static <T> Option<T> memory(final String key, final T value) {
        return new Option<>(key, value, Option.<T>emptyUpdater());
    }

    public static <T> Option<T> disk(final String key, final T value, final CacheKeyUpdater<T> updater) {
        return new Option<>(key, value, updater);
    }

    /**
     * A null key or updater fails in Preconditions.checkNotNull. A null default is allowed, as
     * memory(key) passes one.
     */
    private Option(final String key, final T value, final CacheKeyUpdater<T> updater) {
        this.key = Preconditions.checkNotNull(key);
        this.defaultValue = value;
        this.cacheKeyUpdater = Preconditions.checkNotNull(updater);
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public void update(final T value, final MessageDigest messageDigest) {
        cacheKeyUpdater.update(getKeyBytes(), value, messageDigest);
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Option) {
            final Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @SuppressWarnings("unchecked")
    private static <T> CacheKeyUpdater<T> emptyUpdater() {
        return (CacheKeyUpdater<T>) EMPTY_UPDATER;
    }

    @Override
    public String toString() {
        return "Option{" +
                "key='" + key + '\'' +
                '}';
    }

    public interface CacheKeyUpdater<T> {
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
