// Stand-in for Shutterbug (com.applidium.shutterbug.FetchableImageView): an ImageView that loads
// the image at a URL, handing the fetching and caching to Picasso. An empty URL shows the
// placeholder, if any, and fetches nothing.
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FetchableImageView extends ImageView {

    public FetchableImageView(Context context) {
        super(context);
    }

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FetchableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImage(String url) {
        setImage(url, null);
    }

    public void setImage(String url, Drawable placeholderDrawable) {
        Picasso picasso = Picasso.with(getContext());
        if (url == null || url.isEmpty()) {
            picasso.cancelRequest(this);
            setImageDrawable(placeholderDrawable);
            return;
        }
        RequestCreator request = picasso.load(url);
        if (placeholderDrawable != null) request.placeholder(placeholderDrawable);
        request.into(this);
    }
}
