/*
 * Drives the running game that GameRun starts and checks the calls the native engine makes on
 * YayoGameMidlet's statics. These cover key delivery, volume, sounds, asset and chunk reads, save
 * files, exit, the signing certificate and the wait dialog. Most checks draw a frame with
 * engineScreen and sample the engine's screen buffer against GameRun's colour constants. Sound
 * checks read the SoundPool through reflection, and read the MediaPlayers through the players list
 * that GameRun fills as each one is created.
 */
package yayo.ezjjs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.Permission;

/** The calls the native engine makes on the running game, and the keys the host hands it. */
public class EngineCallsTest extends GameRun {
	@Test
	public void keysReachTheEngineAsGetKeycodeGivesThem() {
		// A key down shows KEY ORed with the code the engine got, at pixel (8, 8), and a key up
		// brings back BACKGROUND. DPAD_UP arrives as 12, KEYCODE_7 as 7 and KEYCODE_A as 888.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0);
		assertEquals(KEY | 12, engineScreen(8, 8));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0);
		assertEquals(BACKGROUND, engineScreen(8, 8));
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 0);
		assertEquals(KEY | 7, engineScreen(8, 8));
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0);
		assertEquals(KEY | 888, engineScreen(8, 8));
		// The assertions expect onKeyPreIme to act as a press, showing 17, and onKeyShortcut to
		// act as the release of that key.
		YayoGameMidlet.gview.onKeyPreIme(KeyEvent.KEYCODE_SOFT_LEFT, null);
		assertEquals(KEY | 17, engineScreen(8, 8));
		YayoGameMidlet.gview.onKeyShortcut(KeyEvent.KEYCODE_SOFT_LEFT, null);
		assertEquals(BACKGROUND, engineScreen(8, 8));

		// Back's first press is swallowed: neither the engine nor the activity sees it.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		assertEquals(BACKGROUND, engineScreen(8, 8));
		assertFalse(game.get().isFinishing());
		// A repeat count of 1 makes this a second Back press, and the engine then gets 888.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1);
		assertEquals(KEY | 888, engineScreen(8, 8));
	}

	@Test
	public void volumeKeysMoveTheMusicStreamOneStepWithinItsBounds() {
		AudioManager audio = (AudioManager) game.get().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume starts at half the maximum, rounded down by integer division; a maximum of 15
		// would start it at 7.
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0);
		assertEquals(max / 2 + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// At either bound a further step leaves the volume where it is.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void soundsPlayStopAndResumeWithTheGame() {
		// soundPool is a private field of yayosound, so it is read by reflection to get a shadow
		// that lists playbacks per resource.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(YayoGameMidlet.yayosound, "soundPool"));

		YayoGameMidlet.playSounds_java(2, -1);
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.qizhiyuan).get(0).loop);
		YayoGameMidlet.stopSounds_java(2);
		// A single playback entry after stop and play shows the sound was resumed rather than
		// started again.
		YayoGameMidlet.playSounds_java(2, -1); // resumed, not played anew
		assertEquals(1, pool.getResourcePlaybacks(R.raw.qizhiyuan).size());

		// Sound 8 goes through a MediaPlayer instead, and loop -1 makes it loop.
		YayoGameMidlet.playSounds_java(8, -1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(players.get(0).isLooping());

		// Pausing ends the player and drops mTimer. Resuming creates a second player,
		// players.get(1), and a new timer.
		game.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertNull(YayoGameMidlet.mTimer);
		game.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
		assertNotNull(YayoGameMidlet.mTimer);

		YayoGameMidlet.releaseSounds_java(0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void assetsAndChunkedDataReadBackWhole() {
		assertEquals("last chunk\n", new String(YayoGameMidlet.yayoReadRES_java("1data.bin"), StandardCharsets.US_ASCII));
		assertNull(YayoGameMidlet.yayoReadRES_java("missing.bin"));

		// "data.bin" is stored as "0data.bin" (1,000,000 bytes of "0123456789\n" over and over) and "1data.bin".
		int handle = YayoGameMidlet.yayoOpen_java("data.bin");
		int length = YayoGameMidlet.yayoGetDataLen_java(handle);
		assertEquals(1000011, length);
		byte[] data = YayoGameMidlet.yayoReadData_java(handle, 0, length);
		assertEquals("0123456789\n", new String(data, 0, 11, StandardCharsets.US_ASCII));
		// Byte p of the first chunk is "0123456789\n"[p % 11]. Since 999999 = 11 × 90909, byte
		// 999999 is '0'.
		assertEquals('0' + 999999 % 11, data[999999]);
		assertEquals("last chunk\n", new String(data, 1000000, 11, StandardCharsets.US_ASCII));
		// A read from an offset, across the end of the first chunk.
		assertEquals("789\n0last", new String(YayoGameMidlet.yayoReadData_java(handle, 999995, 9), StandardCharsets.US_ASCII));
	}

	@Test
	public void saveFilesReadBackWhatWasWritten() {
		byte[] save = {1, 2, 3, 42};
		YayoGameMidlet.yayoWriteFILE_java(save, "save.dat");
		assertArrayEquals(save, YayoGameMidlet.yayoReadFILE_java("save.dat"));
		// A file that was never written reads back as null, not as an empty array.
		assertNull(YayoGameMidlet.yayoReadFILE_java("never-written.dat"));
	}

	@Test
	public void exitReleasesTheSoundsFinishesAndExitsWithZero() {
		// A sound is playing so that exit has a player to release.
		YayoGameMidlet.playSounds_java(1, -1);
		int[] status = {-1};
		// This manager allows everything but turns System.exit into a SecurityException, recording
		// the code so the test JVM keeps running. The finally block removes it so that later tests
		// exit normally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			YayoGameMidlet.yayoExitGame_java(0);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void theSigningCertificateAndItsModulus() throws Exception {
		byte[] certificate = getClass().getResourceAsStream("/cert.der").readAllBytes();
		// The test resource becomes the package's only signature. getSign must return those exact
		// bytes, and getPublicKey must return the hex string asserted below.
		shadowOf(game.get().getPackageManager()).getInternalMutablePackageInfo("yayo.ezjjs").signatures =
				new Signature[] {new Signature(certificate)};
		assertArrayEquals(certificate, YayoGameMidlet.getSign(game.get()));
		assertEquals("b06495793fd6b9b10f0e248c909837007f81fa247dc5843e24d21fd257073542"
				+ "e3846562a9d00a2398ac890234181e29711a1cb2fe01200e6b371c7f5a3ace15", YayoGameMidlet.getPublicKey(certificate));
	}

	@Test
	public void thePleaseWaitDialogShowsAndHides() {
		// showProgressDialog is static but shows the activity's own dialog, which is checked as
		// the latest dialog, showing, with this message.
		YayoGameMidlet.showProgressDialog();
		ProgressDialog dialog = game.get().getProgressDialog();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		assertEquals("请稍候.....", shadowOf(dialog).getMessage().toString());
		game.get().dismissProgressDialog();
		assertFalse(dialog.isShowing());
	}

	/**
	 * The event has down and event times of 0 and the given repeat count. It is dispatched through
	 * the activity, the path a device key takes.
	 */
	private void key(int action, int keyCode, int repeat) {
		game.get().dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, repeat));
	}
}
