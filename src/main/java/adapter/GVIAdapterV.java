/*
 * Feeds a GridView with square cells, one per video path in the list given at construction, each
 * showing a frame of its video and starting VidPlayer with that path when tapped. An item is the
 * path string itself, and its id is its position.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvirix.instadownloader.VidPlayer;

import java.util.ArrayList;

public class GVIAdapterV extends BaseAdapter {

    private Activity _activity;
    private ArrayList<String> _filePaths;
    private int imageWidth;

    public GVIAdapterV(Activity activity, ArrayList<String> filePaths, int imageWidth) {
        this._activity = activity;
        this._filePaths = filePaths;
        this.imageWidth = imageWidth;
    }

    @Override
    public int getCount() {
        return _filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return _filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(_activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Both sides take imageWidth, so every new cell is a square of that many pixels.
            imageView.setLayoutParams(new GridView.LayoutParams(imageWidth, imageWidth));
            // Shows where no frame of the video can be read.
            imageView.setBackgroundColor(Color.DKGRAY);
        } else {
            imageView = (ImageView) convertView;
        }

        // A frame is decoded from the file on every bind, on the calling thread. Where none can be
        // read the bitmap is null and the grey background shows instead.
        imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(_filePaths.get(position),
                MediaStore.Images.Thumbnails.MINI_KIND));

        // The listener is set anew on every bind, so a recycled cell opens the path for its
        // current position, not the one it first showed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_activity, VidPlayer.class);
                i.putExtra("Vplay", _filePaths.get(position));
                _activity.startActivity(i);
            }
        });
        return imageView;
    }
}
