package cn.rongcloud.sealmicandroid;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cn.rongcloud.sealmicandroid";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 160612245;
  public static final String VERSION_NAME = "";
  public static final String App_name = "";
  public static final String Branch = "sealmic_dev";
  public static final String Build_types = "debug";
  public static final String Bugly_app_id = "";
  public static final String Img_address = "http://api.example/";
  public static final String App_server = "http://api.example/api/";
  public static final String Navi_server = "";
  public static final String Rong_key = "";
}
