package com.ixlerel.dev425039.app710032;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a screen's playlist: each track's title and description, and a "now playing" mark on
 * the current track while the playlist is playing or paused. A tap plays the track; a long press
 * opens the track's context menu.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder> {

    /**
     * Told when a row is tapped.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Asked to fill the context menu of a long-pressed row.
     */
    public interface ContextMenuListener {
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    /**
     * Views of one row.
     */
    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final View nowPlaying;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.track_row_title);
            description = (TextView) row.findViewById(R.id.track_row_description);
            nowPlaying = row.findViewById(R.id.track_row_now_playing);
        }
    }

    private final LayoutInflater inflater;

    private final ItemClickListener clickListener;

    private final ContextMenuListener menuListener;

    private final int rowLayout;

    private Playlist playlist;

    public AudioListAdapter(Context context, ItemClickListener clickListener,
                            ContextMenuListener menuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * Shows another playlist (or the same one after it changed).
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /**
     * Returns the track in the given row, or null if there is none.
     */
    public AudioItem getItem(int position) {
        return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RowHolder holder = new RowHolder(inflater.inflate(rowLayout, parent, false));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                if (menuListener != null) {
                    menuListener.onCreateContextMenu(menu, holder.getAdapterPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = getItem(position);

        if (item == null) {
            return;
        }

        String title = item.title;
        holder.title.setText(title != null && title.length() > 0 ? title : item.uri);

        String description = item.description;
        boolean hasDescription = description != null && description.length() > 0;
        holder.description.setText(hasDescription ? description : "");
        holder.description.setVisibility(hasDescription ? View.VISIBLE : View.GONE);

        // The mark follows the playlist's own state, which is the service's while the service
        // plays this list.
        boolean playing = playlist.isCurrentIndex(position) && playlist.playbackState != null
                && playlist.playbackState != AudioService.PlaybackState.Stopped;
        holder.nowPlaying.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
}
