/*
 * Tests the vox plugin against the engine and messenger stubs under Robolectric: replies to each
 * method, the events that reach Dart, and effects on the shadowed audio and telephony services.
 * Each test gets a fresh engine, messenger, listener and attached plugin from attach(). call()
 * sends a method as Dart would and idles the main looper, so events posted there have arrived when
 * it returns. Events are recorded as (channel, method, arguments) lists, the shape event() builds,
 * so whole sequences compare with one assertEquals.
 */
package app.flutter.vox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import g.a.b.a.j_2;

import io.flutter.embedding.engine.DartMessenger;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.g.a;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.voxua.voxSuaCallback;

@RunWith(RobolectricTestRunner.class)
public class VoxFlutterPluginTest {
  /**
   * Shared by register and set-account calls; the credentials test expects these arguments to be
   * logged only as hidden.
   */
  private static final Map<String, Object> ACCOUNT = Map.of("account", "1001", "password", "secret",
      "realm", "example.org", "expire", 300, "ip", "localhost", "port", 5060);

  /**
   * Every call sent to Dart, in arrival order; tests clear it to drop events caused by their setup
   * steps.
   */
  private final List<Object> events = new ArrayList<>();
  private Context context;
  private FlutterEngine engine;
  private DartMessenger messenger;
  private a.b binding;
  private VoxFlutterPlugin plugin;

  @Before
  public void attach() {
    context = RuntimeEnvironment.getApplication();
    engine = new FlutterEngine();
    messenger = engine.d();
    // call.a is the method name and call.b its arguments.
    messenger.setListener((channel, call) -> events.add(List.of(channel, call.a, call.b)));
    binding = new a.b(context, engine);
    plugin = new VoxFlutterPlugin();
    plugin.onAttachedToEngine(binding);
  }

  private Object call(String method, Object arguments) {
    Object reply = messenger.send("flutter_vox", method, arguments);
    // Runs whatever the plugin posted to the main looper, such as engine callbacks forwarded as
    // events.
    shadowOf(Looper.getMainLooper()).idle();
    return reply;
  }

  private static List<Object> event(String name, Map<String, Object> arguments) {
    return List.of("flutter_vox", name, arguments);
  }

  @Test
  public void attachOpensChannelAndDetachReleasesTheListenerAndTheEngine() {
    assertEquals(0, call("voxInit", Map.of("deviceName", "d", "uuid", "u", "transType", 0)));
    call("voxSetTelephonyListen", Map.of("listen", true));
    // Cleared so that only events after detaching count.
    events.clear();
    plugin.onDetachedFromEngine(binding);
    setCallState(TelephonyManager.CALL_STATE_RINGING);
    // The reply is -1 rather than not implemented, so the handler still answers, but the engine
    // has lost the callback init gave it, as after destroy.
    assertEquals(-1, call("voxRegister", ACCOUNT));
    assertTrue(events.isEmpty());
  }

  @Test
  public void platformVersionAndUnknownMethod() {
    // The version reply is "Android " followed by the release string.
    assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
    // Compared by identity with the messenger's shared not-implemented object.
    assertEquals(DartMessenger.NOT_IMPLEMENTED, call("voxNoSuchMethod", null));
  }

  @Test
  public void engineSetUpHandsTheCallbackToTheEngine() {
    // Before voxInit the engine has no callback, so setting the account fails and register replies
    // -1.
    assertEquals(-1, call("voxRegister", ACCOUNT));
    assertEquals(0, call("voxInit", Map.of("deviceName", "d", "uuid", "u", "transType", 1)));
    assertEquals(0, call("voxSetLog", Map.of("level", 4, "filePath", "vox.log")));
    // Register sets the account and then re-registers, whose registration state (1, 200) arrives
    // as the single onReg event.
    assertEquals(0, call("voxRegister", ACCOUNT));
    assertEquals(List.of(event("onReg", Map.of("type", 1, "code", 200))), events);
    assertEquals(0, call("voxDestroy", null));
    // Destroy has cleared the engine's account and callback, so connect is expected to fail.
    assertEquals(-1, call("voxConnect", null));
  }

