/*
 * Groups the device's images by folder, newest first, and caches the result in one shared
 * instance. init must run before the first getImagesBucketList call, since the query uses the
 * stored context. Later calls return the cached list unless refresh is true or
 * hasBuildImagesBucketList has been set back to false.
 */
package com.example.wk.imgpicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's images by folder, read from the media store once until hasBuildImagesBucketList is reset.
 */
public class AlbumHelper {
	/**
	 * Created lazily by getHelper and never replaced, so init and the cache are shared by every
	 * caller.
	 */
	private static AlbumHelper instance;
	public boolean hasBuildImagesBucketList = false;
	private List<ImageBucket> bucketList = new ArrayList<ImageBucket>();
	private Context context;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Keeps the application context, not the caller's activity, so the shared instance does not
	 * hold an activity after it is gone.
	 */
	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			// LinkedHashMap keeps folders in order of first appearance; with the newest-first
			// query, the folder holding the newest image comes first. For images A (camera,
			// newest), B (downloads), C (camera), the result is camera [A, C] with count 2, then
			// downloads [B] with count 1.
			Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
			// Column indexes 0, 1 and 2 below follow this projection order: id, file path, folder
			// name.
			Cursor cur = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
					new String[]{Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME}, null, null, Media.DATE_ADDED + " DESC");
			while (cur.moveToNext()) {
				ImageBucket bucket = buckets.get(cur.getString(2));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucket.bucketName, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.imagePath = cur.getString(1);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cur.close();
			// A new list each rebuild, so lists handed out earlier keep their old contents.
			bucketList = new ArrayList<ImageBucket>(buckets.values());
			hasBuildImagesBucketList = true;
		}
		return bucketList;
	}
}
