/*
 * Image source over a file: readBytes loads the whole file into a new array on each call, ignoring
 * the continuation, and wraps any IOException, such as a missing file, in UncheckedIOException;
 * getSuffix returns the suffix given at construction.
 */
package app.image.source;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Reads a file as an image source.
 */
final class FileSource implements ImageSource {

    private final File file;
    private final String suffix;

    public FileSource(@NonNull File file, @NonNull String suffix) {
        this.file = file;
        this.suffix = suffix;
    }

    @Override
    public Object readBytes(@NonNull kotlin.coroutines.Continuation<? super byte[]> continuation) {
        try {
            return Files.readAllBytes(file.toPath());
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
