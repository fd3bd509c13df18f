/*
 * Runs yayoPay_java end to end. Robolectric catches the order as the next started activity, and
 * UPOMP is built from it and finishes at once. The reply reaches the engine when the game resumes,
 * and its result colour is read at (X, Y). The paid case sets UPOMP's static reply fields by
 * reflection and restores the unpaid values in finally, so other tests see them.
 */
package yayo.ezjjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unionpay.upomp.tbow.activity.UPOMP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class PayTest extends GameRun {
	private static final int X = 390, Y = 10; // where the engine's stand-in shows the last pay result

	@Test
	public void anUnpaidPaymentCallsTheEngineBackWithZero() {
		// A sound is playing so the test can check that paying ends its player.
		YayoGameMidlet.playSounds_java(1, -1);

		YayoGameMidlet.yayoPay_java("1001", "7", "200");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		Intent order = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(UPOMP.class.getName(), order.getComponent().getClassName());
		// userId is the value set at startup, and yayoPay_java adds channel 0025 on its own.
		assertEquals("<order><userId>888888888</userId><gameId>1001</gameId><propId>7</propId><price>200</price>"
				+ "<channel>0025</channel></order>", order.getStringExtra("order"));

		payAndComeBack(order);
		assertEquals(UNPAID, engineScreen(X, Y));
	}

	@Test
	public void aPaidPaymentCallsTheEngineBackWithOne() {
		YayoGameMidlet.yayoPay_java("1001", "7", "200");
		ReflectionHelpers.setStaticField(UPOMP.class, "respCode", "0000");
		ReflectionHelpers.setStaticField(UPOMP.class, "respDesc", "支付成功");
		try {
			payAndComeBack(shadowOf(game.get()).getNextStartedActivity());
		} finally {
			ReflectionHelpers.setStaticField(UPOMP.class, "respCode", "9999");
			ReflectionHelpers.setStaticField(UPOMP.class, "respDesc", "未支付");
		}
		assertEquals(PAID, engineScreen(X, Y));
	}

	@Test
	public void aResumeWithNoReplyCallsNoCallback() {
		// Without a pay screen run, getPayResult gives null, so no callback is made and the spot
		// stays BACKGROUND.
		game.pause().resume();
		assertEquals(BACKGROUND, engineScreen(X, Y));
	}

	/** Runs the pay screen as the host would, then brings the game back. */
	private void payAndComeBack(Intent order) {
		game.pause();
		assertTrue(Robolectric.buildActivity(UPOMP.class, order).setup().get().isFinishing());
		game.resume();
	}
}
