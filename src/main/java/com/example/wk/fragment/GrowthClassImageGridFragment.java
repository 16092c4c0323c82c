/*
 * Shows the photos of one class album in a GridView and lets the user select at most one of them.
 * Photo pages come from a Volley POST whose JSON parameters travel in the URL query. Page 1
 * replaces the shared image list held by MainLogic, and later pages, fetched when the grid is
 * scrolled to its end, are appended to it. The adapter, the item-click handler and the selected
 * position all read that shared list, which onDestroy clears. onCreate must run initData before
 * onCreateView and the lifecycle hooks use the fetcher and adapter, and the first page is fetched
 * only when refresh is called.
 */
package com.example.wk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.example.wk.activity.GrowthClassPhotoAlbumActivity;
import com.example.wk.adapter.ShiShangImageAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DensityUtil;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.ImageCache;
import com.example.wk.util.ImageFetcher;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.UploadImgManager;
import com.example.wk.util.WindowUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class GrowthClassImageGridFragment extends Fragment implements
        View.OnClickListener {

    // Subdirectory names handed to ImageCacheParams for the thumbnail caches.
    private static final String IMAGE_CACHE_DIR = "photo";
    private static final String IMAGE_ITEM_CACHE_DIR = "item";
    public static ArrayList<ImageEntity> arrayList = new ArrayList<ImageEntity>();
    /**
     * 网络异步请求队列
     */
    private RequestQueue mrq;
    // Keeps at most one scroll-triggered page request in flight; set in onScroll and cleared by
    // both the success and the error listener.
    boolean isRun = false;
    ArrayList<String> ids = new ArrayList<String>();
    /**
     * 显示照片的gridview
     */
    GridView gridView_showPicture;
    int pageIndext = 1;
    boolean islastpage = false;
    // 1-based page number sent with the next request; it is advanced before a scroll fetch and
    // stepped back if that fetch fails.
    private int page = 1;
    // Page size sent as "limit"; with page and total it decides whether more pages remain.
    private int limit = 10;
    // Read only from the page-1 response, so it stays 0 until refresh has succeeded, and until
    // then no scroll fetch can start.
    private int total;// 数据总数量
    private LinearLayout pro;// 进度条
    private RelativeLayout top;
    private TextView wk;
    // Gap between thumbnails in dp, and the column count used when sizing them in initData.
    private int space = 20;
    int cuPage = 1;
    private int cloumt = 2;
    private TextView rightBtn;
    private CallBack back;
    private ImageButton leftBtn;
    ShiShangImageAdapter mAdapter;
    // Index into MainLogic's image list of the chosen photo, or -1 when none is chosen.
    private int selectposition = -1;
    private ImageFetcher mImageFetcher;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    public ProgressBar pb;
    private Context context;
    private Intent intent;
    public int id;
    /**
     * 相册id
     */
    private String albumId;
    /**
     * 相册名称
     */
    private String albumName;
    private TextView albumNameTv;

    // Leaves mrq, albumId, context and back null, but requestForPhotos and onClick dereference
    // them.
    public GrowthClassImageGridFragment() {
    }

    // Supplies the request queue, album id, toast context, title and the callback used by the back
    // button.
    public GrowthClassImageGridFragment(RequestQueue rq, String id, Context context,String albumName, CallBack back) {
        this.context = context;
        this.mrq = rq;
        this.albumId = id;
        this.back = back;
        this.albumName=albumName;
    }


    // Undoes the early-exit flag set in onPause and redraws the grid, since the shared list may
    // have changed while paused.
    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    // Clearing MainLogic's list keeps a later album screen from showing these photos; nulling
    // mAdapter is why the response listener checks it before notifying.
    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
        MainLogic.getIns().clearImageList();
        mAdapter = null;
        System.gc();
    }

    // Thumbnail size is (window width - spacing × (columns - 1)) / columns. For example, if the
    // spacing converts to 60 px on a 1080 px wide window, the size is (1080 - 60) / 2 = 510 px.
    private void initData() {
        mImageThumbSpacing = DensityUtil.dip2px(getActivity(), space);
        mImageThumbSize = (WindowUtil.getWindowWidth(getActivity())
                - mImageThumbSpacing * (cloumt - 1)) / cloumt;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                getActivity(), IMAGE_CACHE_DIR);
        // 设置内存缓存大小为app内存的25%
        cacheParams.setMemCacheSizePercent(.25f);
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.icon_loading);
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
        mAdapter = new ShiShangImageAdapter(getActivity(), mImageFetcher);
        int height = AppApplication.getIns().getWindowHeight();
        int width = AppApplication.getIns().getWindowWidth();
        if (height <= width) {
            height = width;
        }
        int item_height = height / 2;
        ImageCache.ImageCacheParams cacheParams1 = new ImageCache.ImageCacheParams(
                getActivity(), IMAGE_ITEM_CACHE_DIR);
        // 设置内存缓存大小为app内存的25%
        cacheParams.setMemCacheSizePercent(.25f);

    }

    public ArrayList<String> getidsarr(ArrayList<ImageEntity> images) {
        ArrayList<String> ids = new ArrayList<String>();
        for (ImageEntity item : images) {
        }
        return ids;

    }

    // Prepends each id followed by a comma, so the output is reversed and ends with a comma:
    // ["a","b"] becomes "b,a,", and an empty list gives "".
    public String getIds(ArrayList<String> images) {
        String ids = "";
        int count = 0;
        for (String id : images) {
            ids = id + "," + ids;
            count++;

        }
        return ids;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before onCreateView hands mAdapter to the grid.
        initData();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cz_class_picture_show_layout,
                container, false);
        leftBtn = (ImageButton) v.findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        albumNameTv = (TextView) v.findViewById(R.id.albumName);
        albumNameTv.setText(albumName);
        pb = (ProgressBar) v.findViewById(R.id.pb);
        // Shows the upload spinner when the upload manager holds a class-photo tag and this album
        // id. The two containsValue checks are independent, so they may match different entries.
        if (UploadImgManager.getIns().taglist.containsValue(UploadImgManager.getIns().TAG_CLASS_PHOTO) && UploadImgManager.getIns().albumIdList.containsValue(albumId)) {
            showPb();
        }

        gridView_showPicture = (GridView) v
                .findViewById(R.id.PullToRefreshGridView_showPicture);

        gridView_showPicture.setAdapter(mAdapter);
        gridView_showPicture.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches the next page only at the bottom of a non-empty grid while limit × page
                // < total. With limit 10 and total 25, page 2 gives 20 < 25 and page 3 is
                // requested; at page 3, 30 is not below 25 and scrolling stops fetching.
                if (!isRun && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && (limit * page) < total) {
                    isRun = true;
                    pro.setVisibility(View.VISIBLE);
                    page += 1;
                    requestForPhotos();
                }
            }
        });
        pro = (LinearLayout) v.findViewById(R.id.pro);
        top = (RelativeLayout) v.findViewById(R.id.top);
        wk = (TextView) v.findViewById(R.id.wk);
        wk.setText("班级相册");

        rightBtn = (TextView) v.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);
        // The "root" config value 0, 1 or 2 picks the header and button theme and hides the footer
        // loader. Any other value leaves the inflated defaults.
        int color = ConfigApp.getConfig().getInt("root", 0);
        switch (color) {
            case 0:
                pro.setVisibility(View.GONE);
                top.setBackgroundResource(R.drawable.ld_topbg);
                leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
                rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
                break;
            case 1:
                top.setBackgroundResource(R.drawable.a2_bg1);
                leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
                rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
                pro.setVisibility(View.GONE);
                break;
            case 2:
                top.setBackgroundResource(R.drawable.bg_top);
                leftBtn.setBackgroundResource(R.drawable.topbtn_red);
                rightBtn.setBackgroundResource(R.drawable.topbtn_red);
                pro.setVisibility(View.GONE);
                break;
        }
        // Runs on every layout pass. Before the grid has a width, numColumns is 0 and the item
        // height is left unchanged.
        gridView_showPicture.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int numColumns = (int) Math.floor(gridView_showPicture
                                .getWidth()
                                / (mImageThumbSize + mImageThumbSpacing));
                        if (numColumns > 0) {
                            final int columnWidth = (gridView_showPicture
                                    .getWidth() - mImageThumbSpacing
                                    * (cloumt - 1) / numColumns)
                                    - mImageThumbSpacing;
                            mAdapter.setItemHeight(columnWidth);
                        }
                    }
                });
        // The click position is used directly as an index into MainLogic's list, so that list must
        // be in the order the adapter displays.
        gridView_showPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // 实现单选
                boolean wasChosen = MainLogic.getIns().getImageList().get(arg2).getIsChoose();
                for (ImageEntity temp : MainLogic.getIns().getImageList()) {
                    temp.setIsChoose(false);
                }
                if (wasChosen) {
                    selectposition = -1;
                    MainLogic.getIns().getImageList().get(arg2).setIsChoose(false);
                } else {
                    selectposition = arg2;
                    MainLogic.getIns().getImageList().get(arg2).setIsChoose(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        pageIndext = 1;
        return v;
    }

    // The right button sends the list index of the selection, not its photo id, to the album
    // activity.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                back.onfinish();
                break;
            case R.id.rightBtn:
                if (selectposition == -1) {
                    Toast.makeText(context, "请选择图片", Toast.LENGTH_LONG).show();
                } else {
                    GrowthClassPhotoAlbumActivity.sendHandlerMessage(GrowthClassPhotoAlbumActivity.FINISH, selectposition);
                }
                break;

            default:
                break;
        }
    }

    // Sends whatever page currently holds, so callers set page first. The body is null, and biz
    // plus a data object with album id, page, limit, user id and token are URL-encoded into the
    // query.
    public void requestForPhotos() {
        JSONObject param = new JSONObject();

        JSONObject data = new JSONObject();
        try {
            data.put("cam_id", albumId);
            data.put("page", page);
            data.put("limit", limit);// 列表每页最多显示数量
            data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
            data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));

            param.put("biz", "com.api.v2.class.photo.find");
            param.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
                "http://admin.backend.example/api?params=" + param.toString(),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared first so the next scroll to the bottom can trigger another fetch,
                // whatever the outcome.
                isRun = false;
                String returnCode = response.optString("code");
                String returnMessage = response.optString("message");
                JSONObject resultData = response.optJSONObject("data");
                // Only code "0" counts as success. A missing code reads as "" and is handled as a
                // failure with the server message.
                if (returnCode.equals("0")) {
                    if (resultData != null) {
                        if (page == 1) {//将总数存一次
                            total = resultData.optInt("total");
                        }
                        List<ImageEntity> list = new ArrayList<>();
                        JSONArray items = resultData.optJSONArray("items");
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                ImageEntity images = new ImageEntity();
                                // Each item becomes an editable ImageEntity with its id from
                                // cpo_id and image from cpo_photo. A missing items array yields an
                                // empty page.
                                images.setEdit(true);
                                JSONObject object = items.optJSONObject(i);
                                images.setId(object.optString("cpo_id"));
                                images.setImg(object.optString("cpo_photo"));

                                list.add(images);
                            }
                        }
                        pro.setVisibility(View.GONE);
                        // Page 1 replaces the shared list so refresh starts over, and later pages
                        // append in arrival order.
                        if (page == 1) {
                            MainLogic.getIns().setImageList(list);
                        } else {
                            MainLogic.getIns().addImageList(list);
                        }

                        // The adapter is null once onDestroy has run, and the response can still
                        // arrive after that.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    pro.setVisibility(View.GONE);
                    // Steps back the page advanced by onScroll so the next scroll retries it,
                    // while page 1 is never decremented.
                    if (page > 1) {
                        page -= 1;
                    }
                    // getActivity is null once the fragment is detached, so the toast is skipped
                    // then.
                    if (isAdded()) {
                        Toast.makeText(getActivity().getApplicationContext(), returnMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e("response", response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isRun = false;
                // Same rollback as a server failure, so a failed scroll fetch can be retried.
                if (page > 1) {
                    page -= 1;
                }
                if (pro != null) {
                    pro.setVisibility(View.GONE);
                }
                if (isAdded()) {
                    // A timeout gets the timeout text, NetworkError or AuthFailureError the
                    // network text, and any other error the generic text. The toast uses the
                    // constructor's context.
                    if (error instanceof TimeoutError) {
                        HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
                    } else if (!(error instanceof NetworkError) && !(error instanceof AuthFailureError)) {
                        HttpUtil.showToast(context, getResources().getString(R.string.othererror));
                    } else {
                        HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
                    }
                }
            }
        });
        mrq.add(jr);
        mrq.start();
    }

    // onfinish is called by the back button. onselectPhoto is not called anywhere in this class.
    public interface CallBack {
        void onfinish();

        void onselectPhoto();
    }

    // pb marks a pending upload for this album and is separate from the pro footer loader used
    // while paging.
    public void showPb() {
        pb.setVisibility(View.VISIBLE);
    }

    public void hidepb() {
        pb.setVisibility(View.GONE);
    }

    /**
     * 刷新
     */
    public void refresh() {
        hidepb();
        page = 1;
        requestForPhotos();
    }

}
