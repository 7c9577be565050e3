/*
 * Image source over an opened AssetFileDescriptor: readBytes opens the descriptor's stream, reads
 * it to its end and closes it, returning the bytes directly while ignoring the continuation, and
 * getSuffix returns the suffix given at construction. Read failures surface as
 * UncheckedIOException, since the method declares no checked exceptions.
 */
package app.image.source;

import android.content.res.AssetFileDescriptor;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Reads an asset through its file descriptor as an image source.
 */
final class AssetSource implements ImageSource {

    private final AssetFileDescriptor fd;
    private final String suffix;

    public AssetSource(@NonNull AssetFileDescriptor fd, @NonNull String suffix) {
        this.fd = fd;
        this.suffix = suffix;
    }

    @Override
    public Object readBytes(@NonNull kotlin.coroutines.Continuation<? super byte[]> continuation) {
        // The descriptor's stream covers only the asset's part of the file.
        try (InputStream in = fd.createInputStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @NonNull
    @Override
    public String getSuffix() {
        return suffix;
    }
}
