/*
 * Image view for one memory-game card that stores its face image and a pair number. getId returns
 * that number, so both cards of a pair report the same id.
 */
package br.com.belvizo.zumemorygame;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

class Card extends AppCompatImageView {

    private Drawable cardImage;
    private int id;

    public Card(Context context, int id, Drawable cardImage) {
        super(context);
        this.id = id;
        this.cardImage = cardImage;
    }

    public Drawable getCardImage() {
        return cardImage;
    }

    @Override
    public int getId() {
        return id;
    }

    public void disableTap(){
        super.setOnClickListener(null);
    }

}
