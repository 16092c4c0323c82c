/*
 * Sorts menu entries by ascending position with a bubble sort on a copied array. It returns a new
 * resizable list and leaves the order of the input list unchanged. An empty input returns an empty
 * list.
 */
package com.example.wk.util;

import com.example.wk.bean.MenuBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：按position对菜单进行升序排列
 */
public class MenuFactory {

	public MenuFactory() {
	}

	public static List<MenuBean> orderMenu(List<MenuBean> mblist) {
		int i, j;
		int length = mblist.size();
		MenuBean[] mbs = new MenuBean[length];
		mblist.toArray(mbs);
		MenuBean temp;
		for (i = length - 1; i > 0; i--)
			for (j = 0; j < i; j++) // 依次比较交换两数的大小
				if (mbs[j].position > mbs[j + 1].position) {
					temp = mbs[j];
					mbs[j] = mbs[j + 1];
					mbs[j + 1] = temp;
				}
		List<MenuBean> tempMenu = Arrays.asList(mbs);
		List<MenuBean> resultmenu = new ArrayList<>(tempMenu);
		return resultmenu;

	}
}
