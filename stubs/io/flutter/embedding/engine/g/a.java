// Stand-in for the Flutter engine's plugin interface, under the shrunk name that the plugin uses;
// b is the binding that the engine hands to a plugin it attaches. Only what the plugin calls.
package io.flutter.embedding.engine.g;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;

public interface a {

  void onAttachedToEngine(b binding);

  void onDetachedFromEngine(b binding);

  /** a() gives the application Context, d() the engine. */
  class b {
    private final Context context;
    private final FlutterEngine engine;

    /**
     * Flutter's FlutterPluginBinding also takes a messenger and registries; this takes only two.
     */
    public b(Context context, FlutterEngine engine) {
      this.context = context;
      this.engine = engine;
    }

    public Context a() {
      return context;
    }

    public FlutterEngine d() {
      return engine;
    }
  }
}
