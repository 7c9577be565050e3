// Stand-in for the Flutter engine's messenger between Dart and the platform. It routes by channel
// name: the host sends a call from Dart to the handler of a named channel and gets its reply, and
// every call that a channel sends to Dart goes to the listener that the host sets.
package io.flutter.embedding.engine;

import g.a.b.a.i_2;
import g.a.b.a.j_2;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class DartMessenger {
  /** The reply of a channel that has no handler, or of a handler that answers not-implemented. */
  public static final Object NOT_IMPLEMENTED = new Object() {
    @Override
    public String toString() {
      return "not implemented";
    }
  };

  private final Map<String, j_2.c_2> handlers = new HashMap<>();
  private BiConsumer<String, i_2> listener;

  public void setHandler(String channel, j_2.c_2 handler) {
    handlers.put(channel, handler);
  }

  /** The listener gets the channel's name and the call of each message sent to Dart. */
  public void setListener(BiConsumer<String, i_2> listener) {
    this.listener = listener;
  }

  /** Sends a call from Dart to the named channel's handler and gives its reply. */
  public Object send(String channel, String method, Object arguments) {
    Object[] reply = {NOT_IMPLEMENTED};
    j_2.c_2 handler = handlers.get(channel);
    if (handler != null) {
      handler.onMethodCall(new i_2(method, arguments), new j_2.d_2() {
        @Override
        public void a(Object result) {
          reply[0] = result;
        }

        @Override
        public void a() {
          reply[0] = NOT_IMPLEMENTED;
        }
      });
    }
    return reply[0];
  }

  public void toDart(String channel, i_2 call) {
    if (listener != null) {
      listener.accept(channel, call);
    }
  }
}
