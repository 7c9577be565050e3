// Stand-in for the Flutter engine, which is not rebuilt: it holds the messenger between Dart and
// the platform, which d() gives.
package io.flutter.embedding.engine;

public class FlutterEngine {
  private final DartMessenger messenger = new DartMessenger();

  /**
   * Flutter's FlutterEngine requires a Context; this stub takes none.
   */
  public DartMessenger d() {
    return messenger;
  }
}
