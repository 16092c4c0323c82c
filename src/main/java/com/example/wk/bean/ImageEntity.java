/*
 * Describes one image, built from a url string and optional id or from a Bitmap with a sort
 * position. It also carries text, size, like count and flag, message count, and choose and edit
 * flags. sortImageEntity orders such entries by position.
 */
package com.example.wk.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import android.graphics.Bitmap;

/**
 * 一张图片: its url (img; getImgs reads the same url), or a bitmap not yet uploaded.
 */
public class ImageEntity {
	private String id;
	private String img;
	private String text;
	private int position;
	/**
	 * Set only by the two Bitmap constructors and with no setter, so it stays null for entries
	 * built from a url.
	 */
	private Bitmap bitmap;
	/**
	 * width, height and mesCount have getters, but no setter or constructor assigns them, so they
	 * always read 0.
	 */
	private int width;
	private int height;
	private boolean zan;
	private int zanCount;
	private int mesCount;
	private boolean isChoose;
	private boolean edit;

	public ImageEntity() {
	}

	public ImageEntity(String img) {
		this.img = img;
	}

	public ImageEntity(String img, String id) {
		this.img = img;
		this.id = id;
	}

	public ImageEntity(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public ImageEntity(Bitmap bitmap, int position) {
		this.bitmap = bitmap;
		this.position = position;
	}

	/** Sorts the list by position, in place, and returns it. */
	public static ArrayList<ImageEntity> sortImageEntity(ArrayList<ImageEntity> list) {
		// Sorts ascending by position, e.g. positions 3, 1, 2 come out 1, 2, 3. Equal positions
		// keep their relative order because Collections.sort is stable.
		Collections.sort(list, new Comparator<ImageEntity>() {
			@Override
			public int compare(ImageEntity a, ImageEntity b) {
				return a.position - b.position;
			}
		});
		return list;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	/**
	 * Returns the same field as getImg.
	 */
	public String getImgs() { return img; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public int getPosition() { return position; }
	public void setPosition(int position) { this.position = position; }
	public Bitmap getBitmap() { return bitmap; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public boolean isZan() { return zan; }
	public void setZan(boolean zan) { this.zan = zan; }
	public int getZanCount() { return zanCount; }
	public void setZanCount(int zanCount) { this.zanCount = zanCount; }
	public int getMesCount() { return mesCount; }
	/**
	 * Named getIsChoose rather than isChoose, matching setIsChoose.
	 */
	public boolean getIsChoose() { return isChoose; }
	public void setIsChoose(boolean isChoose) { this.isChoose = isChoose; }
	public boolean isEdit() { return edit; }
	public void setEdit(boolean edit) { this.edit = edit; }
}
