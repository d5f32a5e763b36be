/*
 * Holds the API host, read once at class load from the gamesdk.api.host system property.
 */
package com.talvetra.gamesdk.http.manager;

class Configs {

    /**
     * 域名，可由系统属性 gamesdk.api.host 指向其他服务器
     */
    static String BASEAPIHOST = System.getProperty("gamesdk.api.host", "https://api.example");
}
