/*
 * Lets a logged-in user view their showcase pictures and add one by picking, cropping and
 * uploading an image. On creation the saved account is checked. Without one the login screen
 * opens; otherwise a load task fetches all picture entries and fills the RecyclerView. The add
 * button starts the picker, whose result starts a 16:9 crop, whose result decodes the cropped file
 * and starts an upload task that reloads the list on success. pictureList, imageFilePath and
 * cuteUri are shared between these steps, so their order matters.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.adapter.PictureShowAdapter;
import com.taldero.pojo.Account;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.PictureInfo;
import unnamed.ImageCache;
import unnamed.IntentLauncher;
import unnamed.PictureService;

public class ShowPictureFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView photoWallView;
    /**
     * Null until the first successful load and replaced on each later one; the add button's limit
     * check reads it, so the check uses the last list that loaded.
     */
    private List<PictureInfo> pictureList;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View fragment;
    private String account;
    private String userType;
    /**
     * Set when a picked image comes back and read again when the crop result returns, so it
     * carries the crop target path between the two activity results.
     */
    private String imageFilePath;
    /**
     * Crop output URI built from imageFilePath; it stays null until an image has been picked,
     * which the crop result branch checks.
     */
    private Uri cuteUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_show_picture, container,
                false);
        initData();

        FloatingActionButton fabAddPicture = (FloatingActionButton) fragment.findViewById(R.id.fab_add_picture);
        fabAddPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null list (nothing loaded yet) lets the picker open. With 5 or more entries,
                // e.g. exactly 5, only the message is shown and the picker does not start; with 4
                // the picker opens.
                if (pictureList != null && pictureList.size() >= 5) {
                    Toast.makeText(fragment.getContext(), "展示图片不能超过5张,请删除审核未通过的图片.", Toast.LENGTH_SHORT).show();
                } else {
                    // Request code 1 is the one handled by the pick branch of onActivityResult.
                    IntentLauncher.startPickImage(getActivity(), 1);
                }
            }
        });

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and crops end here, so data is only read when the result is
        // OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                Uri imageUri = data.getData();
                // The crop writes to this path; request code 200 routes its result to the branch
                // below, and 16, 9 are passed as the crop aspect.
                imageFilePath = ImageCache.newPhotoPath();
                cuteUri = Uri.fromFile(new File(imageFilePath));
                IntentLauncher.startCropImageWithAspect(getActivity(), 200, imageUri, cuteUri, 16, 9);
                break;
            case 200:
                if (cuteUri == null) {
                    Toast.makeText(fragment.getContext(), "图片裁剪失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Posted to the layout so the spinner is set and the bitmap decoded on the UI
                    // thread after this result is handled; only the upload itself runs in the
                    // background.
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
                            Bitmap bitmap = ImageCache
                                    .decodeSampledBitmap(imageFilePath);
                            // execute() passes no params, so the task works only from the values
                            // given to its constructor.
                            new UploadPictureTask(account, userType, bitmap, imageFilePath).execute();
                        }
                    });
                }
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        swipeRefreshLayout = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_show_picture);
        // This is assigned before the posted runnable below runs, so it is set by the time
        // showPictures uses it.
        photoWallView = (RecyclerView) fragment.findViewById(R.id.show_picture_view);
        // With no saved account or an empty password, the login screen opens and none of the
        // fields below are set.
        Account savedAccount = AccountPrefs.loadAccount(fragment.getContext());
        if ((savedAccount == null)|| savedAccount.getPassword().equals("")) {
            // 跳转到登录页面
            Intent login = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(login);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            account = savedAccount.getAccountId();
            // Read from the hosting activity's "userType" extra and passed unchanged to every load
            // and upload.
            userType = getActivity().getIntent().getStringExtra("userType");

            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                    android.R.color.holo_orange_light, android.R.color.holo_green_light);
            // The refresh listener is registered only on this branch, so pull-to-refresh can only
            // start once account has been set.
            swipeRefreshLayout.setOnRefreshListener(this);

            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    new LoadPicturesTask(account, userType).execute();
                }
            });
        }
    }

    /**
     * 下来刷新
     */
    @Override
    public void onRefresh() {
        // Starts a fresh load with the current account and type; the task clears the spinner when
        // it finishes.
        new LoadPicturesTask(account, userType).execute();
    }

    /**
     * 显示用户展示图片
     */
    class LoadPicturesTask extends AsyncTask<String, Void, List<PictureInfo>> {
        /**
         * The task keeps its own copies, so a running task uses the values it was started with.
         */
        private String account;
        private String userType;

        public LoadPicturesTask(String account, String userType) {
            this.account = account;
            this.userType = userType;
        }

        @Override
        protected List<PictureInfo> doInBackground(String... params) {
            List<PictureInfo> pictureInfoList = null;
            try {
                PictureService pictureService = new PictureService();
                // Any exception is caught and leaves the list null, which showPictures reports as
                // a load failure.
                pictureInfoList = pictureService.getPictureInfo(account, userType, "ALL");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pictureInfoList;
        }

        @Override
        protected void onPostExecute(List<PictureInfo> pictureInfoList) {
            showPictures(pictureInfoList);
        }

        /**
         * 显示用户展示图片
         *
         * @param pictureInfoList
         */
        protected void showPictures(List<PictureInfo> pictureInfoList) {
            if (pictureInfoList == null) {
                Toast.makeText(fragment.getContext(), "图片加载失败", Toast.LENGTH_SHORT).show();
            } else {
                // Replaces the list the add button counts; a new layout manager and adapter are
                // attached on every successful load.
                pictureList = pictureInfoList;
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                photoWallView
                        .setLayoutManager(linearLayoutManager);
                PictureShowAdapter pictureShowAdapter = new PictureShowAdapter(
                        pictureList, getActivity());
                photoWallView.setAdapter(pictureShowAdapter);

            }
            // Cleared in both branches so a failed load does not leave the spinner running.
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * 上传切后的图片
     */
    class UploadPictureTask extends AsyncTask<String, Void, Boolean> {
        private String account;
        private String userType;
        private Bitmap bitmap;
        private String imagePath;

        public UploadPictureTask(String account, String userType,
                                 Bitmap bitmap, String imagePath) {
            this.account = account;
            this.userType = userType;
            this.bitmap = bitmap;
            this.imagePath = imagePath;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params is empty because execute() is called without arguments; uploadImage reads
            // only the fields.
            return uploadImage(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onUploadResult(result);
        }

        /**
         * 上传图片
         *
         * @param params 参数
         * @return 上传结果
         */
        protected Boolean uploadImage(String... params) {
            Boolean uploadResult = null;
            try {
                String imageStr = ImageCache.bitmapToBase64(bitmap);
                // The type is the text after the last dot, e.g. "/a/b/pic.jpg" gives "jpg"; with
                // no dot lastIndexOf returns -1, so the whole path is used.
                String imageType = imagePath.substring(imagePath
                        .lastIndexOf(".") + 1);
                PictureService pictureService = new PictureService();
                uploadResult = pictureService.addPictureInfo(account, imageStr, imageType, userType);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while encoding or sending counts as a failed upload.
                uploadResult = false;
            }

            return uploadResult;
        }

        /**
         * 上传结果处理
         *
         * @param uploadResult
         */
        protected void onUploadResult(Boolean uploadResult) {
            if (!uploadResult) {
                Toast.makeText(fragment.getContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
            } else {
                // A successful upload reloads the list so the new entry appears and the 5-picture
                // limit is checked against fresh data.
                new LoadPicturesTask(account, userType).execute();
            }
            // Clears the spinner set before the upload; on success the reload task clears it again
            // when it finishes.
            swipeRefreshLayout.setRefreshing(false);
        }

    }

}
