package com.unionpay.upomp.tbow.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for UnionPay's pay plugin (UPOMP), a billing service that can't be had here.
 * Its pay screen takes the order it is opened with, answers that it was not paid, and closes.
 */
public class UPOMP extends Activity {
	private static String respCode = "9999";
	private static String respDesc = "未支付";
	private static String payResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payResult = "<upomp application=\"UpPay.Rsp\">" + getIntent().getStringExtra("order")
				+ "<respCode>" + respCode + "</respCode><respDesc>" + respDesc + "</respDesc></upomp>";
		finish();
	}

	/** The reply of the last payment, handed over once. */
	public static String getPayResult() {
		String result = payResult;
		payResult = null;
		return result;
	}
}
