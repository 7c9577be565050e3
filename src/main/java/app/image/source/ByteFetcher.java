package app.image.source;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Supplies source bytes for a schema, loaded with an Android Context.
 */
public interface ByteFetcher {

    /**
     * Loads the source bytes; the result may be delivered through {@code continuation}.
     */
    Object fetch(@NonNull Context context, int schema,
                 @NonNull kotlin.coroutines.Continuation<? super byte[]> continuation);
}
