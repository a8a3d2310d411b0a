/*
 * Lets the user pick photos from the device's external image store, shown in a grid with the
 * highest media ID first, and returns the chosen file paths to the calling activity as its result.
 * The hosting intent's action selects the mode: the multiple-pick action shows a confirm button
 * and toggles selections up to an optional "selectNumber" limit, while the single-pick action
 * returns the first tapped image at once. onCreateView sets up the image loader and then calls
 * init, which wires the grid, adapter and listeners and then fills the adapter from a media query.
 * selectNumber and equalNumber are shared between init and the multiple-pick listener to enforce
 * the limit.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.taldero.R;
import com.taldero.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.DebouncedClickListener;
import unnamed.OptionItem;

public class PhotoWallFragment extends Fragment {
    GridView gridGallery;
    Handler handler;
    GalleryAdapter adapter;

    ImageView imgNoMedia;
    Button btnGalleryOk;

    String action;
    private ImageLoader imageLoader;

    private View fragment;

    // 默认选中数目
    private int selectNumber = 0;
    // 所选数目等于最大数目
    private boolean equalNumber = false;

    //多选模式下的确定按钮，点击后返回所有选中图片的路径
    View.OnClickListener mOkClickListener = new DebouncedClickListener() {
        //view将要被点击的按钮
        @Override
        public void onViewClick(View view) {
            //点击确认后确定按钮变暗
            btnGalleryOk.setAlpha(0.3f);
            // Copies the label of each selected item, which getGalleryPhotos fills with the
            // image's file path, into an array in the adapter's selection order. The array is
            // returned under "all_path" with RESULT_OK, and the activity closes.
            ArrayList<OptionItem> selected = adapter.getSelected();
            //将选中的图片转化为数组来处理
            String[] allPath = new String[selected.size()];
            for (int i = 0; i < allPath.length; i++) {
                allPath[i] = selected.get(i).label;
            }
            //Intent返回成功标识码OK，并带上图片的路径
            Intent data = new Intent().putExtra("all_path", allPath);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    };
    //添加多张类型
    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        // Toggles one grid cell. Once the limit is reached, only taps on cells that are already
        // selected get through, so the user can deselect but not add. For example, with
        // selectNumber 3 and three cells selected, tapping a fourth shows the toast, while tapping
        // a selected one drops the count to 2 and clears equalNumber.
        @Override
        public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
            //判断所选图片数量，与最多所选图片对比
            // 如果当前没有所选，则可以继续加，如果已经所选了那么取消其所选
            if (equalNumber == true && adapter.isSelection(view,position) == false) {
                //已达到最多所选数量，提示不能再选择
                Toast.makeText(fragment.getContext(),"最多选择"+String.valueOf(selectNumber)+"张照片.",Toast.LENGTH_SHORT).show();
            }else {
                //改变对应图片的选择情况
                adapter.changeSelection(view,position);
                //获取已选中的图片
                ArrayList<OptionItem> selected = adapter.getSelected();
                //selected.size()表示被选中的图片长度
                if (selected.size() == 0) {
                    //设置不能被点击
                    btnGalleryOk.setEnabled(false);
                    // With nothing selected, the confirm button is disabled and dimmed, which
                    // matches the state init gives it.
                    btnGalleryOk.setAlpha(0.3f);
                }else {
                    //可以被点击
                    btnGalleryOk.setEnabled(true);
                    btnGalleryOk.setAlpha(1f);
                }
                // 若设置了最大数目
                if (selectNumber != 0) {
                    //显示当前已选中几张图片，以及最多选择几张图片
                    btnGalleryOk.setText("(" + String.valueOf(selected.size()) + "/"
                            + String.valueOf(selectNumber) + ")确定");
                    //记录是否已达到最多所选数目
                    if (selected.size() >= selectNumber) {
                        // Reached only when a limit is set. With selectNumber 0, equalNumber stays
                        // false, so any number of cells can be selected.
                        equalNumber = true;
                    } else {
                        equalNumber = false;
                    }
                }
            }
        }
    };
    //添加单张类型，直接点击图片后添加,AdapterView是一个抽象基类
    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        //单击事件
        @Override
        public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
            //带上所选图片的路径并返回
            OptionItem item = adapter.getItem(position);
            // Returns the tapped item's path under "single_path" and closes the activity; this
            // mode has no confirm step.
            Intent data = new Intent().putExtra("single_path", item.label);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_photo_wall, container, false);
        //获取到启动Activity后所带来的intent
        Intent from = getActivity().getIntent();
        //获取intent中的action
        action = from.getAction();
        //当没有action的时候关闭Activity
        if (action == null) {
            // Without an action there is no mode to run, so the activity closes and init is
            // skipped, and the grid gets no adapter or listeners.
            getActivity().finish();
            return fragment;
        }
        initImageLoader();
        init();
        return fragment;
    }

    private void initImageLoader() {
        // Images are decoded to the exact target size as RGB_565, which uses two bytes per pixel
        // instead of four, and are not kept in the memory cache. Any exception during setup is
        // silently dropped.
        try {
            // 图片显示选项
            DisplayImageOptions options              = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(fragment.getContext())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(imageLoaderConfig);

        } catch (Exception e) {
        }
    }

    private void init() {
        //获取到handler，用来获取目录及图片信息
        handler = new Handler();
        //获取到相册的列表
        gridGallery = (GridView) fragment.findViewById(R.id.gridGallery);
        //快速滚动
        gridGallery.setFastScrollEnabled(true);
        //创建图片适配器
        adapter = new GalleryAdapter(fragment.getContext(),imageLoader);
        //滚动时暂停加载图片
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        // The two true flags make PauseOnScrollListener pause image loading both while the grid is
        // scrolled and while it flings.
        gridGallery.setOnScrollListener(listener);
        //获取到底部确定按钮
        btnGalleryOk = (Button)fragment.findViewById(R.id.btnGalleryOk);

        //判断不同情况将相应的监听加在相应的点击选项上
        //若为添加多张模式，选择多张图片
        if (action.equalsIgnoreCase("TALDERO_ACTION_MULTIPLE_PICK")) {
            //显示底部确定按钮
            btnGalleryOk.setVisibility(View.VISIBLE);
            //获取到最多选择数目
            selectNumber = getActivity().getIntent().getIntExtra("selectNumber",0);
            // 如果存在最大数目，则将其显示在界面上
            if (selectNumber != 0) {
                // Starts the counter at zero, so a limit of 9 shows "(0/9)确定" until the first tap
                // updates it.
                btnGalleryOk.setText("(0" + "/" + String.valueOf(selectNumber) + ")确定");
            }
            //为grideView添加点击事件，点击后选中或取消选中图片
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            //设置adapter的多选型为真
            adapter.setMultiplePick(true);
        }
        //若为添加一张模式，选择一张添加
        else if (action.equalsIgnoreCase("TALDERO_ACTION_PICK")) {
            //不显示底部确认按钮
            fragment.findViewById(R.id.btnGalleryOk).setVisibility(View.GONE);
            //为grideView添加点击事件，点击后添加使用此图片
            gridGallery.setOnItemClickListener(mItemSingleClickListener);
            //设置adapter的多选型为假
            adapter.setMultiplePick(false);
        }
        // Set after the branch so that setMultiplePick has already been applied. An action that
        // matches neither branch still gets the adapter but no item listener.
        gridGallery.setAdapter(adapter);
        //当无图片时显示无图片图
        imgNoMedia = (ImageView)fragment.findViewById(R.id.imgNoMedia);
        //为添加型button添加单击事件,若为复选型则是确认使用事件，若为单选型则无效
        btnGalleryOk.setOnClickListener(mOkClickListener);
        // The button starts disabled and dimmed until the multiple-pick listener sees at least one
        // selection.
        btnGalleryOk.setEnabled(false);
        btnGalleryOk.setAlpha(0.3f);
        //开了个线程用于抓取本机所有图片
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();//Looper类用来为一个线程开启一个消息循环
                // handler was created in init on the calling thread, so this Runnable, including
                // the query in getGalleryPhotos and the adapter update, runs on that thread rather
                // than on the new one.
                handler.post(new Runnable() {//将一个Runnable 添加到消息队列 实现在线程中更新UI
                    @Override
                    public void run() {
                        //将所有图片添加进adapter中
                        adapter.addAll(getGalleryPhotos());
                        // 判断图片数量，若无图片则显示无图片图
                        checkImageStatus();
                    }
                });
                // quit is called before loop, so loop returns at once and the thread ends right
                // after posting.
                Looper.myLooper().quit(); // 只投递一次, 投递后结束本线程的消息循环
                Looper.loop();
            }
        }.start();
    }
    //判断图片数量，若无图片则显示无图片图
    private void checkImageStatus() {
        // Shows the empty-state image when the adapter has no items and hides it otherwise; it
        // must run after the adapter is filled.
        if (adapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     * 抓取本地所有图片
     *
     * @return ArrayList<OptionItem>
     */
    private ArrayList<OptionItem> getGalleryPhotos() {
        ArrayList<OptionItem> galleryList = new ArrayList<>();
        try {
            // Queries the path and ID columns of external images in ascending _ID order, and keeps
            // only the path as each item's label.
            final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
            final String orderBy = MediaStore.Images.Media._ID;
            Cursor imagecursor = getActivity().managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
                    null, orderBy);
            // A null or empty cursor leaves the list empty, which later makes checkImageStatus
            // show the empty-state image.
            if (imagecursor != null && imagecursor.getCount() > 0) {
                while (imagecursor.moveToNext()) {
                    OptionItem item = new OptionItem();
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    item.label = imagecursor.getString(dataColumnIndex);
                    galleryList.add(item);
                }
            }
        } catch (Exception e) {
            // A failure partway through keeps the rows already read, so a partial list is
            // returned.
            e.printStackTrace();
        }
        // 翻转图片顺序
        Collections.reverse(galleryList);
        // The reverse turns ascending ID order into descending: IDs 5, 9 and 12 come out as 12, 9,
        // 5, so the highest ID is shown first.
        return galleryList;
    }
}
