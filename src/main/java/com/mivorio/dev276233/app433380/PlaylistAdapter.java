/*
 * Adapts a Playlist to an AdapterView: getCount and getItem read straight from the playlist, and
 * rows are recycled when the view supplies one. setPlaylist swaps the source and asks the view to
 * redraw. With a null playlist the adapter shows no rows.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists a playlist's tracks, one row each from the page's row layout: the title in
 * android.R.id.text1 (bold for the current track) and the description in android.R.id.text2.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int layoutRes;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int layoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.layoutRes = layoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the playlist is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so both texts and the typeface are rewritten below to
        // clear the previous track's content and bold style.
        View row = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        title.setText(item != null ? item.getTitle() : "");
        // isCurrentIndex is false for -1, so with no current track every row is normal weight.
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        description.setText(item != null ? item.getDescription() : "");
        return row;
    }
}