  @Test
  public void accountConnectsAndDisconnects() {
    call("voxInit", Map.of("deviceName", "d", "uuid", "u", "transType", 0));
    // Setting the account alone registers nothing, so no onReg appears yet.
    assertEquals(0, call("voxSetAccount", ACCOUNT));
    assertTrue(events.isEmpty());
    assertEquals(0, call("voxConnect", null));
    // Disconnect can reply 0 only because connect registered first: the engine's unregister
    // replies -1 when not registered and otherwise reports type 0.
    assertEquals(0, call("voxDisconnect", null));
    assertEquals(List.of(event("onReg", Map.of("type", 1, "code", 200)),
        event("onReg", Map.of("type", 0, "code", 200))), events);
  }

  @Test
  public void credentialsAreHiddenFromTheLog() {
    call("voxSetAccount", ACCOUNT);
    call("voxRegister", ACCOUNT);
    call("voxCall", Map.of("number", "1002"));
    // Reads Robolectric's captured log for the plugin's tag: account and register arguments must
    // show as hidden, while ordinary arguments such as the dialled number appear in full.
    List<String> args = ShadowLog.getLogsForTag("FlutterVoxPlugin").stream()
        .map(item -> item.msg).filter(msg -> msg.startsWith("args:")).collect(Collectors.toList());
    assertEquals(List.of("args:<hidden>", "args:<hidden>", "args:{number=1002}"), args);
  }

  @Test
  public void callsRingAnswerAndHangUp() {
    call("voxInit", Map.of("deviceName", "d", "uuid", "u", "transType", 0));
    call("voxRegister", ACCOUNT);
    // Drops the onReg from registering so only call events remain.
    events.clear();
    assertEquals(0, call("voxCall", Map.of("number", "1002")));
    // Two digits still reply 0, though the engine's DTMF call takes a single char.
    assertEquals(0, call("voxSendDTMF", Map.of("digit", "12", "type", 0)));
    // In the engine, answer reports onAnswer but keeps the call, so the hang-up that follows still
    // finds one.
    assertEquals(0, call("voxAnswer", null));
    assertEquals(0, call("voxHangup", null));
    assertEquals(List.of(event("onRing", Map.of()), event("onAnswer", Map.of()),
        event("onHangup", Map.of("code", 200))), events);
    // The exception escapes call() because the messenger lets handler exceptions reach the sender.
    assertThrows(StringIndexOutOfBoundsException.class,
        () -> call("voxSendDTMF", Map.of("digit", "", "type", 0)));
  }

  @Test
  public void muteRepliesTheInverseAndSetsTheTransmitLevel() {
    // Repeated mute-on calls each reply 0, so the reply follows the argument rather than a change
    // of state.
    assertEquals(0, call("voxSetMute", Map.of("on", 1)));
    assertEquals(0, call("voxSetMute", Map.of("on", 1)));
    assertEquals(1, call("voxSetMute", Map.of("on", 2)));
    assertEquals(0, call("voxSetMute", Map.of("on", 1)));
    assertEquals(0, call("voxSetMute", Map.of("on", 1)));
    // Each call logs the level that the mute-on before it kept: 0 after a mute-on, 1 after a
    // mute-off.
    List<String> kept = ShadowLog.getLogsForTag("FlutterVoxPlugin").stream()
        .map(item -> item.msg).filter(msg -> msg.startsWith("麦克风音量:"))
        .map(msg -> msg.substring(6)).collect(Collectors.toList());
    // substring(6) cuts the six-character prefix matched above, leaving the float level as
    // printed, such as 0.0 or 1.0.
    assertEquals(List.of("0.0", "1.0", "0.0", "0.0", "1.0"), kept);
  }

  @Test
  public void speakerRaisesTheVolumeAndRestoresIt() {
    AudioManager audio = context.getSystemService(AudioManager.class);
    // Read first so the volume after speaker-on can be compared against the stream's maximum.
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    // A known level, 3, that speaker-off is expected to restore.
    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
    // The speaker reply is a Boolean, unlike the int codes of the engine methods.
    assertEquals(true, call("voxSetSpeaker", Map.of("on", 1)));
    assertTrue(audio.isSpeakerphoneOn());
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    assertEquals(true, call("voxSetSpeaker", Map.of("on", 0)));
    assertFalse(audio.isSpeakerphoneOn());
    assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
  }

