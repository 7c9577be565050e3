// Stand-in for the VoIP engine, a native SIP stack with audio devices and a SIP server behind it,
// which is not rebuilt: it keeps plain state and reports at once through the callback that
// voxSuaInit gave it. Calls return 0, or -1 where the engine's state does not allow them.
package org.voxua;

public class voxSuaApp {
  private voxSuaCallback callback;
  private String account;
  private boolean registered;
  private String call;
  private float tx = 1f;

  public int voxSuaInit(String deviceName, String uuid, int transType, voxSuaCallback callback) {
    this.callback = callback;
    return 0;
  }

  public int voxSuaSetLog(int level, String filePath) {
    return 0;
  }

  public int voxSuaRegist(String account, String password, String realm, int expire, String ip,
                          int port) {
    if (voxSuaSetAccount(account, password, realm, expire, ip, port) != 0) {
      return -1;
    }
    return voxSuaReRegist();
  }

  public int voxSuaSetAccount(String account, String password, String realm, int expire,
                              String ip, int port) {
    if (callback == null) {
      return -1;
    }
    this.account = account;
    return 0;
  }

  public int voxSuaReRegist() {
    if (account == null) {
      return -1;
    }
    registered = true;
    callback.voxSuaOnRegistState(1, 200);
    return 0;
  }

  public int voxSuaUnRegist() {
    if (!registered) {
      return -1;
    }
    registered = false;
    callback.voxSuaOnRegistState(0, 200);
    return 0;
  }

  public int voxSuaCallMake(String number) {
    if (!registered || call != null) {
      return -1;
    }
    call = number;
    callback.voxSuaOnRing();
    return 0;
  }

  public int voxSuaCallAnswer() {
    if (call == null) {
      return -1;
    }
    callback.voxSuaOnAnswer();
    return 0;
  }

  public int voxSuaCallDtmf(char digit, int type) {
    return call == null ? -1 : 0;
  }

  public int voxSuaCallHangup() {
    if (call == null) {
      return -1;
    }
    call = null;
    callback.voxSuaOnHangup(200);
    return 0;
  }

  public float voxSuaAdjustTx(float level) {
    tx = level;
    return tx;
  }

  public float voxSuaGetTx() {
    return tx;
  }

  public int voxSuaDestroy() {
    callback = null;
    account = null;
    registered = false;
    call = null;
    tx = 1f;
    return 0;
  }
}
