/*
 * Runs a scripted session against the plugin under Robolectric: init, logging, register, an
 * outgoing call with DTMF, mute and speaker toggles, a simulated incoming phone call, hang-up,
 * disconnect, destroy and an unknown method. The listener is set before the plugin attaches so no
 * event is lost. Every call idles the main looper afterwards, so events the plugin posts there
 * print right after the reply that caused them.
 */
package app.flutter.vox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import io.flutter.embedding.engine.DartMessenger;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.g.a;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: attaches the plugin as the Flutter engine does, then calls it as Dart would and
 * prints each reply and each event that reaches Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class VoxPluginExample {
  private DartMessenger messenger;

  @Test
  public void run() {
    Context context = RuntimeEnvironment.getApplication();
    FlutterEngine engine = new FlutterEngine();
    messenger = engine.d();
    messenger.setListener((channel, event) ->
        System.out.println("  event on " + channel + ": " + event.a + " " + event.b));
    // Attaching registers the plugin's handler for flutter_vox on this messenger; before that,
    // send would reply not implemented.
    new VoxFlutterPlugin().onAttachedToEngine(new a.b(context, engine));

    call("getPlatformVersion", null);
    // voxInit comes first because register replies -1 until init has handed the engine its
    // callback.
    call("voxInit", Map.of("deviceName", "phone", "uuid", "uuid-1", "transType", 0));
    call("voxSetLog", Map.of("level", 4, "filePath", context.getFilesDir() + "/vox.log"));
    call("voxRegister", Map.of("account", "1001", "password", "secret", "realm", "example.org",
        "expire", 300, "ip", "localhost", "port", 5060));
    call("voxCall", Map.of("number", "1002"));
    call("voxSendDTMF", Map.of("digit", "5", "type", 0));
    call("voxSetMute", Map.of("on", 1));
    call("voxSetMute", Map.of("on", 0));
    call("voxSetSpeaker", Map.of("on", 1));
    call("voxSetSpeaker", Map.of("on", 0));
    call("voxSetTelephonyListen", Map.of("listen", true));
    System.out.println("phone call state -> ringing");
    shadowOf(context.getSystemService(TelephonyManager.class))
        .setCallState(TelephonyManager.CALL_STATE_RINGING, "1003");
    // Idling delivers the ringing state to the listener that voxSetTelephonyListen turned on,
    // which reports it as an onTelephony event.
    shadowOf(Looper.getMainLooper()).idle();
    call("voxHangup", null);
    call("voxDisconnect", null);
    call("voxDestroy", null);
    // Prints "not implemented", the toString of DartMessenger.NOT_IMPLEMENTED.
    call("voxNoSuchMethod", null);
  }

  private void call(String method, Object arguments) {
    Object reply = messenger.send("flutter_vox", method, arguments);
    System.out.println(method + " -> " + reply);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
