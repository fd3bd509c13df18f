package yayo.ezjjs;

import android.content.Intent;

import com.unionpay.upomp.tbow.activity.UPOMP;

public class YayoPay {
	public static String UserId;

	public static void initPay() {
		// Nothing to ready: Paying hands each order to UnionPay's pay screen as it is.
	}

	/** Opens UnionPay's pay screen with the order; YayoGameMidlet.onResume reads its reply. */
	public static void Paying(String gameId, String propId, String price, String channel) {
		Intent intent = new Intent(YayoGameMidlet.ygm, UPOMP.class);
		intent.putExtra("order", "<order><userId>" + UserId + "</userId><gameId>" + gameId + "</gameId><propId>"
				+ propId + "</propId><price>" + price + "</price><channel>" + channel + "</channel></order>");
		YayoGameMidlet.ygm.startActivity(intent);
	}
}
