/*
 * Asks an ordered list of image header parsers for an image's type or orientation, reading from an
 * InputStream, a ByteBuffer or a rewindable file descriptor. Each public entry point wraps its
 * source in a TypeReader or OrientationReader callback. The callback hands the source to one
 * parser and then restores it, so the next parser sees the same bytes. getTypeInternal and
 * getOrientationInternal walk the list in order and stop at the first answer that is not the
 * unknown value. An empty list, or all parsers answering unknown, gives the unknown value, and a
 * parser's IOException ends the walk and propagates.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * Runs one parser against a source the caller holds; each implementation must leave that
     * source ready for the next parser, even when the parser throws.
     */
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Type counterpart of OrientationReader, with the same rule about restoring the source after
     * each parser.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
    }

    /**
     * A null stream gives UNKNOWN without asking any parser. A stream that cannot mark is wrapped
     * in a RecyclableBufferedInputStream whose buffer comes from bytePool, so that reset can work
     * between parsers.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool bytePool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final InputStream markableIs;
        if (is.markSupported()) {
            markableIs = is;
        } else {
            markableIs = new RecyclableBufferedInputStream(is, bytePool);
        }
        // Every parser reads from the mark and the stream is reset afterwards.
        markableIs.mark(5242880);
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(final ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markableIs);
                } finally {
                    // Resetting in finally puts the stream back at the mark before a parser's
                    // exception leaves, as well as after a normal return.
                    markableIs.reset();
                }
            }
        });
    }

    /**
     * A null buffer gives UNKNOWN. After each parser the position is set to 0, not back to the
     * position the buffer had on entry.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getType(final ImageHeaderParser parser) throws IOException {
                        // The same buffer goes to every parser, put back to its start after each.
                        try {
                            return parser.getType(buffer);
                        } finally {
                            buffer.position(0);
                        }
                    }
                });
    }

    /**
     * Has no null check. Each parser gets a fresh buffered FileInputStream, opened after
     * rewindAndGet has moved the descriptor back to its start.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder descriptor, final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getType(final ImageHeaderParser parser) throws IOException {
                        InputStream is = null;
                        // is is assigned only if opening succeeds, so the close in finally is
                        // skipped when construction throws.
                        try {
                            is = new RecyclableBufferedInputStream(new FileInputStream(descriptor.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            return parser.getType(is);
                        } finally {
                            if (is != null) {
                                try {
                                    // A failure while closing is swallowed, so it cannot replace
                                    // the parser's result or the exception it threw.
                                    is.close();
                                } catch (final IOException e) {
                                }
                            }
                            // Rewinds again after closing, so the descriptor is at its start for
                            // the next parser and for the caller once the walk ends.
                            descriptor.rewindAndGet();
                        }
                    }
                });
    }

    /**
     * Example: with parsers [A, B, C], where A answers UNKNOWN and B answers a known type, B's
     * type is returned and C is never asked.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader reader) throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            final ImageHeaderParser parser = parsers.get(i);
            final ImageHeaderParser.ImageType type = reader.getType(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Works like the stream overload of getType. byteArrayPool both backs the wrapping buffer and
     * is passed to each parser.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        final InputStream markableIs;
        if (is.markSupported()) {
            markableIs = is;
        } else {
            markableIs = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Every parser reads from the mark and the stream is reset afterwards.
        markableIs.mark(5242880);
        return getOrientationInternal(parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientation(final ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(markableIs, byteArrayPool);
                        } finally {
                            markableIs.reset();
                        }
                    }
                });
    }

    /**
     * A null buffer gives -1. The buffer is put back to its start after each parser.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer buffer, final ArrayPool byteArrayPool) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        return getOrientationInternal(parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientation(final ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(buffer, byteArrayPool);
                        } finally {
                            buffer.position(0);
                        }
                    }
                });
    }

    /**
     * Opens, closes and rewinds the descriptor around each parser exactly as the descriptor
     * overload of getType does.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder descriptor, final ArrayPool byteArrayPool) throws IOException {
        return getOrientationInternal(parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientation(final ImageHeaderParser parser) throws IOException {
                        InputStream is = null;
                        try {
                            is = new RecyclableBufferedInputStream(new FileInputStream(descriptor.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            return parser.getOrientation(is, byteArrayPool);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (final IOException e) {
                                }
                            }
                            descriptor.rewindAndGet();
                        }
                    }
                });
    }

    /**
     * UNKNOWN_ORIENTATION is the only value that moves on to the next parser; any other int is
     * returned at once, whatever its sign.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader reader) throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            final ImageHeaderParser parser = parsers.get(i);
            final int orientation = reader.getOrientation(parser);
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return orientation;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

}
