/*
 * Holds one song's metadata and its playing and download state, as either a local file path or an
 * online link. It moves the data between processes through Parcel, and createTableSongs defines
 * the matching SQLite table. The favorite flag is derived from playlist membership in
 * setPlayListId and is kept beside the playlist id list. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them; playListIds and mYear are not parcelled, so they
 * come back empty and null.
 */
package com.tortanor.music.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Song implements Parcelable{
	
	public static final String SONGS = "songs";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_ARTIST = "artist";
	public static final String COLUMN_ALBUM = "album";
	public static final String COLUMN_LASTMODIFY = "lastmodify";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_MIME_TYPE = "mime_type";
	public static final String COLUMN_TAGS = "tags";
	public static final String COLUMN_LINK = "link";
	public static final String COLUMN_COVER_LINK = "cover_link";
	public static final String COLUMN_LRC_LINK = "lrc_link";
	public static final String COLUMN_FILE_PATH = "file_path";
	public static final String COLUMN_LRC_PATH = "lrc_path";
	public static final String COLUMN_PLAY_COUNT = "play_count";
	public static final String COLUMN_LAST_PLAY_DATE = "last_play_date";
	
	public static Uri SONGS_URI = null;
	
	public static final String UNKNOWN_ARTIST = "Unknown Artist";
	public static final String UNKNOWN_ALBUM = "Unknown Album";
	
	public static final int PLAYING_NOT_START = 0;
	public static final int PLAYING_ON_GOING = 1;
	public static final int PLAYING_PAUSED = 2;
	public static final int PLAYING_BUFFERING = 3;
	
	public static final int DOWNLOAD_NOT_START = 0;
	public static final int DOWNLOAD_ON_GOING = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int DOWNLOAD_FAILED = 3;
	
	private final static long serialVersionUID = -4417503304133987182L;
	
	
	
	/**
	 * Stays -1 until setId or a parcel sets it. equals and hashCode use only this value, so any
	 * two songs with id -1 compare equal.
	 */
	private long id = -1;
	private String title;
	private String artist;
	private String album;
	/**
	 * Starts empty but can become null through setPlayListId(null) or by adopting a null list in
	 * addPlayListId.
	 */
	private List<Long> playListIds = new ArrayList<Long>();		// 当前歌曲所属的列表
	private long lastmodify = 0;
	private String category;
	private String mimeType;
	private String tags;
	private String link;
	private String coverLink;
	private String lrcLink;
	
	private String filePath;
	private String lrcPath;
	private int playCount;
	private long lastPlayDate;
	private boolean isFavorites = false;
	
	private long artistId;
	private long albumId; 
	
	private String mYear;
	
	// playing-related fields
	private int mPlayState = PLAYING_NOT_START;
	private int mDownloadState = DOWNLOAD_NOT_START;
	
	private final String TAG = Song.class.getSimpleName();
	
	public Song(){}
	
	/**
	 * Reads in writeToParcel's order; lrcPath comes before filePath in both, and swapping either
	 * side would mix the two paths. The favorite flag travels as a one-element boolean array.
	 */
	public Song(Parcel in){
		this.id = in.readLong();
		this.title = in.readString();
		this.artist = in.readString();
		this.album = in.readString();
		this.lastmodify = in.readLong();
		this.category = in.readString();
		this.mimeType = in.readString();
		this.tags = in.readString();
		this.link = in.readString();
		this.coverLink = in.readString();
		this.lrcLink = in.readString();
		this.lrcPath = in.readString();
		this.filePath = in.readString();
		this.playCount = in.readInt();
		this.lastPlayDate = in.readLong();
		this.artistId = in.readLong();
		this.albumId = in.readLong();
		boolean[] isFavoritesArray = new boolean[1];
		in.readBooleanArray(isFavoritesArray);
		this.isFavorites = isFavoritesArray[0];
		this.mPlayState = in.readInt();
		this.mDownloadState = in.readInt();
	}
	
	public Song(String title, String artist, String album){
		this.title = title;
		this.artist = artist;
		this.album = album;
	}
	
	public Song(String title, String artist, String album, String link){
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.link = link;
	}
	
	public void setId(long id){
		this.id = id;
	}
	
	public long getId(){
		return id;
	}
	
	/**
	 * Keeps the caller's list by reference. A list such as [3, 100] sets isFavorites to true; a
	 * null or empty list sets it to false; a non-empty list without 100 leaves the flag at its
	 * earlier value.
	 */
	public void setPlayListId(List<Long> playListId){
		this.playListIds = playListId;
		if ((playListIds != null) && (playListIds.size() > 0)) {
			for (int i = 0 ; i < playListIds.size(); i++) {
				// 100 is the favorites playlist id
				if (playListIds.get(i).longValue() == 100L) {
					isFavorites = true;
				}
			}	
		}
		else {
			isFavorites = false;
		}
	}
	
	/**
	 * Merges the new ids into the current list, skipping any already present, so [1, 2] plus [2,
	 * 5] gives [1, 2, 5]. If the current list is null, the argument list itself is adopted by
	 * reference. isFavorites is not updated here.
	 */
	public void addPlayListId(List<Long> newPlayListId){
		if (this.playListIds != null) {
			if (newPlayListId != null) {
				int count = newPlayListId.size();
				for (int i = 0; i < count; i++) {
					Long id = newPlayListId.get(i);
					if (!playListIds.contains(id)){
						playListIds.add(id);
					}			
				}
			}
		} else {
			playListIds = newPlayListId;
		}
	}
	
	/**
	 * Wraps a single id in a one-element list so it follows the same duplicate check as the list
	 * form.
	 */
	public void addPlayListId(long id){
		List<Long> ids = new ArrayList<Long>();
		ids.add(id);
		addPlayListId(ids);
	}

	public int getPlayState() {
		return mPlayState;
	}

	public void setPlayState(int mPlayState) {
		this.mPlayState = mPlayState;
	}
	
	public int getDownloadState() {
		return mDownloadState;
	}

	public void setDownloadState(int mDownloadState) {
		this.mDownloadState = mDownloadState;
	}

	/**
	 * Returns the live list, so callers that change it change this song's membership.
	 */
	public List<Long> getPlayListId(){
		return this.playListIds;
	}
	
	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return this.title;
	}
	
	public void setArtist(String artist){
		this.artist = artist;
	}
	
	public String getArtist(){
		return this.artist;
	}
	
	public void setAlbum(String album){
		this.album = album;
	}
	
	public String getAlbum(){
		return this.album;
	}
	
	public void setLastmodify(long lastmodify){
		this.lastmodify = lastmodify;
	}
	
	public long getLastmodify(){
		return this.lastmodify;
	}
	
	public void setCategory(String category){
		this.category = category;
	}
	
	public String getCategory(){
		return this.category;
	}
	
	public void setMimeType(String mimeType){
		this.mimeType = mimeType;
	}
	
	public String getMimeType(){
		return this.mimeType;
	}
	
	public void setTags(String tags){
		this.tags = tags;
	}
	
	public String getTags(){
		return this.tags;
	}
	
	public void setLink(String link){
		this.link = link;
	}
	
	public String getLink(){
		return this.link;
	}
	
	public void setCoverLink(String coverLink){
		this.coverLink = coverLink;
	}
	
	public String getCoverLink(){
		return this.coverLink;
	}
	
	public void setLrcLink(String lrcLink){
		this.lrcLink = lrcLink;
	}
	
	public String getLrcLink(){
		return this.lrcLink;
	}
	
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	
	public String getFilePath(){
		return this.filePath;
	}
	
	public void setPlayCount(int playCount){
		this.playCount = playCount;
	}
	
	public int getPlayCount(){
		return this.playCount;
	}
	
	public void setLastPlayDate(long lastPlayDate){
		this.lastPlayDate = lastPlayDate;
	}
	
	public long getLastPlayDate(){
		return this.lastPlayDate;
	}
	
	public void setLrcPath(String lrcPath) {
		this.lrcPath = lrcPath;
	}
	
	public String getLrcPath() {
		return lrcPath;
	}
	
	/**
	 * @return online link
	 */
	public String retrieveLink(){
		return this.link;
	}
	
	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}
	
	public long getArtistId() {
		return artistId;
	}
	
	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}
	
	public long getAlbumId() {
		return albumId;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.title);
		dest.writeString(this.artist);
		dest.writeString(this.album);
		dest.writeLong(this.lastmodify);
		dest.writeString(this.category);
		dest.writeString(this.mimeType);
		dest.writeString(this.tags);
		dest.writeString(this.link);
		dest.writeString(this.coverLink);
		dest.writeString(this.lrcLink);
		dest.writeString(this.lrcPath);
		dest.writeString(this.filePath);
		dest.writeInt(this.playCount);
		dest.writeLong(this.lastPlayDate);
		dest.writeLong(this.artistId);
		dest.writeLong(this.albumId);
		boolean[] isFavoritesArray = new boolean[1];
		isFavoritesArray[0] = isFavorites;
		dest.writeBooleanArray(isFavoritesArray);
		dest.writeInt(this.mPlayState);
		dest.writeInt(this.mDownloadState);
		
	}
	
	/**
	 * Lets Android rebuild songs and song arrays from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
    
    /**
     * CREATE TABLE IF NOT EXISTS lets this run on every database open without error. The _id
     * column autoincrements, and play_count and last_play_date default to 0 for rows inserted
     * without them.
     */
    public static void createTableSongs(SQLiteDatabase db){
    	StringBuilder sb = new StringBuilder();
    	sb.append("CREATE TABLE IF NOT EXISTS ").append(SONGS)
			.append("(")
			.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(COLUMN_TITLE).append(" TEXT,")
			.append(COLUMN_ARTIST).append(" INTEGER,")
			.append(COLUMN_ALBUM).append(" INTEGER,")
			.append(COLUMN_LASTMODIFY).append(" INTEGER,")
			.append(COLUMN_CATEGORY).append(" TEXT,")
			.append(COLUMN_MIME_TYPE).append(" TEXT,")
			.append(COLUMN_TAGS).append(" TEXT,")
			.append(COLUMN_LINK).append(" TEXT,")
			.append(COLUMN_COVER_LINK).append(" TEXT,")
			.append(COLUMN_LRC_LINK).append(" TEXT,")
			.append(COLUMN_LRC_PATH).append(" TEXT,")
			.append(COLUMN_FILE_PATH).append(" TEXT,")
			.append(COLUMN_PLAY_COUNT).append(" INTEGER DEFAULT 0,")
			.append(COLUMN_LAST_PLAY_DATE).append(" INTEGER DEFAULT 0)");
    	db.execSQL(sb.toString());
    }

	public String getYear() {
		return mYear;
	}

	public void setYear(String mYear) {
		this.mYear = mYear;
	}

	/**
	 * Adds one to the in-memory count only; storing it is left to the caller.
	 */
	public void increatePlayCount(){
		this.playCount++;
	}
	
	/**
	 * Returns false when the path is null or empty without touching the file system; otherwise
	 * reports whether the file exists.
	 */
	public boolean existInFile(){
		boolean isExist = false;
		if (!TextUtils.isEmpty(filePath)) {
			isExist = new File(filePath).exists();
		}
		return isExist;
	}

	public boolean isFavorites() {
		return isFavorites;
	}

	public void setIsFavorites(boolean isInList) {
		this.isFavorites = isInList;
	}
	
	/**
	 * Identity is the database id alone, so two objects with the same id but different titles are
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if ((o != null) && (o instanceof Song)){
			Song song = (Song) o;
			if (song.getId() == getId()){
				result = true;
			}
		}
		return result;
	}

	/**
	 * Folds the 64-bit id into 32 bits by XOR of its high and low halves, so songs that are equal
	 * by id share a hash.
	 */
	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	public String getPlayUrl() {
		// A local file wins over the online link: with filePath "/sdcard/a.mp3" that path is
		// played, and with a null or empty filePath the link is returned, which may itself be
		// null.
		return TextUtils.isEmpty(filePath) ? link : filePath; 
	}

	/**
	 * @return song.artist-song.title
	 */
	public String generateSaveFileName() {
		// Joins artist and title with a dash, for example "A" and "B" give "A-B"; a null part is
		// appended as the text "null".
		StringBuilder sb = new StringBuilder();
		sb.append(artist).append("-").append(title);
		return sb.toString();
	}
	
	public void deleteSavedFile(){
		// Needs a non-null filePath, since File rejects a null path with NullPointerException;
		// whether the delete worked is ignored.
		new File(filePath).delete();
	}

	/**
	 * @return boolean value, whether the song is already saved as a file
	 */
	public boolean isSaved() {
		// The null check runs first and short-circuits, so a missing path gives false instead of
		// building a File.
		return null!= filePath
				&& new File(filePath).exists();
	}
}
