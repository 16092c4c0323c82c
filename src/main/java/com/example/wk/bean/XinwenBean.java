/*
 * A type code and an image list that starts empty rather than null, so callers can iterate it at
 * once.
 */
package com.example.wk.bean;

import java.util.ArrayList;
import java.util.List;

public class XinwenBean {
	private int type;
	private List<ImageEntity> imgList = new ArrayList<ImageEntity>();

	public int getType() { return type; }
	public List<ImageEntity> getImgList() { return imgList; }
}
