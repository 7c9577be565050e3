/*
 * Bridges calls arriving on a j_2 channel named "flutter_vox" to a native voxSuaApp from the
 * voxsua library, and sends native and phone-state events back over that same channel.
 * onAttachedToEngine creates a second VoxFlutterPlugin, calls initialize on it and passes it to
 * channel.a, so all working state lives on that second object. onMethodCall picks a private
 * handler by the name in call.a; each handler reads its arguments from call.b as a map and gives
 * the native return value to result.a. Native callbacks and call-state changes go through
 * sendEvent, which posts to a main-looper Handler. voxInit is the only path that hands the
 * VoxCallback to the native side.
 */
package app.flutter.vox;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import g.a.b.a.i_2;
import g.a.b.a.j_2;

import java.util.HashMap;
import java.util.Map;

import org.voxua.voxSuaApp;
import org.voxua.voxSuaCallback;

/** VoxFlutterPlugin */
public class VoxFlutterPlugin implements io.flutter.embedding.engine.g.a, j_2.c_2 {

  static {
    // The native library must load before any voxSuaApp method runs; if loading fails, the error
    // is thrown when this class is first initialized.
    System.loadLibrary("voxsua");
  }

  /**
   * Created in initialize, and every handler dereferences it, so any handler that runs before
   * initialize throws NullPointerException.
   */
  private voxSuaApp voxApp;

  /**
   * Transmit level saved by setMute when muting and reused on unmute; 0 means no usable level is
   * saved.
   */
  private float micVolume = 0;
  /**
   * Voice-call stream volume read by setSpeaker just before it raises the volume to the maximum,
   * and put back when the speaker is turned off; it stays 0 until the first speaker-on.
   */
  private int savedVolume = 0;
  private j_2 channel;
  private TelephonyManager telephonyManager;
  private Context context;
  private VoxCallback callback;
  private Handler handler;
  /**
   * Set only by onAttachedToEngine on the attached object; it is the object that handles the calls
   * and owns the other fields.
   */
  private VoxFlutterPlugin instance;

