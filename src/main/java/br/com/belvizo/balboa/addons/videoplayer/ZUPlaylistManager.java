/*
 * Playlist for the whole process, shared by the screens that start videos and by the video player:
 * callers set a list and a start index, and the player reads the current item and steps forward
 * with next until the end.
 */
package br.com.belvizo.balboa.addons.videoplayer;

import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.util.Collections;
import java.util.List;

public class ZUPlaylistManager
{
    /**
     * Starts empty, so getCurrentItem throws until setItems has been called.
     */
    private List<ZUProduct> items = Collections.emptyList();
    private int             index;

    private ZUPlaylistManager()
    {
    }

    private static class Singleton
    {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization makes that creation thread-safe.
         */
        private static final ZUPlaylistManager INSTANCE = new ZUPlaylistManager();
    }

    public static ZUPlaylistManager getInstance()
    {
        return Singleton.INSTANCE;
    }

    /**
     * The list is kept as given and the index is not checked. A start index outside the list fails
     * in getCurrentItem.
     */
    public void setItems(List<ZUProduct> items, int index)
    {
        this.items = items;
        this.index = index;
    }

    public void setItems(ZUProduct product)
    {
        this.setItems( Collections.singletonList( product ), 0 );
    }

    public ZUProduct getCurrentItem()
    {
        return this.items.get( this.index );
    }

    // Moves to the next item; false after the last one.
    public boolean next()
    {
        // With 3 items, next from index 1 moves to 2. From index 2 it returns false and the index
        // stays at 2.
        if(this.index + 1 >= this.items.size())
        {
            return false;
        }

        ++this.index;
        return true;
    }
}
