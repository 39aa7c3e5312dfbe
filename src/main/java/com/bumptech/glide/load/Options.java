/*
 * Holds option-to-value pairs and serves as a cache Key: equality and hash come from the map.
 * updateDiskCacheKey feeds each stored pair, in the map's index order, to that option's updater.
 */
package com.bumptech.glide.load;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {

    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<Option<?>, Object>();

    public void putAll(final Options other) {
        // Entries from other replace any entries here whose options are equal.
        values.putAll((SimpleArrayMap<Option<?>, Object>) other.values);
    }

    public <T> Options set(final Option<T> option, final T value) {
        values.put(option, value);
        return this;
    }

    public Options remove(final Option<?> option) {
        values.remove(option);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final Option<T> option) {
        // The containsKey check keeps a stored null apart from an absent option: only an absent
        // option falls back to the default.
        return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Options) {
            final Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @SuppressWarnings("unchecked")
    private static <T> void updateDiskCacheKey(final Option<T> option, final Object value, final MessageDigest messageDigest) {
        option.update((T) value, messageDigest);
    }

    @Override
    public void updateDiskCacheKey(final MessageDigest messageDigest) {
        // Only options set on this object reach the digest; defaults of options never set do not.
        for (int i = 0; i < values.size(); i++) {
            updateDiskCacheKey(values.keyAt(i), values.valueAt(i), messageDigest);
        }
    }

    @Override
    public String toString() {
        return "Options{" +
                "values=" + values +
                '}';
    }
}
