/*
 * Image source whose bytes are a string's UTF-8 encoding, made anew on each readBytes call with
 * the continuation unused; getSuffix returns the constructor's suffix.
 */
package app.image.source;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/**
 * Uses a plain string's own bytes as an image source.
 */
final class StringSource implements ImageSource {

    private final String source;
    private final String suffix;

    public StringSource(@NonNull String source, @NonNull String suffix) {
        this.source = source;
        this.suffix = suffix;
    }

    @Override
    public Object readBytes(@NonNull kotlin.coroutines.Continuation<? super byte[]> continuation) {
        // "grüße" encodes to 7 bytes, ü and ß taking two each, and decodes back unchanged.
        return source.getBytes(StandardCharsets.UTF_8);
    }

    @NonNull
    @Override
    public String getSuffix() {
        return suffix;
    }
}
