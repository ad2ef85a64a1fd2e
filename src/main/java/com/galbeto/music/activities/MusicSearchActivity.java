/*
 * Searches songs for a query typed into the box or passed in EXTRA_QUERY, and shows the results as
 * a list. doSearch hides the keyboard, cancels any earlier SongManager, starts a new one and shows
 * a cancellable progress dialog. The shared searchListener then installs a fresh adapter when the
 * search begins, appends each non-empty batch while closing the dialog, and sets the empty-view
 * text when the search completes. Tapping a result opens a SongDialog whose play, download and
 * share buttons each fetch the song's link on an AsyncTask before acting.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortanor.music.model.Song;
import com.galbeto.music.core.ApplicationUtil;
import com.galbeto.music.online.IMusicProvider;
import com.galbeto.music.online.SongManager;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.util.NetworkStateWatcher;
import com.galbeto.music.view.MusicSearchResultItem;
import com.galbeto.music.view.SongDialog;
import com.music.download.freeware.super_.R;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra holding the query; onCreate reads it and doSearch overwrites it with the last
	 * query searched.
	 */
	public static final String EXTRA_QUERY = "query";

	private EditText mEditSearch;
	private ListView mListView;
	private MyAdapter mMyAdapter ;
	private TextView mEmpty;
	/**
	 * Shared by the search progress and by onPlayAtPosition, whose task replaces it with its own
	 * dialog.
	 */
	private ProgressDialog mDialog;

	private String mInitQuery;

	/**
	 * Null until the first search; replaced by a new manager on each later search.
	 */
	private SongManager searchMusicManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
		// Leading and trailing spaces are trimmed, and a null extra stays null. For example, "  "
		// becomes "", which TextUtils.isEmpty treats as empty, so no automatic search runs.
		mInitQuery = getIntent().getStringExtra(EXTRA_QUERY);
		if (mInitQuery != null)
			mInitQuery = mInitQuery.trim();

		//set edittext text
		mEditSearch.setText(mInitQuery);

		//do perfom search
		if (!TextUtils.isEmpty(mInitQuery))
			doSearch();
	}

	private void setupViews() {
		setContentView(R.layout.search);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_search);
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		
		mEditSearch = (EditText) findViewById(R.id.edit_search);
		mEditSearch.setOnKeyListener(editeTextOnKeyListener);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}
	
	private void doSearch() {
		// An empty or whitespace-only box does nothing beyond moving focus and hiding the
		// keyboard.
		String query = mEditSearch.getText().toString().trim();
		mListView.requestFocus();
		hideInputMethod();
		if (query.length()>0) {
			// A fresh SongManager per search; its listener resets the list in onSearchBegin. The
			// last search is cancelled first, so its late batches don't join the new list.
			if (searchMusicManager != null)
				searchMusicManager.cancelSearch();
			searchMusicManager = new SongManager();
			searchMusicManager.setSearchListener(searchListener);
			searchMusicManager.searchSongs(query);

			// Stored so the intent later passed to MusicUtils.setPlaylistIntent in
			// onPlayAtPosition carries this query.
			getIntent().putExtra(EXTRA_QUERY, query);

			// initialize search result dialog
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getString(R.string.waiting));
			mDialog.setCancelable(true);
			mDialog.setIndeterminate(true);
			// Cancelling the dialog, for example with the back key, cancels the search; any later
			// batches are then dropped by the isSearchCancel check in onSearchUpdate.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (searchMusicManager != null)
						searchMusicManager.cancelSearch();
				}
			});

			mDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_search:
			doSearch();
			break;
		}
	}
	

	/** hide input window */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Hides the soft keyboard each time the window regains focus, for example after a dialog
		// closes.
		if (hasFocus) {
			hideInputMethod();
		}
	}
	
	private void hideInputMethod() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit box's window token; flag 0 hides the keyboard however it was opened.
		inputMethodManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.library: {
			startActivity(new Intent(this, LocalActivity.class));
			break;
		}
		case R.id.playback: {
			startActivity(new Intent(this, MediaPlaybackActivity.class));
			break;
		}
		}
		// Returns true for every item, handled or not, without calling the superclass.
		return true;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchMusicManager != null) {
			searchMusicManager.cancelSearch();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Reads from whichever adapter the list holds now, which is the one installed by the
		// latest onSearchBegin.
		final Song song = (Song) mListView.getAdapter().getItem(position);
		if (song != null) {
			SongDialog dialog = onCreateSongDialog(song);
			dialog.show ();
			dialog.getButton3().setBackgroundResource(R.drawable.share_btn_dialog_button);
		}
	}


	//create song dialog
	private SongDialog onCreateSongDialog(final Song song) {
		SongDialog dialog = new SongDialog(this);
		dialog.setTitle(song.getTitle());
		dialog.setButton1(getString(R.string.play_now),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onPlayAtPosition(song);
					}
				});
		dialog.setButton2(getString(R.string.download),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDownloadMusic(song);
					}
				});
		dialog.setButton3(getString(R.string.menu_share),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doShare(song);
					}
				});
		return dialog;
	}

	protected void doShare(final Song song) {
		// The share text needs the song's link, so retrieveLink runs off the main thread behind a
		// non-cancellable dialog. This task keeps its own dialog instead of using the shared
		// mDialog field.
		new AsyncTask<Void, Void, Song>() {
			private ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				mDialog = new ProgressDialog(MusicSearchActivity.this);
				mDialog.setMessage(getString(R.string.waiting));
				mDialog.setCancelable(false);
				mDialog.setIndeterminate(true);
				mDialog.show();
			}

			@Override
			protected Song doInBackground(Void... params) {
				song.retrieveLink();
				return song;
			}

			@Override
			protected void onPostExecute(Song result) {
				if (mDialog != null && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
						// ignore
					}
				}

				String format = getString(R.string.share_msg3);
				// The title fills the first two format arguments and the link the third, so
				// share_msg3 must take three arguments in that order.
				String shareMsg = String.format(format, song.getTitle(),
						song.getTitle(), song.getLink());
				ApplicationUtil.share(MusicSearchActivity.this,
						getString(R.string.share_title), shareMsg);
			}
		}.execute();
	}
	
	// play music
	protected void onPlayAtPosition(final Song song) {
		// Same link lookup as doShare, but the progress dialog is stored in the shared mDialog
		// field.
		new AsyncTask<Void, Void, Song>() {
			@Override
			protected void onPreExecute() {
				mDialog = new ProgressDialog(MusicSearchActivity.this);
				mDialog.setMessage(getString(R.string.waiting));
				mDialog.setCancelable(false);
				mDialog.setIndeterminate(true);
				mDialog.show();
			}

			@Override
			protected Song doInBackground(Void... params) {
				song.retrieveLink();
				return song;
			}

			@Override
			protected void onPostExecute(Song result) {
				if (mDialog != null && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
						// ignore
					}
				}

				// play music
				MusicUtils.play(MusicSearchActivity.this, result);
				// mMyAdapter is set here, because a result can only be tapped after onSearchBegin
				// installed the adapter; the call redraws the rows once playback starts.
				mMyAdapter.notifyDataSetChanged();

				// start play music activity
				startActivity(new Intent(MusicSearchActivity.this,
						MediaPlaybackActivity.class));

				// set intent data
				MusicUtils.setPlaylistIntent(getIntent());
			}
		}.execute();
	}
	
	protected void onDownloadMusic(final Song song) {
		// No progress dialog: the download starts without feedback once retrieveLink returns.
		new AsyncTask<Void, Void, Song>() {
			@Override
			protected Song doInBackground(Void... params) {
				song.retrieveLink();
				return song;
			}

			@Override
			protected void onPostExecute(Song result) {
				// starting downloading
				MusicUtils.downloadSong(MusicSearchActivity.this, result);
			}
		}.execute();
	}
	
	
	private SongManager.SearchListener searchListener = new SongManager.SearchListener() {

		@Override
		public void onSearchUpdate(IMusicProvider musicProvider,
								   List<Song> songList) {
			// Batches that arrive after cancelSearch are dropped. Only a non-empty batch closes
			// the dialog, so an empty first batch leaves it showing.
			if (!searchMusicManager.isSearchCancel()) {
				if (songList != null && songList.size() > 0) {
					// close dialog
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					// Appends to the adapter's backing list, so batches pile up in the order they
					// arrive.
					mMyAdapter.addAll(songList);
				}
			}
		}
		
		@Override
		public void onSearchComplete(List<Song> songList) {
			// close dialog
			if (mDialog != null && mDialog.isShowing()) {
				// Any exception from dismiss is ignored so the empty-text step below still runs.
				try {
					mDialog.dismiss();
				} catch (Exception e) {

				}
			}

			// The empty text is set only when the final list is null or empty: network_unavailable
			// when there is no connection, otherwise no_result.
			if (songList == null || songList.size() == 0) {
				if (!NetworkStateWatcher.isNetworkAvailable(MusicSearchActivity.this)) {
					mEmpty.setText(getResources().getString(R.string.network_unavailable));
					
				}else {
					mEmpty.setText(getResources().getString(R.string.no_result));
				}
			}
		}

		@Override
		public void onSearchCancel() {

		}

		@Override
		public void onSearchBegin() {
			//remove text
			mEmpty.setText("");
			// init list
			mMyAdapter = new MyAdapter(MusicSearchActivity.this,
					new ArrayList<Song>());
			mListView.setAdapter(mMyAdapter);
			mListView.requestFocus();
		}
	};

	private View.OnKeyListener editeTextOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean ret = false;

			// Only the key-up of Search or Enter triggers a search, so one press runs one search
			// instead of two. Any other key returns false and passes through to the edit box.
			if (event.getAction() == KeyEvent.ACTION_UP && (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)) {
				doSearch();
				ret = true;
			}

			return ret;
		}
	};

	
	private class MyAdapter extends ArrayAdapter<Song> {

		private List<Song> mList;

		public MyAdapter(Context context, List<Song> list) {
			// Resource 0 is never inflated because getView builds its own rows. mList is the same
			// list the superclass reads, so addAll's additions show up after notifyDataSetChanged.
			super(context, 0, list);
			mList = list;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new MusicSearchResultItem is created only when no recycled row is given; recycled
			// rows are refilled with this position's song.
			if (convertView == null) {
				convertView = new MusicSearchResultItem(getContext());
			}

			MusicSearchResultItem item = (MusicSearchResultItem) convertView;
			Song music = getItem(position);

			item.setName(music.getTitle());
			item.setArtist(music.getArtist());
			item.setAlbum(music.getAlbum());
			item.setPosition(position);
			return convertView;
		}

		public void addAll(List<Song> list) {
			mList.addAll(list);
			this.notifyDataSetChanged();
		}
	}

}
