// Stand-in for the VoIP engine's callback interface: the engine reports its events through it.
package org.voxua;

public interface voxSuaCallback {
  void voxSuaOnExec(int type, int code);

  void voxSuaOnRegistState(int type, int code);

  void voxSuaOnRing();

  void voxSuaOnDlgState(int state, int code, String info);

  void voxSuaOnDtmf(char code);

  void voxSuaOnRecvImmsg(String peer, String d, int len);

  void voxSuaOnMsgState(int type, int state);

  void voxSuaOnControlState(int state, int len);

  void voxSuaOnNetworkState(int type);

  void voxSuaOnHold(int on);

  void voxSuaOnHangup(int code);

  void voxSuaOnAnswer();

  void voxSuaOnRecvCall(String uri);
}
