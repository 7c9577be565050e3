/*
 * Builds one image source per schema through ImageSource.factory and prints each one's class,
 * suffix and bytes as text. Schema 1 opens an asset through openAsset, 2 reads a file path and 3
 * wraps a byte array, while a map with no schema falls back to the source string's own bytes. The
 * file and the asset both live in a JUnit temporary folder, which openAsset also resolves names
 * against.
 */
package app.image.source;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: creates one image source for each schema, as a caller does, and prints what it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSourceExample {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void run() throws Exception {
    File file = folder.newFile("photo.png");
    Files.writeString(file.toPath(), "file bytes");
    Files.writeString(folder.newFile("logo.png").toPath(), "asset bytes");

    show(Map.of("schema", 1, "source", "logo.png", "suffix", ".png"));
    show(Map.of("schema", 2, "source", file.getPath(), "suffix", ".png"));
    show(Map.of("schema", 3, "source", "byte bytes".getBytes(StandardCharsets.UTF_8),
        "suffix", ".webp"));
    // With no suffix given either, the source reports .jpeg.
    show(Map.of("source", "string bytes"));
  }

  private void show(Map<String, Object> params) {
    ImageSource source = ImageSource.factory.create(params, this::openAsset);
    // AssetSource, FileSource and StringSource never touch the continuation, so null is passed and
    // the bytes come back as the return value.
    byte[] bytes = (byte[]) source.readBytes(null);
    System.out.println(source.getClass().getSimpleName() + " " + source.getSuffix() + " "
        + new String(bytes, StandardCharsets.UTF_8));
  }

  /** Opens an asset name in the temporary folder, as an app's assets would. */
  private AssetFileDescriptor openAsset(String name) {
    try {
      File asset = new File(folder.getRoot(), name);
      // Offset 0 and the file's full length make the descriptor cover all of logo.png.
      return new AssetFileDescriptor(
          ParcelFileDescriptor.open(asset, ParcelFileDescriptor.MODE_READ_ONLY), 0, asset.length());
    } catch (FileNotFoundException e) {
      throw new UncheckedIOException(e);
    }
  }
}
