// Stand-in for the Flutter engine's method call, under the shrunk name that the plugin uses:
// the method's name in a, its arguments in b.
package g.a.b.a;

public final class i_2 {
  public final String a;
  public final Object b;

  public i_2(String a, Object b) {
    this.a = a;
    this.b = b;
  }
}
