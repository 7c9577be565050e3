/* Stand-in for the VoIP engine's native library, libvoxsua.so: empty, built only so that
   System.loadLibrary("voxsua") loads as on a phone. The engine's work is done by the Java
   stand-in org.voxua.voxSuaApp. */
