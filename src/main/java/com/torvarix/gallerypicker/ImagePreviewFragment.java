package com.torvarix.gallerypicker;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** A page of the media preview that shows a picture (or nothing, for a file that is no picture). */
public class ImagePreviewFragment extends MediaPreviewFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        // The whole file is decoded, without sampling. For a file that is no picture decodeFile
        // gives null, and the view stays empty.
        image.setImageBitmap(BitmapFactory.decodeFile(getPreviewHost().getFile(mediaItem).getPath()));
        return image;
    }

    @Override
    public PreviewHandler createPreviewHandler() {
        // Picture pages use the base handler, which only passes on selection changes.
        return new PreviewHandler(this);
    }
}