  /**
   * Maps the three known call states to "Disconnected", "Incoming" and "Connected" and sends them
   * as an onTelephony event; any other state returns before anything is sent.
   */
  private PhoneStateListener phoneListener = new PhoneStateListener() {
    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
      Map<String, Object> map = new HashMap<>();
      switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
          VoxFlutterPlugin.logInfo("call state => " + state + " phoneNumber => " + phoneNumber);
          map.put("callState", "Disconnected");
          break;
        case TelephonyManager.CALL_STATE_RINGING:
          VoxFlutterPlugin.logInfo("call state => " + state + " phoneNumber => " + phoneNumber);
          map.put("callState", "Incoming");
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
          VoxFlutterPlugin.logInfo("call state => " + state + " phoneNumber => " + phoneNumber);
          map.put("callState", "Connected");
          break;
        default:
          return;
      }
      sendEvent("onTelephony", map);
    }
  };

  /**
   * Needs context, so it can only work after initialize; a null TelephonyManager means no
   * telephony events arrive and no error is reported.
   */
  private void startTelephonyListen() {
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
  }

  private void answerCall(i_2 call, j_2.d_2 result) {
    result.a(this.voxApp.voxSuaCallAnswer());
  }

  /**
   * Uses the TelephonyManager stored by startTelephonyListen, so it does nothing if listening was
   * never started.
   */
  private void stopTelephonyListen() {
    if (telephonyManager != null) {
      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }
  }

  private void reconnect(i_2 call, j_2.d_2 result) {
    result.a(this.voxApp.voxSuaReRegist());
  }

  private static void logInfo(String message) {
    Log.i("FlutterVoxPlugin", message);
  }

  private void destroy(i_2 call, j_2.d_2 result) {
    result.a(this.voxApp.voxSuaDestroy());
  }

  private void unregister(i_2 call, j_2.d_2 result) {
    result.a(this.voxApp.voxSuaUnRegist());
  }

  private void hangup(i_2 call, j_2.d_2 result) {
    result.a(this.voxApp.voxSuaCallHangup());
  }

  private void initVox(i_2 call, j_2.d_2 result) {
    Map<String, Object> args = (Map<String, Object>) call.b;
    String deviceName = (String) args.get("deviceName");
    String uuid = (String) args.get("uuid");
    // The int cast unboxes the argument, so a missing transType throws NullPointerException before
    // the native call; the boxed reads in the other handlers behave the same way.
    int transType = (int)args.get("transType");
    // Passes the shared callback so that native events reach sendEvent; the native return code is
    // logged and then returned unchanged.
    int ret = this.voxApp.voxSuaInit(deviceName, uuid, transType, callback);
    logInfo("vox init => "+ ret);
    result.a(ret);
  }

  private void makeCall(i_2 call, j_2.d_2 result) {
    Map<String, Object> args = (Map<String, Object>)call.b;
    String number = (String)args.get("number");
    result.a(this.voxApp.voxSuaCallMake(number));
  }

  private void register(i_2 call, j_2.d_2 result) {
    Map<String, Object> args = (Map<String, Object>)call.b;
    String account = (String) args.get("account");
    String password = (String)args.get("password");
    String realm = (String)args.get("realm");
    // expire and port must arrive as Integer: a Long throws ClassCastException and a missing key
    // throws NullPointerException before voxSuaRegist runs.
    int expire = ((Integer)args.get("expire")).intValue();
    String ip = (String)args.get("ip");
    int port = ((Integer)args.get("port")).intValue();
    result.a(this.voxApp.voxSuaRegist(account, password,
            realm, expire, ip, port));
  }

  private void sendDtmf(i_2 call, j_2.d_2 result) {
    Map<String, Object> args = (Map<String, Object>)call.b;
    String digit = (String)args.get("digit");
    int type = (Integer)args.get("type");
    // Only the first character of digit is sent, and an empty string throws
    // StringIndexOutOfBoundsException.
    result.a(this.voxApp.voxSuaCallDtmf(digit.charAt(0), type));
  }

  /**
   * Reads the same six arguments as register but passes them to voxSuaSetAccount instead of
   * voxSuaRegist.
   */
  private void setAccount(i_2 call, j_2.d_2 result) {
    Map<String, Object> args = (Map<String, Object>)call.b;
    String account = (String)args.get("account");
    String password = (String)args.get("password");
    String realm = (String)args.get("realm");
    int expire = ((Integer)args.get("expire")).intValue();
    String ip = (String)args.get("ip");
    int port = ((Integer)args.get("port")).intValue();
    result.a(this.voxApp.voxSuaSetAccount(account, password, realm,
            expire, ip, port));
  }

  private void setLog(i_2 call, j_2.d_2 result) {
    Map<String, Object> args = (Map<String, Object>)call.b;
    int level = (Integer)args.get("level");
    String filePath = (String)args.get("filePath");
    result.a(this.voxApp.voxSuaSetLog(level, filePath));
  }

  private void setMute(i_2 call, j_2.d_2 result) {
    Map<String, Object> args = (Map<String, Object>)call.b;
    int on = (int)args.get("on");

    logInfo("麦克风音量:" + micVolume);
    // With on == 1 the current transmit level is saved and then set to 0. Any other value restores
    // the saved level, or 1 when none above 0 was saved.
    if (on == 1) {
      // Muting twice in a row overwrites micVolume with the already zeroed level, so the next
      // unmute falls back to 1.
      micVolume = this.voxApp.voxSuaGetTx();
      this.voxApp.voxSuaAdjustTx(0f);
      on = 0;
      logInfo("关闭麦克风");
    } else {
      this.voxApp.voxSuaAdjustTx(micVolume > 0 ? micVolume : 1f);
      on = 1;
      logInfo("打开麦克风");
    }
    // The reply is the new microphone state, the inverse of the request: with on=1 and a transmit
    // level of 0.8, micVolume becomes 0.8, the level becomes 0 and the reply is 0; a later on=0
    // restores 0.8 and replies 1.
    result.a(on);
  }

  /**
   * With on=1 it switches to communication mode and turns the speakerphone on at the maximum
   * voice-call volume; any other value turns the speakerphone off and restores savedVolume.
   */
  private void setSpeaker(i_2 call, j_2.d_2 result) {
    Map<String, Object> args = (Map<String, Object>) call.b;
    int on = (int) args.get("on");
    if (on == 1) {
      logInfo(" ------- Speaker On33 ------- ");
      try {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // The volume is saved and raised only when the speaker was off, so a repeated speaker-on
        // request keeps the first saved level instead of saving the maximum.
        if (!audioManager.isSpeakerphoneOn()) {
          savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
          logInfo(" ------- currVolume -------:"+savedVolume);
          audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
          audioManager.setSpeakerphoneOn(true);
          // Flags of 0 change the volume without showing the system volume UI.
          audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
          logInfo(" ------- mode set to MODE_IN_COMMUNICATION -------:");
        }
      } catch (Exception e) {
        e.printStackTrace();
        logInfo(e.toString());
      }
    } else {
      logInfo(" ------- Speaker Off44 ------- ");
      try {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
          // The volume is restored only when the speakerphone is on at that moment.
          if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        logInfo(e.toString());
      }
    }
    // Audio errors are caught and logged, so once the on flag has been read the reply is true
    // whatever happened.
    result.a(true);
  }

  private void setTelephonyListen(i_2 call, j_2.d_2 result) {
    Map<String, Object> args = (Map<String, Object>)call.b;
    // listen must be a Boolean; the reply is 1 whether listening was started or stopped.
    boolean on = (boolean)args.get("listen");
    if (on) {
      startTelephonyListen();
    } else {
      stopTelephonyListen();
    }
    result.a(1);
  }

  /**
   * Must run before any handler or event: it supplies the context, the main-thread Handler used by
   * sendEvent, the channel and the native app.
   */
  public void initialize(j_2 channel, Context context) {
    this.context = context;
    this.handler = new Handler(Looper.getMainLooper());
    this.channel = channel;
    this.callback = new VoxCallback();
    this.voxApp = new voxSuaApp();
  }

  void sendEvent(String eventName, Object arguments) {
    // Posting to the main looper lets callbacks from native or telephony threads send events, so
    // channel.a runs on the main thread in the order the events were posted.
    handler.post(new Runnable() {
      @Override
      public void run() {
        channel.a(eventName, arguments);
      }
    });
  }

  @Override
  public void onAttachedToEngine(io.flutter.embedding.engine.g.a.b binding) {
    logInfo("onAttachedToEngine");
    j_2 channel = new j_2(
            binding.d().d(),
            "flutter_vox");
    // The new instance, not this object, gets initialized and is passed to channel.a, so the
    // fields of this object other than instance stay unset.
    instance = new VoxFlutterPlugin();
    instance.initialize(channel, binding.a());
    channel.a(instance);
  }

  /**
   * Stops the telephony listener and destroys the native app of the instance that attach made.
   */
  @Override
  public void onDetachedFromEngine(io.flutter.embedding.engine.g.a.b binding) {
    instance.stopTelephonyListen();
    // Relies on instance from onAttachedToEngine; a detach that comes before any attach throws
    // NullPointerException.
    instance.voxApp.voxSuaDestroy();
  }

  @Override
  public void onMethodCall(i_2 call, j_2.d_2 result) {
    logInfo("---------------->");
    logInfo("Method Call " + call.a);
    // these calls carry the account password
    boolean hasCredentials = call.a.equals("voxRegister") || call.a.equals("voxSetAccount");
    logInfo("args:" + (hasCredentials ? "<hidden>" : call.b));
    logInfo("----------------<");
    // Names are compared in order and only the first match runs.
    if (call.a.equals("getPlatformVersion")) {
      result.a("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.a.equals("voxInit")) {
      initVox(call, result);
    } else if (call.a.equals("voxDestroy")) {
      destroy(call, result);
    } else if (call.a.equals("voxSetLog")) {
      setLog(call, result);
    } else if (call.a.equals("voxRegister")) {
      register(call, result);
    } else if (call.a.equals("voxSetAccount")) {
      setAccount(call, result);
    } else if (call.a.equals("voxConnect")) {
      reconnect(call, result);
    } else if (call.a.equals("voxDisconnect")) {
      unregister(call, result);
    } else if (call.a.equals("voxCall")) {
      makeCall(call, result);
    } else if (call.a.equals("voxHangup")) {
      hangup(call, result);
    } else if (call.a.equals("voxAnswer")) {
      answerCall(call, result);
    } else if (call.a.equals("voxSetTelephonyListen")) {
      setTelephonyListen(call, result);
    } else if (call.a.equals("voxSetMute")) {
      setMute(call, result);
    } else if (call.a.equals("voxSendDTMF")) {
      sendDtmf(call, result);
    } else if (call.a.equals("voxSetSpeaker")) {
      setSpeaker(call, result);
    } else {
      // An unknown name gets result.a() with no arguments.
      result.a();
    }
  }

  /**
   * Turns native callbacks into channel events through sendEvent; the payload keys are code, type
   * or from, and onRing and onAnswer send an empty map.
   */
  private class VoxCallback implements voxSuaCallback {
    public VoxCallback() { }

    @Override
    public void voxSuaOnExec(int type, int code) {
      Map<String, Object> map = new HashMap<>();
      map.put("code", code);
      map.put("type", type);
      sendEvent("onExec", map);
    }

    @Override
    public void voxSuaOnRegistState(int type, int code) {
      Map<String, Object> map = new HashMap<>();
      map.put("type", type);
      map.put("code", code);
      sendEvent("onReg", map);
    }

    @Override
    public void voxSuaOnRing() {
      Map<String, Object> map = new HashMap<>();
      sendEvent("onRing", map);
    }

    @Override
    public void voxSuaOnDlgState(int state, int code, String info) {

    }

    @Override
    public void voxSuaOnDtmf(char code) {

    }

    @Override
    public void voxSuaOnRecvImmsg(String peer, String d, int len) {

    }

    @Override
    public void voxSuaOnMsgState(int type, int state) {

    }

    @Override
    public void voxSuaOnControlState(int state, int len) {

    }

    @Override
    public void voxSuaOnNetworkState(int type) {
      Map<String, Object> map = new HashMap<>();
      // The network type goes out under the key "code", not "type".
      map.put("code", type);
      sendEvent("onNetwork", map);
    }

    @Override
    public void voxSuaOnHold(int on) {
      Map<String, Object> map = new HashMap<>();
      // The hold flag goes out under the key "type".
      map.put("type", on);
      sendEvent("onHold", map);
    }

    @Override
    public void voxSuaOnHangup(int code) {
      Map<String, Object> map = new HashMap<>();
      map.put("code", code);
      sendEvent("onHangup", map);
    }

    @Override
    public void voxSuaOnAnswer() {
      Map<String, Object> map = new HashMap<>();
      sendEvent("onAnswer", map);
    }

    @Override
    public void voxSuaOnRecvCall(String uri) {
      Map<String, Object> map = new HashMap<>();
      map.put("from", uri);
      sendEvent("onRecvCall", map);
    }
  }
}
