/*
 * Menu grid item carrying a name, content text, an image resource int and a click listener. The
 * full constructor assigns the inherited name, content and res fields directly.
 */
package com.example.wk.bean.menubean;

import android.view.View;

public class F1sGridMenuBean extends BaseMenuBean{
    private View.OnClickListener litener;

    public F1sGridMenuBean() {
        super();
    }

    public F1sGridMenuBean(String name, String content, int res,View.OnClickListener onClickListener) {
        this.name=name;
        this.content=content;
        this.res=res;
        this.litener=onClickListener;
    }

    public View.OnClickListener getLitener() {
        return litener;
    }

    public void setLitener(View.OnClickListener litener) {
        this.litener = litener;
    }
}
