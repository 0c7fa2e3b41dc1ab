package callback;

/**
 * Receives the plan image key picked in the image dialog, e.g. "drawable_3".
 */
public interface OnImageSelectListener {
    void onImageSelected(String imageId);
}
