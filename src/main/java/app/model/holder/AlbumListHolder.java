/*
 * Pairs the two state flags from BaseState with a list of album records.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDAlbum;

import java.util.List;

public class AlbumListHolder extends BaseState{
    /**
     * Stays null after the two-argument constructor; the three-argument one stores the caller's
     * list reference, not a copy.
     */
    public List<EDAlbum> albums;

    public AlbumListHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public List<EDAlbum> getAlbums() {
        return albums;
    }

    public AlbumListHolder(boolean enabled, boolean flagged, List<EDAlbum> albums) {
        super(enabled, flagged);
        this.albums = albums;
    }
}
