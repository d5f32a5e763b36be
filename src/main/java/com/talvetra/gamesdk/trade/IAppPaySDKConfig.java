/*
 * Static configuration that AiBeiPay reads: the app id for initialisation and payment, the ware id
 * used to look up the product fee, and two keys.
 */
package com.talvetra.gamesdk.trade;

public class IAppPaySDKConfig {

    public static final String APP_NAME = "花千骨";// appname

    public static final String APP_ID = "YOUR_IAPPPAY_APP_ID";
    public static final int WARES_ID_1 = 1;


    public static final String APPV_KEY = "YOUR_IAPPPAY_APP_PRIVATE_KEY";
    public static final String PLATP_KEY = "YOUR_IAPPPAY_PLATFORM_PUBLIC_KEY";


}
