/*
 * Menu grid item carrying a name, an image resource int and a click listener. Its full constructor
 * assigns the inherited name and res fields but never content.
 */
package com.example.wk.bean.menubean;

import android.view.View;

public class F3tGridMenuBean extends BaseMenuBean{
    private View.OnClickListener litener;

    public F3tGridMenuBean() {
        super();
    }

    public F3tGridMenuBean(String name, int res,View.OnClickListener onClickListener) {
        this.name=name;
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
