package yayo.ezjjs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The game running on its host, as the launcher starts it; its colours are those of the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
	static final int BACKGROUND = 0xFF102040, BORDER = 0xFF4080C0, POINTER_DOWN = 0xFFFFFFFF, POINTER_UP = 0xFF808080;
	static final int KEY = 0xFFFF0000, PAID = 0xFF00FF00, UNPAID = 0xFFFF8000;

	ActivityController<YayoGameMidlet> game;
	/** Each MediaPlayer the game creates, in order. */
	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void startGame() {
		// The device's part: it knows every sound the game plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		game = Robolectric.buildActivity(YayoGameMidlet.class).setup();
	}

	@After
	public void stopGame() {
		game.pause().stop().destroy();
	}

	/** Draws a frame through the game view and gives the engine's screen pixel at (x, y). */
	static int engineScreen(int x, int y) {
		draw();
		return YayoGameMidlet.ygm.getScreenBuffer()[y * YayoGameMidlet.screenW_android + x];
	}

	/** Draws the game view as it stands into a bitmap of its size. */
	static Bitmap draw() {
		Bitmap view = Bitmap.createBitmap(YayoGameMidlet.gview.getWidth(), YayoGameMidlet.gview.getHeight(),
				Bitmap.Config.ARGB_8888);
		YayoGameMidlet.gview.draw(new Canvas(view));
		return view;
	}
}