  @Test
  public void speakerOffRestoresTheVolumeFromBeforeTheFirstOn() {
    AudioManager audio = context.getSystemService(AudioManager.class);
    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
    call("voxSetSpeaker", Map.of("on", 1));
    // A second on must not save the maximum it finds, or off would restore the maximum instead of
    // 3.
    call("voxSetSpeaker", Map.of("on", 1));
    call("voxSetSpeaker", Map.of("on", 0));
    assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    // Off while the speakerphone is off changes nothing.
    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
    call("voxSetSpeaker", Map.of("on", 0));
    assertFalse(audio.isSpeakerphoneOn());
    assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
  }

  @Test
  public void callStateChangesReachDart() {
    // Listen replies 1 whether it turns listening on or off, as the next test also checks.
    assertEquals(1, call("voxSetTelephonyListen", Map.of("listen", true)));
    events.clear();
    setCallState(TelephonyManager.CALL_STATE_RINGING);
    setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    setCallState(TelephonyManager.CALL_STATE_IDLE);
    assertEquals(List.of(event("onTelephony", Map.of("callState", "Incoming")),
        event("onTelephony", Map.of("callState", "Connected")),
        event("onTelephony", Map.of("callState", "Disconnected"))), events);
  }

  @Test
  public void callStateListenFalseStopsTheEvents() {
    call("voxSetTelephonyListen", Map.of("listen", true));
    assertEquals(1, call("voxSetTelephonyListen", Map.of("listen", false)));
    events.clear();
    setCallState(TelephonyManager.CALL_STATE_RINGING);
    assertTrue(events.isEmpty());
  }

  private void setCallState(int state) {
    // The number 1003 is the incoming caller; the main looper is idled afterwards so any posted
    // delivery also runs.
    shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(state, "1003");
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void engineCallbacksArePostedToDartOnTheMainLooper() throws Exception {
    plugin = new VoxFlutterPlugin();
    // Initialised directly with a channel on the same messenger, bypassing the binding, so events
    // still reach the listener.
    plugin.initialize(new j_2(messenger, "flutter_vox"), context);
    Field field = VoxFlutterPlugin.class.getDeclaredField("callback");
    field.setAccessible(true);
    // The private callback is read by reflection so the test can invoke it as the engine would.
    voxSuaCallback callback = (voxSuaCallback) field.get(plugin);
    callback.voxSuaOnExec(1, 2);
    callback.voxSuaOnRegistState(1, 200);
    callback.voxSuaOnRing();
    callback.voxSuaOnDlgState(1, 2, "info");
    callback.voxSuaOnDtmf('5');
    callback.voxSuaOnRecvImmsg("peer", "text", 4);
    callback.voxSuaOnMsgState(1, 2);
    callback.voxSuaOnControlState(1, 2);
    callback.voxSuaOnNetworkState(3);
    callback.voxSuaOnHold(1);
    callback.voxSuaOnHangup(486);
    callback.voxSuaOnAnswer();
    callback.voxSuaOnRecvCall("sip:1003@example.org");
    // Nothing has arrived before idling, so each callback posts its event to the main looper
    // instead of sending at once.
    assertTrue(events.isEmpty());
    shadowOf(Looper.getMainLooper()).idle();
    // Only eight of the thirteen callbacks produce events; dialog state, DTMF, instant message,
    // message state and control state send nothing. Map equality ignores key order.
    assertEquals(List.of(event("onExec", Map.of("code", 2, "type", 1)),
        event("onReg", Map.of("type", 1, "code", 200)),
        event("onRing", Map.of()),
        event("onNetwork", Map.of("code", 3)),
        event("onHold", Map.of("type", 1)),
        event("onHangup", Map.of("code", 486)),
        event("onAnswer", Map.of()),
        event("onRecvCall", Map.of("from", "sip:1003@example.org"))), events);
  }
}
