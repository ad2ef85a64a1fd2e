/*
 * Searches the provider list on one background thread, one provider after another, and collects
 * all the results. Each report is posted to the main looper and dropped there if the search was
 * cancelled in between, so the listener only ever runs on the main thread. setSearchListener must
 * come before searchSongs or cancelSearch, and onSearchBegin and onSearchCancel run at once on the
 * caller's thread.
 */
package com.galbeto.music.online;

import android.os.Handler;
import android.os.Looper;

import com.tortanor.music.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches every provider off the main thread and reports to the listener on the main thread:
 * one onSearchUpdate per provider, then onSearchComplete with all songs found. After cancelSearch
 * nothing more is reported.
 */
public class SongManager {

	public interface SearchListener {
		void onSearchBegin();

		void onSearchUpdate(IMusicProvider musicProvider, List<Song> songList);

		void onSearchComplete(List<Song> songList);

		void onSearchCancel();
	}

	private final List<IMusicProvider> mProviders = new ArrayList<IMusicProvider>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SearchListener mSearchListener;
	/**
	 * Written on the caller's thread and read on the search thread and the main thread, hence
	 * volatile.
	 */
	private volatile boolean mCancel;

	public SongManager() {
		// This is the only provider searched.
		mProviders.add(new TortanorMusicProvider());
	}

	public void setSearchListener(SearchListener listener) {
		mSearchListener = listener;
	}

	public void searchSongs(final String query) {
		mCancel = false;
		mSearchListener.onSearchBegin();
		new Thread("search") {
			@Override
			public void run() {
				final List<Song> all = new ArrayList<Song>();
				for (final IMusicProvider provider : mProviders) {
					// Cancel is checked only between providers: a provider already searching
					// finishes its call, and post then drops its report.
					if (mCancel) {
						return;
					}
					final List<Song> songs = provider.searchSongs(query);
					all.addAll(songs);
					// Handler posts run in order, so every update reaches the listener before the
					// completion.
					post(new Runnable() {
						@Override
						public void run() {
							mSearchListener.onSearchUpdate(provider, songs);
						}
					});
				}
				post(new Runnable() {
					@Override
					public void run() {
						mSearchListener.onSearchComplete(all);
					}
				});
			}
		}.start();
	}

	/**
	 * Checks cancel again on the main thread, so reports queued before cancelSearch are thrown
	 * away.
	 */
	private void post(final Runnable report) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancel) {
					report.run();
				}
			}
		});
	}

	public void cancelSearch() {
		mCancel = true;
		mSearchListener.onSearchCancel();
	}

	public boolean isSearchCancel() {
		return mCancel;
	}
}
