package com.ixlerel.dev425039.app710032;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a bundled asset, a remote file or a live stream. Screens keep it in
 * their saved state, so it is Parcelable.
 */
public class AudioItem implements Parcelable {

    /**
     * The kind of a playlist entry, named in lower case in a screen's track types array. FEED and
     * PLAYLIST entries are remote lists that the playlist expander replaces by the tracks they
     * list.
     */
    public enum TrackType {
        ASSET,
        REMOTE,
        STREAM,
        FEED,
        PLAYLIST;

        public boolean isLive() {
            return this == STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET, "", "", "");

    /**
     * Asset path (relative to the playlist folder) or remote address.
     */
    public final String uri;
    public final String title;
    public final String description;
    public final TrackType type;
    public final String artist;
    public final String album;
    public final String year;

    public AudioItem(String uri, String title, String description, TrackType type,
            String artist, String album, String year) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type != null ? type : TrackType.ASSET;
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    /**
     * The item that stands for "no track".
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * True when the item is reached over HTTP or HTTPS.
     */
    public boolean isRemote() {
        String lower = uri.toLowerCase(java.util.Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * True when the item is a remote file that the audio cache can keep.
     */
    public boolean isCacheable() {
        return type == TrackType.REMOTE && isRemote();
    }

    /**
     * True when other is the same track: same address and kind.
     */
    public boolean isSameAs(AudioItem other) {
        return other != null && uri.equals(other.uri) && type == other.type;
    }

    /**
     * Null-safe isSameAs: two nulls are the same, a null and an item are not.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        return isSameAs(other) && title.equals(other.title) && description.equals(other.description)
                && artist.equals(other.artist) && album.equals(other.album) && year.equals(other.year);
    }

    @Override
    public int hashCode() {
        return uri.hashCode() * 31 + title.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
