package ru.obvedor.shop;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2131034179;
    public static int white = 2131034218;
    public static int cream = 2131034168;
    public static int brand_burgundy = 2131034145;
    public static int brand_burgundy_dark = 2131034146;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2131165299;
    public static int brand_logo = 2131165263;
    public static int ic_notification = 2131165300;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;
    public static int ic_launcher_round = 2131492865;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131558428;
  }

  public static final class style {
    private style() {}

    public static int Theme_Sigolochki37 = 2131624205;
  }
}
