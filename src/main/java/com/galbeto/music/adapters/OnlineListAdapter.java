/*
 * Groups a list of playlists by type and shows one grid cell per type, with the type as heading
 * and up to three of that type's titles beneath it. The constructor builds the grouped list once
 * through formatPlaylist and addPlayListToOnlineItems. getView, getCount and getItem then read
 * that fixed list by position. Each cell keeps its text views in a ViewHolder stored as the view's
 * tag, so recycled cells skip the lookups.
 */
package com.galbeto.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortanor.music.model.PlayList;
import com.music.download.freeware.super_.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineListAdapter extends BaseAdapter{

	private List<OnlineListItem> items;
	private final LayoutInflater mInflater;
	
	public OnlineListAdapter(Context context,List<PlayList> aPlaylist){
		items = formatPlaylist(aPlaylist);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * A null input yields an empty list, so getCount returns 0 rather than failing.
	 */
	private List<OnlineListItem> formatPlaylist(List<PlayList> aPlaylist){
		List<OnlineListItem> items = new ArrayList<OnlineListItem>();
		if(aPlaylist != null){
			for (PlayList playlistItem:aPlaylist) {
				addPlayListToOnlineItems(items,playlistItem);
			}
			return items;
		}else{
			return items;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder cacheView;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.online_gridview_item, null);
			cacheView = new ViewHolder();
			cacheView.tvTitle = (TextView) convertView.findViewById(R.id.gridview_item_title);
			cacheView.tvText[0] = (TextView) convertView.findViewById(R.id.gridview_item_text1);
			cacheView.tvText[1] = (TextView) convertView.findViewById(R.id.gridview_item_text2);
			cacheView.tvText[2] = (TextView) convertView.findViewById(R.id.gridview_item_text3);
			convertView.setTag(cacheView);
		}else{
			cacheView = (ViewHolder) convertView.getTag();
		}
		// A recycled cell arrives here still holding another row's text, so all three slots are
		// overwritten below.
		OnlineListItem item = items.get(position);
		cacheView.tvTitle.setText(item.type);
		int dataSize = item.textlist.size();
		int viewSize = cacheView.tvText.length;
		// Only min(titles, 3) slots get a title: five titles show the first three, and two titles
		// fill slots 0 and 1.
		int count = dataSize > viewSize ? viewSize : dataSize;
		int i;
		for (i = 0; i < count; i++) {
			cacheView.tvText[i].setText(item.textlist.get(i));
		}
		// Continues from where i stopped and blanks the rest; with two titles, slot 2 is set to ""
		// so a stale title does not remain.
		if(dataSize < viewSize){
			for(;viewSize>i;i++){
				cacheView.tvText[i].setText("");
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends the title to the entry whose type equals the playlist's type, or starts a new entry;
	 * entries keep first-seen order and titles keep input order.
	 */
	private void addPlayListToOnlineItems(List<OnlineListItem> items,PlayList playList) {
		boolean contains = false;
		for (OnlineListItem onlineListItem : items) {
			if (onlineListItem.type.equals(playList.getType())) {
				onlineListItem.textlist.add(playList.getTitle());
				contains = true;
			}
		}
		if (!contains) {
			OnlineListItem item = new OnlineListItem();
			item.type = playList.getType();
			item.textlist.add(playList.getTitle());
			items.add(item);
		}
	}
	
	public class OnlineListItem {
		
		public String type;
		public List<String> textlist = new ArrayList<String>();
	}
	
	public class ViewHolder{
		public TextView tvTitle,tvText[] = new TextView[3];
		
	}
}
