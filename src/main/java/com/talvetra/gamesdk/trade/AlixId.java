/*
 * Constant holder: a base id, a status string and a locally defined message code.
 */
package com.talvetra.gamesdk.trade;

final class AlixId {
    static final int BASE_ID = 0;
    static final String RESULT_STATUS_OK = "9000";
    static final int RQF_PAY_FINISHED = 0x001;//与支付宝无关，自己定义的

}
