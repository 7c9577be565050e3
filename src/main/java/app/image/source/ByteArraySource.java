/*
 * Wraps a byte array held in memory as an ImageSource; the constructor checks the type once, and
 * readBytes returns that same array directly without using the continuation.
 */
package app.image.source;

import androidx.annotation.NonNull;

final class ByteArraySource implements ImageSource {

    private byte[] bytes;
    private final Object source;
    private final String suffix;

    public ByteArraySource(@NonNull Object source, @NonNull String suffix) {
        this.source = source;
        this.suffix = suffix;

        // Rejects a source that is not a byte array at construction, so readBytes needs no check.
        if (!(getSource() instanceof byte[])) {
            throw new IllegalArgumentException("source should be String but it's " +
                getSource().getClass().getName());
        }

        bytes = (byte[]) getSource();
    }

    @Override
    public Object readBytes(@NonNull kotlin.coroutines.Continuation<? super byte[]> continuation) {
        return bytes;
    }

    @NonNull
    @Override
    public String getSuffix() {
        return suffix;
    }

    @NonNull
    public Object getSource() {
        return source;
    }
}
