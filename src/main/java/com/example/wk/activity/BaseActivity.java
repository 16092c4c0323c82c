/*
 * Gives every screen a shared photo chooser. choose shows two or three options. Each branch either
 * answers the callback directly or starts the camera, the gallery or the class album and answers
 * later from onActivityResult. The callBack and photoUri fields carry the pending request across
 * that round trip, so only the latest request is answered.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.wk.application.AppApplication;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.imgpicker.ImageGridActivity;
import com.example.wk.util.GetBitmapCallBack;

/**
 * Base of the screens: choosing a photo (camera, gallery, delete, big image, class album)
 * answered through GetBitmapCallBack, hiding the keyboard and the network type.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Request codes answered in onActivityResult; the multi-image picker uses AppApplication's
	 * CHOOSE_IMG, which has no branch here.
	 */
	private static final int CAMERA = 20001, GALLERY = 20002, CLASS_ALBUM = 20003;
	/**
	 * Selects the third menu item: none, delete, big image or class album.
	 */
	private static final int NONE = 0, DELETE = 1, BIG_IMAGE = 2, ALBUM = 3;
	private GetBitmapCallBack callBack;
	private Uri photoUri;

	public void selectPhoto(GetBitmapCallBack cb) {
		choose(cb, false, NONE, -1);
	}

	public void selectPhotoDelete(GetBitmapCallBack cb, int position) {
		choose(cb, false, DELETE, position);
	}

	public void selectPhotoWithBigImage(GetBitmapCallBack cb) {
		choose(cb, false, BIG_IMAGE, -1);
	}

	public void selectPhotoWithClassAlbum(GetBitmapCallBack cb) {
		choose(cb, false, ALBUM, -1);
	}

	/** Camera, or several photos from the picker (answered as request 10002, result 3, in Bimp.drr). */
	public void selectPhotoNew(GetBitmapCallBack cb) {
		choose(cb, true, NONE, -1);
	}

	public void selectPhotoWithDeleteNew(GetBitmapCallBack cb, int position) {
		choose(cb, true, DELETE, position);
	}

	private void choose(final GetBitmapCallBack cb, final boolean many, final int extra, final int position) {
		String third = extra == DELETE ? "删除" : extra == BIG_IMAGE ? "查看大图" : "从班级相册选择";
		// With NONE only 拍照 and 从相册选择 are offered, so which is 0 or 1 and the later branches never
		// run.
		String[] items = extra == NONE ? new String[]{"拍照", "从相册选择"} : new String[]{"拍照", "从相册选择", third};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					doTakePhoto2(cb);
				} else if (which == 1 && many) {
					doSelectImages(cb);
				} else if (which == 1) {
					callBack = cb;
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
				} else if (extra == DELETE) {
					cb.onDeleteBitmap(position);
				} else if (extra == BIG_IMAGE) {
					cb.onBigImage();
				} else {
					callBack = cb;
					startActivityForResult(new Intent(BaseActivity.this, GrowthClassPhotoActivity.class), CLASS_ALBUM);
				}
			}
		}).show();
	}

	/** Takes a photo into the media store; answered by cb.onGetBitmap(bitmap, path). */
	public void doTakePhoto2(GetBitmapCallBack cb) {
		callBack = cb;
		// An empty media-store row gives the camera a Uri to write into; the row is deleted again
		// if the capture does not return RESULT_OK.
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri), CAMERA);
	}

	/** Opens the picker, which fills Bimp.drr and answers request 10002 with result 3. */
	public void doSelectImages(GetBitmapCallBack cb) {
		callBack = cb;
		startActivityForResult(new Intent(this, ImageGridActivity.class), AppApplication.REQUEST_CODE.CHOOSE_IMG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CLASS_ALBUM && resultCode == AppApplication.RESULT_CODE.SUCCESS) {
			callBack.onGetBitmap(null, data.getStringExtra("path"));
		} else if ((requestCode == CAMERA || requestCode == GALLERY) && resultCode == RESULT_OK) {
			// A camera photo is read back from the Uri made in doTakePhoto2, a gallery pick from
			// the returned Intent's data.
			String path = pathOf(requestCode == CAMERA ? photoUri : data.getData());
			Bitmap bitmap = Bimp.revitionImageSize(path);
			if (AppApplication.getIns().isHead()) {
				// The head crop keeps the centred square: for 800×600, side is 600 and the crop
				// starts at x 100, y 0.
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
			}
			callBack.onGetBitmap(bitmap, path);
		} else if (requestCode == CAMERA) {
			getContentResolver().delete(photoUri, null, null);
		}
	}

	private String pathOf(Uri uri) {
		// Reads the DATA column, the file path, from the first row.
		Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		String path = c.getString(0);
		c.close();
		return path;
	}

	public void hideKeyboard(View view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 0 no network, 1 Wi-Fi, 2 2G, 3 other mobile. */
	public int getNetState() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Any non-Wi-Fi connection reaches this switch: GPRS, EDGE and CDMA count as 2, and every
		// other subtype, LTE for example, as 3.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * For a screen's onDestroy: drops what its own handler still has queued and returns what the screen's static
	 * handler field should hold: null while that field still holds the own handler, else the newer screen's.
	 */
	public static Handler releaseHandler(Handler shared, Handler own) {
		// Example: screen A set the static field to its handler a, then a newer screen B set it to
		// b. Destroying A clears a's queue and returns b, so B keeps receiving messages.
		if (own != null) {
			own.removeCallbacksAndMessages(null);
		}
		return shared == own ? null : shared;
	}
}
