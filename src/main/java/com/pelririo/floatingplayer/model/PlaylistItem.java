/*
 * Carries one playlist's name, medium thumbnail, id and entry count, mirroring the playlist
 * table's columns. Its setters return this, so a row can be filled in one chained expression.
 */
package com.pelririo.floatingplayer.model;

public class PlaylistItem {

    private String name;

    private String thumbMedium;

    private long id;

    private long count;

    public String getName() {
        return name;
    }

    public PlaylistItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getThumbMedium() {
        return thumbMedium;
    }

    public PlaylistItem setThumbMedium(String thumbMedium) {
        this.thumbMedium = thumbMedium;
        return this;
    }

    public long getId() {
        return id;
    }

    public PlaylistItem setId(long id) {
        this.id = id;
        return this;
    }

    public long getCount() {
        return count;
    }

    public PlaylistItem setCount(long count) {
        this.count = count;
        return this;
    }
}
