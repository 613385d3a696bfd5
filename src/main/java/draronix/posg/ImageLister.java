package draronix.posg;

import android.widget.ImageView;

/**
 * Loads an image from a URL into an ImageView
 */
public interface ImageLister {

    /**
     * Takes separate JPEG and PNG URLs for the image to load into imageView.
     */
    void loadImageUrl(ImageView imageView, String jpegUrl, String pngUrl);
}
