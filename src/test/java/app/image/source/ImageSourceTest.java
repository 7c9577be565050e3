/*
 * Tests ImageSource.factory.create and the sources it builds: which class each schema gives, what
 * each reads, and the fallbacks for a missing schema, suffix or source. The opener records every
 * name it is asked for. It hands back a descriptor over bytes 2 to 4 of a fresh ten-byte file, so
 * tests can see whether the factory opened an asset and that reading stays inside the descriptor's
 * range.
 */
package app.image.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSourceTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Names passed to the opener; only schema 1 is expected to open anything.
   */
  private final List<String> opened = new ArrayList<>();

  /** Opens bytes 2 to 4 of an asset file, as a descriptor into a packed file does. */
  private final Function1<String, AssetFileDescriptor> opener = name -> {
    opened.add(name);
    try {
      File asset = folder.newFile();
      Files.writeString(asset.toPath(), "0123456789");
      // Offset 2 and length 3 within "0123456789" select "234".
      return new AssetFileDescriptor(
          ParcelFileDescriptor.open(asset, ParcelFileDescriptor.MODE_READ_ONLY), 2, 3);
    } catch (Exception e) {
      // Function1 cannot throw checked exceptions, so a failure is rethrown as an AssertionError
      // that fails the test.
      throw new AssertionError(e);
    }
  };

  private ImageSource create(Map<String, Object> params) {
    return ImageSource.factory.create(params, opener);
  }

  private static String read(ImageSource source) {
    return new String((byte[]) source.readBytes(null), StandardCharsets.UTF_8);
  }

  @Test
  public void createPicksTheSourceBySchema() {
    assertTrue(create(Map.of("schema", 1, "source", "logo.png")) instanceof AssetSource);
    // The asset is opened at create time, before any read.
    assertEquals(List.of("logo.png"), opened);
    assertTrue(create(Map.of("schema", 2, "source", "photo.png")) instanceof FileSource);
    assertTrue(create(Map.of("schema", 3, "source", new byte[0])) instanceof ByteArraySource);
    // A schema other than 1, 2 or 3 falls back to StringSource, keeping an explicit suffix.
    ImageSource other = create(Map.of("schema", 7, "source", "text", "suffix", ".png"));
    assertTrue(other instanceof StringSource);
    assertEquals(".png", other.getSuffix());
  }

  @Test
  public void readGivesTheBytesAtOnce() throws Exception {
    // The asset's descriptor covers bytes 2 to 4 of its file, and only those are read.
    assertEquals("234", read(create(Map.of("schema", 1, "source", "logo.png"))));
    File file = folder.newFile("photo.png");
    Files.writeString(file.toPath(), "file bytes");
    assertEquals("file bytes", read(create(Map.of("schema", 2, "source", file.getPath()))));
    byte[] bytes = {1, 2, 3};
    // The byte source hands back the very array it was given.
    assertSame(bytes, create(Map.of("schema", 3, "source", bytes)).readBytes(null));
    assertEquals("grüße", read(create(Map.of("schema", 0, "source", "grüße"))));
  }

  @Test
  public void missingSuffixAndSchemaFallBack() {
    ImageSource source = create(Map.of("source", "plain"));
    assertEquals(".jpeg", source.getSuffix());
    assertEquals("plain", read(source));
    // A schema given as the string "2" is not taken as 2: the result reads the path text itself
    // instead of opening a file.
    assertEquals("photo.png", read(create(Map.of("schema", "2", "source", "photo.png"))));
  }

  @Test
  public void missingOrMistypedSourceReadsEmpty() {
    // Schema 3 with a source that is not a byte array, or with none, reads as an empty array.
    assertEquals("", read(create(Map.of("schema", 3, "source", "not bytes"))));
    assertEquals("", read(create(Map.of("schema", 3))));
    // A source that is not a string, with no schema, also reads empty.
    assertEquals("", read(create(Map.of("source", 42))));
    create(Map.of("schema", 1));
    // Schema 1 with no source still calls the opener, with an empty name.
    assertEquals(List.of(""), opened);
  }
}
