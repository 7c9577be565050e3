/*
 * Declares an image source that yields bytes and a file suffix, plus a singleton factory reached
 * through ImageSource.factory. The factory reads a params map: suffix defaults to ".jpeg", and
 * schema picks the kind of source, with 1 for an asset descriptor, 2 for a file path, 3 for a byte
 * array and any other value for a string. A missing or mistyped source falls back to an empty
 * string or an empty array instead of failing.
 */
package app.image.source;

import android.content.res.AssetFileDescriptor;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.Map;

public interface ImageSource {

    Factory factory = Factory.INSTANCE;

    final class Factory {

        final static Factory INSTANCE = new Factory();

        private Factory() {}

        @NonNull
        public ImageSource create(@NonNull Map<String, ?> params, @NonNull Function1<? super String,
                ? extends AssetFileDescriptor> assetFileDescriptor) {
            final String suffix;

            final String suffixValue = (String) params.get("suffix");
            if (suffixValue != null) suffix = suffixValue;
            else suffix = ".jpeg";

            final int schema;
            final Object schemaObj = params.get("schema");
            // Only a boxed Integer counts, so a Long or a string such as "2" gives schema 0 and
            // therefore a string source.
            final Integer schemaValue = (schemaObj instanceof Integer ? (Integer) schemaObj : null);
            if (schemaValue != null) schema = schemaValue;
            else schema = 0;

            final ImageSource imageSource;
            switch (schema) {
                case 1: {
                    final Object obj = params.get("source");
                    final String value = obj instanceof String ? (String) obj : null;
                    String source = "";
                    if (value != null) source = value;

                    // The caller's function resolves the asset path, and its result goes straight
                    // to AssetSource.
                    final AssetFileDescriptor fd = assetFileDescriptor.invoke(source);
                    imageSource = new AssetSource(fd, suffix);
                    break;
                }

                case 2: {
                    final Object obj = params.get("source");
                    final String value = obj instanceof String ? (String) obj : null;
                    String source = "";
                    if (value != null) source = value;

                    final File file = new File(source);
                    imageSource = new FileSource(file, suffix);
                    break;
                }

                case 3: {
                    final Object obj = params.get("source");
                    final byte[] value = obj instanceof byte[] ? (byte[]) obj : null;
                    byte[] source = new byte[]{};
                    if (value != null) source = value;
                    // ByteArraySource's type check always passes here because source is a byte
                    // array, the empty one when the value is missing.
                    imageSource = new ByteArraySource(source, suffix);
                    break;
                }

                // schema 0 is handled like any unknown schema
                case 0:

                default: {
                    final Object obj = params.get("source");
                    final String value = obj instanceof String ? (String) obj : null;
                    String source = "";
                    if (value != null) source = value;
                    imageSource = new StringSource(source, suffix);
                }
            }

            return imageSource;
        }
    }

    Object readBytes(@NonNull kotlin.coroutines.Continuation<? super byte[]> continuation);

    @NonNull
    String getSuffix();
}
