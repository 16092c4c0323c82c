package com.example.wk.activity;

/**
 * 成长档案的大图: the growth pages' photos (with their remarks), as PictureShowActivity shows them.
 */
public class PictureShowActivity2 extends PictureShowActivity {
}
