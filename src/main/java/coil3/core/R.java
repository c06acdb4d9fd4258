package coil3.core;

public final class R {
  private R() { /* generated */ }
  public static final class id {
    private id() { /* generated */ }
    public static int coil3_request_manager = 2131296368;
  }
}
