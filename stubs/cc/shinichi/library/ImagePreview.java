// Stand-in for ImagePreview of the cc.shinichi big image viewer library (not served): start()
// opens the chosen image's URL with an ACTION_VIEW intent instead of a zoomable pager.
package cc.shinichi.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class ImagePreview {
    private static final ImagePreview INSTANCE = new ImagePreview();
    private Context context;
    private int index;
    private List<String> imageList;

    private ImagePreview() {
    }

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        this.imageList = imageList;
        return this;
    }

    public void start() {
        Context startContext = context;
        // Not kept past start, so a finished activity is not held.
        context = null;
        startContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageList.get(index))));
    }
}
