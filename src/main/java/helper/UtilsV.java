/*
 * Supplies the saved video paths and the screen width in pixels that a video grid is built from.
 */
package helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class UtilsV {

    private Context _context;

    public UtilsV(Context context) {
        this._context = context;
    }

    /**
     * The absolute paths of the .mp4 files in the NorviRix folder that OldDownload saves into; an
     * empty list while that folder doesn't exist.
     */
    public ArrayList<String> getFilePaths() {
        ArrayList<String> filePaths = new ArrayList<String>();
        File directory = new File(Environment.getExternalStorageDirectory() + "/NorviRix/");

        // listFiles also gives null when the path is not a directory, which again leaves the list
        // empty.
        File[] listFiles = directory.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                // The match ignores case, so CLIP.MP4 is kept. Entries come in whatever order
                // listFiles gives, which is not fixed.
                if (file.getName().toLowerCase().endsWith(".mp4")) {
                    filePaths.add(file.getAbsolutePath());
                }
            }
        }
        return filePaths;
    }

    public int getScreenWidth() {
        return _context.getResources().getDisplayMetrics().widthPixels;
    }
}
