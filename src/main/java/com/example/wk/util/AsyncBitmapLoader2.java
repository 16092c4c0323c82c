/*
 * Loads bitmaps for image views off the UI thread, using a shared in-memory soft-reference cache
 * and a fixed pool of three worker threads, and can copy a cached download into the device photo
 * gallery. loadBitmap either returns a cached bitmap at once or returns null and later passes the
 * result to an ImageCallBack on the thread that built the loader. The download set, the memory
 * cache, the pool and impl are all static, so every instance shares them, and each new instance
 * replaces impl. The static save and checkImageCache rely on a constructor having run first.
 */
package com.example.wk.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.wk.application.AppApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncBitmapLoader2 {
    /** 记录所有正在下载或等待下载的任务。 */
    private static HashSet<String> sDownloadingSet;
    /** 图片缓存的核心对象。 */
    private static Map<String, SoftReference<Bitmap>> sImageCache;
    /** 缓存图片的文件夹 */
    private static File cacheDir;
    /** 下载图片用的线程池 */
    private static ExecutorService sExecutorService;
    /**
     * Replaced by every constructor call; the static save reads its cachedDir, so save follows the
     * most recently built loader.
     */
    private static LoaderImpl impl;
    /**
     * Bound to the looper of the thread that runs the constructor; loadBitmap callbacks run there,
     * so build the loader on the UI thread.
     */
    private Handler handler;

    /**
     * 图片下载回调接口
     */
    public interface ImageCallBack {
        public void imageLoad(ImageView imageView, Bitmap bitmap);
    }

    public AsyncBitmapLoader2() {
        // The shared set and cache are created only once, so later instances see URLs already
        // cached or in flight.
        if (sDownloadingSet == null) {
            sDownloadingSet = new HashSet<String>();
        }
        if (sImageCache == null) {
            sImageCache = new HashMap<String, SoftReference<Bitmap>>();
        }
        impl = new LoaderImpl(sImageCache);
        // This is the directory that clearCache empties.
        cacheDir = AppApplication.getIns().getCacheDir().getAbsoluteFile();
        // Writing downloads to files is on by default; save expects the downloaded file to exist
        // under impl.cachedDir.
        setCache2File(true);
        handler = new Handler();
        // Recreates the pool if an earlier one was shut down.
        startThreadPoolIfNecessary();
    }

    public void setCache2File(boolean flag) {
        impl.setCache2File(flag);
    }

    public void setCachedDir(String dir) {
        impl.setCachedDir(dir);
    }

    public static void startThreadPoolIfNecessary() {
        if (sExecutorService == null || sExecutorService.isShutdown() || sExecutorService.isTerminated()) {
            // 创建一个大小为3的线程池
            sExecutorService = Executors.newFixedThreadPool(3);
        }
    }

    /**
     * Only drops the static cacheDir reference and removes no files; checkImageCache needs a later
     * constructor call to set it again.
     */
    public void clear() {
        cacheDir = null;
    }

    /**
     * Returns null both when the URL is already queued and when a new download starts; only a
     * memory hit returns a bitmap directly. A repeat request while a download is in flight gets no
     * callback of its own.
     */
    public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
            final ImageCallBack imageCallBack) {
        // 检查该图片是否正在下载
        if (sDownloadingSet.contains(imageURL)) {
            LogUtil.i("AsyncImageLoader", "###该图片正在下载，不能重复下载！");
            return null;
        }

        // 在内存中查找是否有该图片的缓存
        Bitmap bitmap = impl.getBitmapFromMemory(imageURL);
        if (bitmap != null) {
            return bitmap;
        }

        // 新建子线程下载该图片 // 异步线程返回成功下载的bitmap对象
        sDownloadingSet.add(imageURL);

        // The URL stays in sDownloadingSet until the posted runnable has run on the handler
        // thread, so loadBitmap refuses the URL until its callback has fired.
        sExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = impl.getBitmapFromUrl(imageURL);
                // 通过handler的post方法使其在UI主线程中执行:
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The callback gets whatever getBitmapFromUrl returned, with no null
                        // check.
                        if (imageCallBack != null) {
                            imageCallBack.imageLoad(imageView, bitmap);

                        }

                        sDownloadingSet.remove(imageURL);

                    }

                });
            }
        });// submit
        return null;
    }

    /**
     * 清除硬盘缓存目录中的图片文件
     */
    public static void checkImageCache() {
        clearCache();
    }

    /**
     * 保存单张图片到本地相册
     *
     * @param url 图片地址
     */
    public static boolean save(String url) {

        // The file name is the hex MD5 of the URL, and backupPath is built from it under
        // impl.cachedDir; the copy with a .jpg suffix is the file that gets decoded and inserted.
        String Md5name = getMD5Str(url);

        /* 先将原来的图片文件拷为一个 文件夹下面新文件为命名路径 */
        String backupPath = impl.cachedDir + "/" + Md5name;
        String finishPath = impl.cachedDir + "/" + Md5name + ".jpg";
        FileUtil.copyFile(backupPath, finishPath);

        // A null decode is treated as an unfinished download: the toast is posted to the main
        // looper because save may run off the UI thread, and false is returned.
        Bitmap bitmap = BitmapFactory.decodeFile(finishPath);
        if (bitmap != null) {
            ContentResolver cr = AppApplication.getIns().getApplicationContext()
                    .getContentResolver();
            MediaStore.Images.Media.insertImage(cr, bitmap, Md5name + ".jpg", "");

            // Asks the media scanner to index the .jpg copy as image/jpeg; the listener only logs
            // the result.
            MediaScannerConnection.scanFile(AppApplication.getIns().getApplicationContext(),
                    new String[] {
                        finishPath
                    }, new String[] {
                        "image/jpeg"
                    }, new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {
                            LogUtil.i("ExternalStorage", "Scanned " + path + ":");
                            LogUtil.i("ExternalStorage", "-> uri=" + uri);

                        }
                    });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppApplication.getIns().getApplicationContext(), "图片还未下载完成！",
                            Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }

        return true;
    }

    /**
     * Each digest byte is masked with 0xFF and printed as two hex digits, with a leading zero when
     * toHexString gives one digit (byte 0x0A gives "0a", byte -1 gives "ff"), so 16 bytes give 32
     * characters. Returns null if MD5 or UTF-8 is unavailable.
     */
    private static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    /**
     * 删除缓存目录中的所有文件
     */
    private static void clearCache() {
        // listFiles returns null when the directory is missing or can't be read. Only top-level
        // entries are deleted, and delete results are ignored.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {

            f.delete();

        }
    }

}
