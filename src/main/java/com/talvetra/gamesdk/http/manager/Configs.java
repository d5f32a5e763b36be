package com.talvetra.gamesdk.http.manager;

/**
 * Host for every request; BaseAPI builds its "/sdk" prefix from this value.
 */
class Configs {

    /**
     * 域名
     */
    static String BASEAPIHOST = "https://api.example";
}
