package draronix.posg;

import android.widget.ImageView;

/**
 * Loads a product's image into an ImageView
 */
public interface ImageLister {

    /**
     * Loads the local file imageFileName, or the product's image from the server when it is
     * null or empty.
     */
    void loadImageUrl(ImageView imageView, String productId, String imageFileName);
}
