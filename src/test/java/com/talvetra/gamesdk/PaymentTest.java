/*
 * Checks two payment paths. MDKTrade.gotoPay goes through iAppPay and answers on a
 * TradeIntentCallBack, while Trade goes through Google Play billing and answers on an
 * OnPayListener. IAppPay.payNextOrderForTest and IabHelper.payNextPurchaseForTest make the next
 * order or purchase paid; the tests show that without them the payment fails. TradeAnswer and
 * PayRecorder record what arrives, and the tests wait on their counters or flags before asserting.
 * The Play tests follow Trade's lifecycle: payOnCreate, which delivers an inventory and sku
 * details, then pay, then payOnDestory.
 */
package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.iapppay.sdk.main.IAppPay;
import com.talvetra.gamesdk.bean.SDKPay;
import com.talvetra.gamesdk.trade.MDKTrade;
import com.talvetra.gamesdk.trade.MDKTradeCode;
import com.talvetra.gamesdk.trade.TradeIntentCallBack;
import com.talvetra.nemomosdk.pay.IabHelper;
import com.talvetra.nemomosdk.pay.Inventory;
import com.talvetra.nemomosdk.pay.Purchase;
import com.talvetra.nemomosdk.pay.SkuDetails;
import com.talvetra.nemomosdk.pay.Trade;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Paying through iAppPay (MDKTrade) and through Google Play billing (Trade). */
public class PaymentTest extends SdkTestBase {

    /** A sku among those Trade.payOnCreate asks the store about. */
    private static final String SKU = "com.examplestudio.war12.appstore.recharge1";

    @Test
    public void iAppPayOrderSignedByTheServerReachesDoSuccess() throws Exception {
        // A signed-in account is made before gotoPay, and the next iAppPay order is then set to be
        // paid.
        quickAccount("payiapp1", "secret1");
        IAppPay.payNextOrderForTest();
        TradeAnswer paid = gotoPay("gold100", "game-order-1");
        // Success reports CLIENT_PAY_PAYING as its request code, with the product id and the
        // game's order number returned as intent extras.
        assertEquals(MDKTradeCode.CLIENT_PAY_PAYING, paid.successCode);
        assertEquals("gold100", paid.data.getStringExtra("product_id"));
        assertEquals("game-order-1", paid.data.getStringExtra(MDKTradeCode.TRADE_EXTENDNUMBER));
    }

    @Test
    public void unpaidIAppPayOrderFailsAndEachPaymentAnswersItsOwnCallback() throws Exception {
        quickAccount("payiapp2", "secret2");
        TradeAnswer unpaid = gotoPay("gold200", "");
        assertEquals(MDKTradeCode.CLIENT_PAY_FAILED, unpaid.failCode);
        // failMsg doubles as the assertion message, so a mismatch prints the actual text.
        assertTrue(unpaid.failMsg, unpaid.failMsg.contains("not paid"));

        IAppPay.payNextOrderForTest();
        TradeAnswer paid = gotoPay("gold300", "");
        assertEquals("gold300", paid.data.getStringExtra("product_id"));
        // The second payment must not reach the first callback: it still holds exactly one answer.
        assertEquals(1, unpaid.answers);
    }

