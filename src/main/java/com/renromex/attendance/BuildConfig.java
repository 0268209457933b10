package com.renromex.attendance;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renromex.attendance";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "renromex_fda";
  public static final int VERSION_CODE = 10336;
  public static final String VERSION_NAME = "1.3.36";
  public static final String DOMAIN = "http://backstage.attendance.example/";
  public static final String PAYG_URL = "https://www.attendance.example/makepay.aspx?";
  public static final String PAYMENT_RESPONSE = "https://www.attendance.example/whitelblpayresp.aspx";
}
