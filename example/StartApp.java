/*
 * The start: runs the app as a user starts it. It starts the music server replacement on the
 * port the manifest names, lets Robolectric create the app from the manifest, launches the
 * launcher activity with the launcher intent, shows it and writes target/home.png. Robolectric
 * hands a bound service's binder only when told, so the start gives it the playback service's.
 * Not a test: the README's start command runs it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.galbeto.music.playback.MediaPlaybackService;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Robolectric's runner supplies the Android environment, and NATIVE graphics mode makes View.draw
 * paint real pixels into the Bitmap below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server runs before the app is created, so any request made while the activity starts
		// finds it; the finally block stops it even when a later step throws.
		MusicServer server = new MusicServer(MusicServer.DEFAULT_PORT, new File("stubs/server")).start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// This must come before the activity is built, so that any later bindService for this
			// component connects with the LocalBinder of a separately built service, which
			// MusicUtils casts as it does on a device.
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName(app, MediaPlaybackService.class),
					Robolectric.buildService(MediaPlaybackService.class).create().get().onBind(null));
			// The launcher is whatever activity the manifest marks, and asSubclass fails at once
			// if that class is not an Activity.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup runs the lifecycle through resume, and visible attaches the window so the
			// decor view is measured and laid out.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
			// Runs the tasks still posted to the main looper, such as Handler reports, so the
			// screenshot includes their effects.
			shadowOf(Looper.getMainLooper()).idle();

			View decor = activity.getWindow().getDecorView();
			// createBitmap throws on a zero width or height, so the decor must already have been
			// laid out by the steps above.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/home.png");
			try (OutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(activity.getTitle() + " started; home screen written to " + png);
		} finally {
			server.stop();
		}
	}
}