    @Test
    public void playPurchaseVerifiedByTheServerReachesPaySuccess() throws Exception {
        quickAccount("payplay1", "secret1");
        // Registers details for SKU with the billing helper before payOnCreate asks about it.
        IabHelper.addSkuDetailsForTest(new SkuDetails(SKU, "$0.99", "USD"));
        Trade trade = Trade.defaultTrade();
        PayRecorder listener = new PayRecorder();
        trade.setListener(listener);
        trade.payOnCreate("base64-key", game);
        // payOnCreate delivers one inventory; the price arrives through onSkuDetails, and
        // trade.getSkuDetails returns the same details.
        waitFor(() -> listener.inventories == 1);
        assertEquals("$0.99", listener.details.get(SKU).getPrice());
        assertEquals("USD", trade.getSkuDetails(SKU).getPriceCurrencyCode());

        IabHelper.payNextPurchaseForTest();
        trade.pay(SKU, "game-order-9", 10001, listener, game);
        waitFor(() -> listener.paid != null || listener.failed);
        assertFalse(listener.failed);
        assertEquals(SKU, listener.purchase.getSku());
        // The SDKPay transid is the Play order id of the purchase.
        assertEquals(listener.purchase.getOrderId(), listener.paid.transid);
        // PayHttpManager keeps the server's tradeNo in appTradeNo and its appTradeNo in tradeNo.
        assertEquals("game-order-9", listener.paid.tradeNo);
        assertFalse(listener.paid.appTradeNo.isEmpty());
        assertEquals("$0.99", listener.paid.price);

        // The PURCHASES_UPDATED broadcast brings a second OnInventory, in which the bought sku no
        // longer appears.
        game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitFor(() -> listener.inventories == 2);
        assertNull("the purchase was consumed", listener.inventory.getPurchase(SKU));
        trade.payOnDestory(game);
    }

    @Test
    public void unpaidOrUnverifiedPlayPurchaseEndsInPayFail() throws Exception {
        // No account is created in this test.
        Trade trade = Trade.defaultTrade();
        PayRecorder listener = new PayRecorder();
        trade.setListener(listener);
        trade.payOnCreate("base64-key", game);
        waitFor(() -> listener.inventories == 1);

        // This purchase is not set to be paid, so the outcome is payFail with nothing in paid.
        trade.pay(SKU, "game-order-10", 10001, listener, game);
        waitFor(() -> listener.failed);
        assertNull(listener.paid);

        // The flag is reset so the wait below sees only the second payment; that purchase is paid,
        // yet it must still fail.
        listener.failed = false;
        IabHelper.payNextPurchaseForTest();
        trade.pay(SKU, "game-order-11", 10001, listener, game);
        waitFor(() -> listener.failed);
        assertNull("paid without a logged-in account", listener.paid);
        trade.payOnDestory(game);
    }

    /**
     * Starts an iAppPay order and waits for the first answer of any kind; the caller checks which
     * one arrived.
     */
    private TradeAnswer gotoPay(String productId, String extendNumber) throws Exception {
        TradeAnswer answer = new TradeAnswer();
        MDKTrade.getInstance().gotoPay(productId, extendNumber, answer, game);
        waitFor(() -> answer.answers > 0);
        return answer;
    }

    /**
     * Counts every callback so a test can check that none fires twice; both codes start at -1 so
     * an unset code differs from a real one.
     */
    private static class TradeAnswer implements TradeIntentCallBack {
        int answers;
        int successCode = -1;
        Intent data;
        int failCode = -1;
        String failMsg;

        @Override
        public void doSuccess(int requestCode, Intent intent, Context context) {
            answers++;
            successCode = requestCode;
            data = intent;
        }

        @Override
        public void doFail(int errorCode, String errorMsg, Context context) {
            answers++;
            failCode = errorCode;
            failMsg = errorMsg;
        }

        @Override
        public void doCancel(Context context) {
            answers++;
        }
    }

    /**
     * getSkus names the products Trade asks about, and onRestore records nothing. OnInventory
     * counts its calls, so a test can wait for the first or the second inventory.
     */
    private static class PayRecorder implements Trade.OnPayListener {
        int inventories;
        Inventory inventory;
        final Map<String, SkuDetails> details = new HashMap<>();
        Purchase purchase;
        SDKPay paid;
        boolean failed;

        @Override
        public void onRestore(String productId) {
        }

        @Override
        public void onSkuDetails(String productId, SkuDetails skuDetails) {
            details.put(productId, skuDetails);
        }

        @Override
        public void paySuccess(Purchase purchase, SDKPay sdkPay) {
            this.purchase = purchase;
            paid = sdkPay;
        }

        @Override
        public void payFail() {
            failed = true;
        }

        @Override
        public ArrayList<String> getSkus() {
            return new ArrayList<>(Collections.singletonList(SKU));
        }

        @Override
        public void OnInventory(Inventory inventory) {
            this.inventory = inventory;
            inventories++;
        }
    }
}
