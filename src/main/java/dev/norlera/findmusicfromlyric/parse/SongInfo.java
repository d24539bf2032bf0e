/*
 * Holds one song's text fields for the parsers to fill and callers to read through getters.
 */
package dev.norlera.findmusicfromlyric.parse;

public class SongInfo {
    String title;
    String artist;
    String album;
    String imageUrl;
    String lyrics;

    /**
     * Only the six-argument constructor sets this; the five-argument one leaves it null, as the
     * detail parser does.
     */
    String trackUrl;

    public SongInfo(String title, String artist, String album, String imageUrl, String lyrics) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.imageUrl = imageUrl;
        this.lyrics = lyrics;
    }

    /**
     * trackUrl sits before lyrics here, so the list parser passes url fifth and lyrics last.
     */
    public SongInfo(String title, String artist, String album, String imageUrl, String trackUrl, String lyrics) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.imageUrl = imageUrl;
        this.trackUrl = trackUrl;
        this.lyrics = lyrics;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getLyrics() {
        return lyrics;
    }
}
