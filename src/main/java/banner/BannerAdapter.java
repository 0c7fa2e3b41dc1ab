package banner;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Binds banner items to a banner's image and title views. Subclasses load the image and set the
 * title text.
 */
public abstract class BannerAdapter<T> {
    protected final List<T> items;

    public BannerAdapter(List<T> items) {
        this.items = items;
    }

    public abstract void bindImage(ImageView view, T item);

    public abstract void bindTitle(TextView view, T item);
}
