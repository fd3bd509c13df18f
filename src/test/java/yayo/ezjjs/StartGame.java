/*
 * Starts the activity through create, start, resume and visible, then waits half a second of real
 * time so the frame timer can fire. It then runs the looper's queued work, saves the view as a PNG
 * under target and tears the activity down.
 */
package yayo.ezjjs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The start: runs the game in its host, landscape, and writes what its view shows to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		ActivityController<YayoGameMidlet> game = Robolectric.buildActivity(YayoGameMidlet.class).create().start().resume().visible();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap screen = GameRun.draw();
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote the game's screen to " + png.getAbsolutePath());
		game.pause().stop().destroy();
	}
}
