/*
 * Loads remote images through two caches: an in-memory LruCache keyed by URL and a DiskLruCache
 * keyed by a hex digest of the URL. On a disk miss the entry is filled by an HTTP download, and a
 * downscaled bitmap is then decoded from it. displayImage checks memory on the calling thread, and
 * ImageLoadTask runs loadBitmap in the background before setting the view on the main thread.
 * Static helpers cover photo paths, folder size and clearing, size formatting, sampled decoding
 * and Base64 encoding. An upload task forwards PictureService's result to a Handler.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.taldero.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCache {
    /**
     * Keyed by image URL; sizeOf counts bytes, matching the byte budget set in initCaches.
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Stays null if DiskLruCache.open throws; closeDiskCache checks for that.
     */
    private DiskLruCache diskCache;
    /**
     * With valueCount 1 each disk entry holds one stream, so index 0 is the only valid slot for
     * reads and writes.
     */
    private int dataIndex = 0;
    private int valueCount = 1;

    /**
     * Built eagerly when the class loads, so both caches open before the first getInstance returns
     * and are shared by every caller.
     */
    private static final ImageCache INSTANCE;
    static {
        INSTANCE = new ImageCache();
    }

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    private ImageCache() {
        initCaches();
    }

    private void initCaches() {
        // One eighth of the maximum heap in bytes; a 256 MB heap gives a 32 MB memory cache.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        DensityUtil densityUtil = new DensityUtil();
        File thumbnailDir = densityUtil.getCacheDirectory("thumb");

        try {
            // The folder must exist before DiskLruCache.open writes its journal into it.
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
            }
            // 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk limit. A different app version here
            // makes DiskLruCache drop its existing entries.
            diskCache = DiskLruCache.open(thumbnailDir, densityUtil.getAppVersion(), valueCount, 52428800L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        // Adds only when the key is absent, so an existing memory entry is never replaced.
        if (getCachedBitmap(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public void closeDiskCache() {
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getCachedBitmap(String key) {
        return memoryCache.get(key);
    }

    /**
     * Builds a .jpg name from the current time, down to milliseconds, inside the "photo" directory
     * and creates that directory if needed. The file itself is not created.
     */
    public static String newPhotoPath() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String date = sdf.format(new Date());

        DensityUtil densityUtil = new DensityUtil();
        String storePath = densityUtil.getDirectory("photo");

        File appDir= new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return storePath + File.separator + date + ".jpg";
    }

    /**
     * A missing folder is created and so reports 0. Only the direct entries' lengths are summed,
     * with no descent into subfolders.
     */
    public static long folderSize(String filePath){
        long size = 0;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] fileList = file.listFiles();
        for (File aFileList : fileList) {
            size = size + aFileList.length();
        }
        return size;
    }

    /**
     * Deletes direct entries only. Delete results are ignored, so true means no exception was
     * thrown, not that every entry was removed.
     */
    public static boolean clearFolder(String filePath) {
        boolean isDeleted = false;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] fileList = file.listFiles();
            for (File aFileList : fileList) {
                aFileList.delete();
            }
            isDeleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Uses 1024-based thresholds and two decimals: 0 gives "0", 512 gives "512.00B", and 1536 /
     * 1024 = 1.5 gives "1.50KB".
     */
    public static String formatFileSize(long size){
        String unit = null;
        if (size == 0) {
            unit = "0";
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            if (size < 1024) {
                unit = df.format((double) size) + "B";
            } else if (size < 1048576) {
                unit = df.format((double) size / 1024) + "KB";
            } else if (size < 1073741824) {
                unit = df.format((double) size / 1048576) + "MB";
            } else {
                unit = df.format((double) size / 1073741824) + "GB";
            }
        }
        return unit;
    }

    /**
     * Reads the MediaStore DATA column of the first row. An empty result, a null cursor or any
     * exception leaves the empty string.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String path="";
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 60;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        return image;
    }

    /**
     * Limits the image to about 900 wide by 1500 tall. A 3000 × 4000 photo gives widthRatio
     * round(3.33) = 3 and heightRatio round(2.67) = 3, so inSampleSize is 3, which the decoder
     * rounds down to the power of two 2.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > 1500 || width > 900) {
            final int heightRatio = Math.round((float) height / 1500);
            final int widthRatio = Math.round((float) width / 900);
            // The smaller ratio wins. A 1000 × 200 image gives round(1.11) = 1 and round(0.13) =
            // 0, and the decoder treats 0 as 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathName, options);
        return compressBitmap(bitmap);
    }

    /**
     * Re-encodes the sampled bitmap as JPEG at quality 40, then as Base64 without line breaks. Any
     * failure, including a file that cannot be decoded, returns null.
     */
    public static String fileToBase64(String path) {
        String imageString = null;
        byte[] imageByte = null;
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            imageByte = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageByte != null) {
            imageString = Base64.encodeToString(imageByte, Base64.NO_WRAP);
        }
        return imageString;
    }

    /**
     * Encodes at full JPEG quality without downscaling; a null bitmap throws inside the try and
     * yields null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String imageString = null;
        byte[] imageByte = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imageByte = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(imageByte != null){
            imageString = Base64.encodeToString(imageByte, Base64.NO_WRAP);
        }
        return imageString;
    }

    /**
     * Same rule as decodeSampledBitmap, with the caller's bounds: 800 × 600 into 400 × 300 gives
     * round(2) = 2 for both sides, so 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Runs a bounds pass, then the real decode with the computed sample size; both read the same
     * descriptor.
     */
    public static Bitmap decodeSampledDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * A null imageView is ignored; on a miss the task later sets the bitmap on a given view, and a
     * null view's load only fills the caches.
     */
    public void displayImage(String url, ImageView imageView, int width, int height) {
        // Only a miss in memory goes to the background.
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap == null) {
            // Each miss starts its own task, so repeated requests for an uncached URL each start a
            // separate load.
            new ImageLoadTask(imageView, width, height).execute(url);
        } else {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Uploads the photo at the path through PictureService.uploadPicture; the handler receives
     * the returned string.
     */
    public void uploadPicture(String photoPath, Handler handler) {
        new UploadPictureTask(handler).execute(photoPath);
    }

    /**
     * Copies the response body byte by byte through 8 KB buffers and returns true only if the copy
     * ends without an IOException. An HTTP error response makes getInputStream throw, which gives
     * false. Closing out in finally also closes the caller's stream before loadBitmap commits the
     * editor.
     */
    private boolean downloadToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            out = new BufferedOutputStream(outputStream, 8192);

            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs on the task's background thread. Disk entries are keyed by DigestHelper.hashToHex of
     * the URL, because DiskLruCache accepts only a small set of key characters. The memory cache
     * uses the raw URL.
     */
    private Bitmap loadBitmap(String photoUrl, int width, int height) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        FileDescriptor fileDescriptor = null;

        try {
            final String key = DigestHelper.hashToHex(photoUrl);
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot == null) {
                // edit returns null while another edit of the same key is open. The download is
                // then skipped, and the second get may still find nothing.
                DiskLruCache.Editor editor = diskCache.edit(key);
                if (editor != null) {
                    final OutputStream outputStream = editor.newOutputStream(dataIndex);
                    if (downloadToStream(photoUrl, outputStream)) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
                // Flushing writes the journal before the re-read, so a committed download is
                // served through a fresh snapshot.
                diskCache.flush();
                snapshot = diskCache.get(key);
            }

            if (snapshot != null) {
                inputStream = snapshot.getInputStream(dataIndex);
                // Decoding goes through the file descriptor, which depends on snapshot streams
                // being FileInputStreams.
                fileDescriptor = ((FileInputStream) inputStream).getFD();
            }

            if (fileDescriptor != null) {
                bitmap = decodeSampledDescriptor(fileDescriptor, width, height);
            }

            if (bitmap != null) {
                cacheBitmap(photoUrl, bitmap);
            }
        } catch (final OutOfMemoryError e) {
            // On a failed allocation the bitmap is recycled and null is returned, so the view
            // shows the fallback image.
            e.printStackTrace();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // The snapshot stream is closed here once decoding is done.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Writes a downscaled copy to a new timestamped path at JPEG quality 100 and returns that
     * path, or null if decoding or writing throws.
     */
    public String saveCompressedCopy(String photoPath) {
        String thumbPath = null;
        try {
            Bitmap bitmap = decodeSampledBitmap(photoPath);
            thumbPath = newPhotoPath();
            File file = new File(thumbPath);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            thumbPath = null;
        }
        return thumbPath;
    }

    //inner classes for asyncTask
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private String cacheKey;
        private ImageView imageView;
        private int width;
        private int height;

        public ImageLoadTask(ImageView imageView, int width, int height) {
            this.imageView = imageView;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmapInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected Bitmap loadBitmapInBackground(String... params) {
            // params[0] is the URL that displayImage passes to execute.
            cacheKey = params[0];
            return loadBitmap(cacheKey, width, height);
        }

        protected void showBitmap(Bitmap result) {
            if (imageView == null) {
                return;
            }
            if (result != null) {
                imageView.setImageBitmap(result);
            } else {
                // A null result shows the ic_logo drawable.
                imageView.setImageBitmap(DensityUtil.loadResourceBitmap(R.drawable.ic_logo));
            }
        }
    }

    class UploadPictureTask extends AsyncTask<String, Void, String> {
        private Handler handler;

        public UploadPictureTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            // Resolves to the task's own uploadPicture(String...), not the outer ImageCache
            // method, and runs off the main thread.
            return uploadPicture(params);
        }

        @Override
        protected void onPostExecute(String result) {
            sendResult(result);
        }

        protected String uploadPicture(String... params) {
            String photoPath = params[0];
            PictureService pictureService = new PictureService();
            return pictureService.uploadPicture(photoPath);
        }

        /**
         * Unlike the existence check, any non-null string, including "", counts as success with
         * code 1; null gives 0.
         */
        protected void sendResult(String result) {
            Message msg = handler.obtainMessage();
            if (result != null) {
                msg.what = 1;
                msg.obj = result;
            } else {
                msg.what = 0;
            }
            handler.sendMessage(msg);
        }
    }

}
