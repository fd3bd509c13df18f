/*
 * Checks the game's start, its frame drawing and the delivery of touches, on GameRun's setup.
 * drawnAgain runs the main looper's pending work, then reports and clears whether the view was
 * invalidated. This lets a redraw from the timer be told apart from one asked for by a flush.
 */
package yayo.ezjjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends GameRun {
	@Test
	public void startsWithTheGameViewInsideAndTheFrameTimerRunning() throws Exception {
		YayoGameMidlet ygm = game.get();
		assertTrue(ygm.getWindow().getDecorView().isShown());
		assertSame(ygm.findViewById(R.id.yayoGame), YayoGameMidlet.gview.getParent());
		assertEquals("888888888", YayoPay.UserId);
		assertEquals("游戏启动", ShadowToast.getTextOfLatestToast());

		// The first call clears any earlier invalidation. After 250 ms of real time the frame
		// timer must have asked for another frame.
		drawnAgain();
		Thread.sleep(250);
		assertTrue(drawnAgain());
	}

	@Test
	public void aFrameShowsTheEngineScreenOverTheWholeView() {
		Bitmap view = draw();
		assertEquals(BORDER, view.getPixel(0, 0));
		assertEquals(BORDER, view.getPixel(view.getWidth() - 1, view.getHeight() - 1));
		assertEquals(BACKGROUND, view.getPixel(view.getWidth() / 2, view.getHeight() / 2));

		// With the timer stopped, an invalidation after yayoFlushScreen_java can only come from
		// the flush.
		YayoGameMidlet.stopTimer_java(0); // so that only the flush asks for a frame
		drawnAgain();
		YayoGameMidlet.yayoFlushScreen_java(0);
		assertTrue(drawnAgain());
		draw(); // the frame the flush asked for
	}

	@Test
	public void touchesReachTheEngineAt400x240() {
		assertEquals(470, YayoGameMidlet.gview.getWidth());
		assertEquals(320, YayoGameMidlet.gview.getHeight());
		// The 470×320 view maps onto the engine's 400×240 screen. So (235, 160) reaches it as
		// (200, 120), and (47, 32) as (40, 24).
		touch(MotionEvent.ACTION_DOWN, 235, 160);
		assertEquals(POINTER_DOWN, engineScreen(200, 120));
		touch(MotionEvent.ACTION_MOVE, 47, 32);
		assertEquals(POINTER_DOWN, engineScreen(40, 24));
		assertEquals(BACKGROUND, engineScreen(200, 120));
		touch(MotionEvent.ACTION_UP, 47, 32);
		assertEquals(POINTER_UP, engineScreen(40, 24));
	}

	/** Whether the game view was asked to draw again since the last call. */
	private static boolean drawnAgain() {
		shadowOf(Looper.getMainLooper()).idle();
		boolean invalidated = shadowOf(YayoGameMidlet.gview).wasInvalidated();
		shadowOf(YayoGameMidlet.gview).clearWasInvalidated();
		return invalidated;
	}

	private static void touch(int action, float x, float y) {
		YayoGameMidlet.gview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
