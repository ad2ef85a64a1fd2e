/*
 * Each start command runs its own AsyncTask, so several downloads can run at the same time. The
 * byte copy runs off the main thread. The database insert and the download count run on the main
 * thread in onPostExecute, in that order. The Song's download state is changed on the object as
 * the task moves along.
 */
package my.providers.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import com.galbeto.music.util.Log;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the song of each start intent ("currentMusic") into the music folder of external
 * storage as "artist-title.mp3", records it in the database and counts the download. A failed
 * download records and counts nothing.
 */
public class DownloadService extends Service {

	private static final String TAG = DownloadService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent (possible for a restarted service) or a missing extra starts nothing.
		Song song = intent == null ? null : intent.getParcelableExtra("currentMusic");
		if (song != null) {
			new DownloadTask().execute(song);
		}
		// If the process is killed, the system does not restart the service, so unfinished
		// downloads are not retried.
		return START_NOT_STICKY;
	}

	private class DownloadTask extends AsyncTask<Song, Void, Song> {

		@Override
		protected Song doInBackground(Song... params) {
			Song song = params[0];
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			// A later download of a song that gets the same name overwrites the earlier file,
			// since FileOutputStream truncates.
			File file = new File(dir, song.generateSaveFileName() + ".mp3");
			song.setDownloadState(Song.DOWNLOAD_ON_GOING);
			// The mkdirs result is ignored. If the folder can't be made, opening the output stream
			// fails and the catch treats it as a failed download.
			dir.mkdirs();
			try (InputStream in = new URL(song.getLink()).openStream();
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// Copies 8 KiB chunks until read returns -1 at end of stream. Only the n bytes
				// actually read are written.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				Log.w(TAG, "Download of %s failed: %s", song.getLink(), e);
				// Deleting the partial file keeps a half-written mp3 out of the music folder.
				file.delete();
				song.setDownloadState(Song.DOWNLOAD_FAILED);
				// null tells onPostExecute to skip both the insert and the count.
				return null;
			}
			song.setFilePath(file.getAbsolutePath());
			song.setDownloadState(Song.DOWNLOAD_COMPLETE);
			return song;
		}

		@Override
		protected void onPostExecute(Song song) {
			if (song != null) {
				TableManager.getInstance().insertTableSongs(song);
				// Counting only after the insert keeps the count to downloads that finished.
				ShareDialog.handleDownloadCount(DownloadService.this);
			}
		}
	}
}
