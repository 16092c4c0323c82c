/*
 * Shows all device images in a four-column grid for choosing up to Bimp.MAX photos. Images come
 * from AlbumHelper, flattened folder by folder, and selections are made on a private copy of
 * Bimp.drr. Only the finish button writes that copy back to Bimp.drr and sets a success result, so
 * leaving any other way keeps the earlier selection. Each tap toggles a path and redraws the grid
 * so highlights follow the chosen list.
 */
package com.example.wk.imgpicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.application.AppApplication;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery picker: the device's photos in a grid; up to Bimp.MAX chosen ones replace
 * Bimp.drr and the screen answers with result 3.
 */
public class ImageGridActivity extends Activity {
	/**
	 * Flat list of every image in folder order; grid positions index into it.
	 */
	private List<ImageItem> items = new ArrayList<ImageItem>();
	/**
	 * Working copy of the chosen paths, kept apart from Bimp.drr until finish.
	 */
	private List<String> chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgpicker_grid);
		AlbumHelper helper = AlbumHelper.getHelper();
		// Must precede getImagesBucketList, which queries through the context set here.
		helper.init(this);
		// false reuses AlbumHelper's cached folders when they were built before.
		for (ImageBucket bucket : helper.getImagesBucketList(false)) {
			items.addAll(bucket.imageList);
		}
		// Copying lets the user start from the current selection and still discard changes.
		chosen = new ArrayList<String>(Bimp.drr);
		TextView finish = (TextView) findViewById(R.id.finish);
		finish.setText("完成");
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear then addAll replaces the shared list's contents in place, so holders of
				// Bimp.drr see the new selection.
				Bimp.drr.clear();
				Bimp.drr.addAll(chosen);
				setResult(AppApplication.RESULT_CODE.SUCCESS);
				finish();
			}
		});
		// One quarter of the screen width per cell to fill four columns; on a 1080-pixel screen
		// each cell is 270 pixels square.
		final int size = getResources().getDisplayMetrics().widthPixels / 4;
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setNumColumns(4);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled cell when there is one; only new cells get size and padding.
				ImageView img = (ImageView) convertView;
				if (img == null) {
					img = new ImageView(ImageGridActivity.this);
					img.setLayoutParams(new AbsListView.LayoutParams(size, size));
					// The padding lets the background show as a frame around a chosen image.
					img.setPadding(6, 6, 6, 6);
				}
				// Chosen images get the highlight colour, others 0, which is transparent; this
				// must be set on every call, as a recycled cell may carry an old highlight.
				img.setBackgroundColor(chosen.contains(items.get(position).imagePath) ? 0xff33b5e5 : 0);
				// Resizing and centre-cropping to the cell size keeps large photos from being
				// loaded at full size.
				Picasso.with(ImageGridActivity.this).load(new File(items.get(position).imagePath)).resize(size, size).centerCrop().into(img);
				return img;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = items.get(position).imagePath;
				// Tapping a chosen image unchooses it even when the limit is reached; new picks
				// are refused once Bimp.MAX paths are chosen, with a toast.
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (chosen.size() < Bimp.MAX) {
					chosen.add(path);
				} else {
					Toast.makeText(ImageGridActivity.this, "最多选择" + Bimp.MAX + "张图片", Toast.LENGTH_SHORT).show();
				}
				// Redraws every cell so the background colours match the chosen list.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
