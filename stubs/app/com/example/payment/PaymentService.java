package com.example.payment;

import android.content.Context;

/**
 * Stand-in for the payment service behind the wallet's recharge. No payment can be made here:
 * it answers unpaid. Only a test's own call to setPaid may change that.
 */
public class PaymentService {
	private static boolean paid;

	public static boolean pay(Context context, String amount) {
		return paid;
	}

	public static void setPaid(boolean paid) {
		PaymentService.paid = paid;
	}
}
