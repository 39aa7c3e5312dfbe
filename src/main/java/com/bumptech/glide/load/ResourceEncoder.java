/*
 * Encodes a Resource<T> and reports, for the given Options, which EncodeStrategy it uses.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
    EncodeStrategy getEncodeStrategy(Options options);
}
