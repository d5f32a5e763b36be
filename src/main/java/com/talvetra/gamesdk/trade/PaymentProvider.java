/*
 * Collects the payment methods offered for one product and payer. Only one method is registered,
 * in the constructor. The available and unavailable lists start empty, and nothing in this class
 * fills them.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class PaymentProvider {
	Context mContext = null;
	Product mProduct = null;
	List<Payment> mPayments = null;
	List<Payment> mAvailablePayments = null;
	List<Payment> mUnAvailablePayments = null;

	public PaymentProvider(Product product, Payer payer, Activity context) {
		mProduct = product;
		mPayments = new ArrayList<Payment>();
		mAvailablePayments = new ArrayList<Payment>();
		mUnAvailablePayments = new ArrayList<Payment>();
		mContext = context;

		registerPayments(product, payer, context);
	}

	private void registerPayments(Product product, Payer payer, Activity context) {
		mPayments.add(new AiBeiPay(product, payer, context));
	}
}
