// Stand-in for the Flutter engine's method channel, under the shrunk name that the plugin uses;
// c_2 is the handler of calls from Dart, d_2 the result of one. Only what the plugin calls.
package g.a.b.a;

import io.flutter.embedding.engine.DartMessenger;

public class j_2 {

  public interface c_2 {
    void onMethodCall(i_2 call, d_2 result);
  }

  public interface d_2 {
    /** Replies a value. */
    void a(Object result);

    /** Replies not-implemented. */
    void a();
  }

  private final DartMessenger messenger;
  private final String name;

  public j_2(DartMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  /** Sets the handler of calls from Dart. */
  public void a(c_2 handler) {
    // Handler exceptions reach send's caller here; Flutter's MethodChannel catches them and
    // replies an error.
    messenger.setHandler(name, handler);
  }

  /** Sends a method call to Dart. */
  public void a(String method, Object arguments) {
    messenger.toDart(name, new i_2(method, arguments));
  }
}
