/*
 * Serializable record of one image: id, two paths, selection flag.
 */
package com.example.wk.imgpicker;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
