package com.example.myapplication;

/** Application-level resources. */
public final class R {
  private R() { /* generated */ }

  public static final class drawable {
    private drawable() { /* generated */ }
    public static int bg_waves = 2131165306;
    public static int gal = 2131165320;
    public static int gh = 2131165321;
    public static int ic_launcher_background = 2131165333;
    public static int ic_launcher_foreground = 2131165334;
    public static int ico = 2131165343;
    public static int icodropbox = 2131165344;
    public static int img = 2131165345;
    public static int krestic = 2131165347;
    public static int oldico = 2131165420;
    public static int tg = 2131165422;
  }

  public static final class font {
    private font() { /* generated */ }
    public static int snpro_bold = 2131230720;
    public static int snpro_lightitalic = 2131230721;
    public static int snpro_mediumitalic = 2131230722;
    public static int snpro_mediumitalic1 = 2131230723;
  }

  public static final class mipmap {
    private mipmap() { /* generated */ }
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_round = 2131623937;
  }

  public static final class string {
    private string() { /* generated */ }
    public static int btn_guest = 2131755045;
    public static int btn_login = 2131755046;
    public static int sync_conflict_msg = 2131755261;
    public static int sync_conflict_title = 2131755262;
    public static int welcome_body = 2131755267;
    public static int welcome_title = 2131755268;
  }

  public static final class style {
    private style() { /* generated */ }
    public static int Theme_MyApplication = 2131821176;
  }

  public static final class xml {
    private xml() { /* generated */ }
    public static int backup_rules = 2131951616;
    public static int data_extraction_rules = 2131951617;
    public static int network_security_config = 2131951618;
  }
}
