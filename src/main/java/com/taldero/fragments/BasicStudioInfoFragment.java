/*
 * Shows and edits a studio's profile. On view creation it checks the stored account, loads the
 * studio details in a background task and fills each row, and a swipe-to-refresh repeats that
 * load. Each row's click opens an editor or an image picker with its own request code, and
 * onActivityResult uses that code to send the result back to the matching row. Image picks go
 * through a crop step: the target path and field name wait in fragment fields until the crop
 * result arrives, then an upload task runs. City and region are picked in a dialog fed by
 * RegionLoader and saved by a task that also updates the shared city and region fields.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.pojo.Account;
import com.taldero.pojo.Studio;
import com.taldero.pojo.TextType;
import com.taldero.view.CustomProgressDialog;

import java.io.File;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.DisplayUtils;
import unnamed.ImageCache;
import unnamed.IntentLauncher;
import unnamed.RegionLoader;
import unnamed.StudioService;

/**
 * Everything here runs on the UI thread except the doInBackground bodies of the inner tasks, and
 * every view lookup, including those in task callbacks, goes through the root held in fragment.
 */
public class BasicStudioInfoFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; the tasks' completion callbacks also read it, so it must
     * stay the fragment's current view.
     */
    private View fragment;
    private AlertDialog.Builder builder;
    /**
     * Holds the region dialog most recently opened; SaveRegionTask dismisses whatever dialog this
     * field points to when a save succeeds.
     */
    private AlertDialog alertDialog;
    /**
     * Last city and region loaded from the server or saved successfully; they prefill the region
     * dialog, and the city picker compares its choice against city.
     */
    private String city;
    private String region;
    private SwipeRefreshLayout refreshView;
    /**
     * Replaced by initData on each load or refresh; the upload and region-save tasks read its
     * account id.
     */
    private Account account;
    /**
     * fieldName, imageFilePath and cuteUri are written when an image pick returns (codes 1 or 2)
     * and read when the crop result (code 200) arrives, so a pick must come before its crop.
     */
    private String fieldName;
    private String imageFilePath;
    private String localImagePath;
    private Uri cuteUri;
    private CustomProgressDialog dialog;

    public BasicStudioInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the same view is returned at the end.
        fragment = inflater.inflate(R.layout.fragment_basic_studio_info, container, false);
        fragment.findViewById(R.id.layout_basic_studio_figure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 marks a figure pick; onActivityResult starts the crop from it.
                IntentLauncher.startPickImage(getActivity(), 1);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each text row builds a TextType for the editor: field name, current value taken
                // from the row's view, input type, title, hint, whether empty is allowed and,
                // where set, a maximum length; the request code ties the result back to the row,
                // 11 for the name.
                TextType textType = new TextType();
                textType.setFieldName("name");
                textType.setFieldValue(((TextView) fragment.findViewById(R.id.basic_studio_name)).getText().toString());
                textType.setFieldType("string");
                textType.setMultiLine(false);
                textType.setTitle("影楼名称");
                textType.setMark("影楼名称能帮助专拍更方便的搜索您的信息(15个字以内).");
                textType.setNotNull(true);
                textType.setMaxLength(15);
                IntentLauncher.startChangeText(getActivity(), 11, textType);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 22 only produces a toast on success, since the password row always shows a
                // fixed mask.
                IntentLauncher.startChangePassword(getActivity(), 22);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_mobilePhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 23 is read back from the mobilePhone extra rather than value.
                IntentLauncher.startChangeMobile(getActivity(), 23);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextType textType = new TextType();
                textType.setFieldName("contacts");
                textType.setFieldValue(((TextView) fragment.findViewById(R.id.basic_studio_contacts)).getText().toString());
                textType.setFieldType("string");
                textType.setMultiLine(false);
                textType.setTitle("联系人");
                textType.setMark("联系人能提升用户信任的信任度(15个字以内).");
                textType.setNotNull(true);
                textType.setMaxLength(15);
                IntentLauncher.startChangeText(getActivity(), 12, textType);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextType textType = new TextType();
                textType.setFieldName("phone");
                textType.setFieldValue(((TextView) fragment.findViewById(R.id.basic_studio_phone)).getText().toString());
                // Unlike name and contacts, which cap at 15, the phone row sets no maximum length
                // and uses the telephone field type.
                textType.setFieldType("telephone");
                textType.setMultiLine(false);
                textType.setTitle("座机号");
                textType.setMark("座机号能让您和用户更好的进行沟通.");
                textType.setNotNull(true);
                IntentLauncher.startChangeText(getActivity(), 13, textType);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_licenseImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 marks a licence image pick; it shares the crop step with the
                // figure.
                IntentLauncher.startPickImage(getActivity(), 2);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_region).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.dialog_select_region, (ViewGroup) fragment.findViewById(R.id.dialog_address));
                // A new builder and dialog are made on each tap, replacing the ones in the fields.
                builder = new AlertDialog.Builder(fragment.getContext());
                builder.setTitle("选择城市和地区");
                builder.setView(layout);
                builder.setNegativeButton("取消", null);
                // Both buttons get null listeners here; the positive one is rewired after show()
                // because getButton returns null before the dialog is shown, and a listener set
                // directly on the button replaces the default handling that would dismiss the
                // dialog on every tap, so invalid input keeps it open.
                builder.setPositiveButton("保存", null);
                alertDialog = builder.create();
                alertDialog.show();
                // findViewById on the dialog only finds these views after show() has built its
                // content.
                final TextView cityView = (TextView) alertDialog.findViewById(R.id.address_city);
                // Prefilled from the saved values; a null city or region shows as empty text.
                cityView.setText(city);
                final TextView regionView = (TextView) alertDialog.findViewById(R.id.address_region);
                regionView.setText(region);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // Both are trimmed, so whitespace-only input counts as empty; the city is
                        // checked before the region.
                        String cityName = cityView.getText().toString().trim();
                        String regionName = regionView.getText().toString().trim();
                        if (cityName.equals("")) {
                            Toast.makeText(getActivity(), "请选择城市", Toast.LENGTH_SHORT).show();
                        } else if (regionName.equals("")) {
                            Toast.makeText(getActivity(), "请选择地区", Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is not closed here; only a successful SaveRegionTask
                            // dismisses it.
                            new SaveRegionTask(account.getAccountId(),cityName,regionName).execute(new String[0]);
                        }
                    }
                });
                alertDialog.findViewById(R.id.layout_address_city).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // Created inside a click callback, so this Handler binds to the main
                        // thread and handleMessage can build dialogs; what 1 carries a List of
                        // names, any other value shows a network toast.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    List<String> cities = (List<String>)msg.obj;
                                    // The list is copied into an array because setItems takes an
                                    // array, and which indexes into that same array.
                                    final String[] cityNames = cities.toArray(new String[cities.size()]);
                                    AlertDialog.Builder cityBuilder = new AlertDialog.Builder(fragment.getContext());
                                    cityBuilder.setTitle("请选择所在城市");
                                    // 指定下拉列表的显示数据
                                    cityBuilder.setItems(cityNames, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The choice is compared with the saved city field,
                                            // not with cityView's text; a different city clears
                                            // the region, since the old region belongs to the old
                                            // city. Example: saved city A, pick B, and cityView
                                            // shows B while the region is empty, so save is
                                            // refused until a region is picked.
                                            if (city==null||!city.equals(cityNames[which])) {
                                                cityView.setText(cityNames[which]);
                                                regionView.setText("");
                                            }
                                        }
                                    });
                                    cityBuilder.show();
                                } else {
                                    Toast.makeText(getActivity(), "无法获取城区信息，请检查网络是否连接.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        new RegionLoader(handler).loadCities();
                    }
                });
                alertDialog.findViewById(R.id.layout_address_region).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // Read at tap time, so regions follow a city just picked in this dialog
                        // even before it is saved.
                        final String cityName = cityView.getText().toString();
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    List<String> regions = (List<String>)msg.obj;
                                    final String[] regionNames = regions.toArray(new String[regions.size()]);
                                    AlertDialog.Builder regionBuilder = new AlertDialog.Builder(fragment.getContext());
                                    regionBuilder.setTitle("请选择所在地区");
                                    // 指定下拉列表的显示数据
                                    regionBuilder.setItems(regionNames, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The region choice is written as is, with no
                                            // comparison against the saved region.
                                            regionView.setText(regionNames[which]);
                                        }
                                    });
                                    regionBuilder.show();
                                } else {
                                    Toast.makeText(getActivity(), "无法获取城区信息，请检查网络是否连接.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        new RegionLoader(handler).loadRegions(cityName);
                    }
                });
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextType textType = new TextType();
                textType.setFieldName("address");
                textType.setFieldValue(((TextView) fragment.findViewById(R.id.basic_studio_address)).getText().toString());
                textType.setFieldType("string");
                textType.setMultiLine(false);
                textType.setTitle("详细地址");
                textType.setMark("详细地址可以让用户更快的定位到您的店铺.");
                textType.setNotNull(true);
                // The address allows up to 50 characters, the longest limit among these rows.
                textType.setMaxLength(50);
                IntentLauncher.startChangeText(getActivity(), 17, textType);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_aliAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextType textType = new TextType();
                textType.setFieldName("alipayAccount");
                textType.setFieldValue(((TextView) fragment.findViewById(R.id.basic_studio_aliAccount)).getText().toString());
                textType.setFieldType("string");
                textType.setMultiLine(false);
                textType.setTitle("支付宝帐号");
                textType.setMark("支付宝帐号可以更方面的进行退款.");
                textType.setNotNull(true);
                IntentLauncher.startChangeText(getActivity(), 14, textType);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextType textType = new TextType();
                textType.setFieldName("mail");
                textType.setFieldValue(((TextView) fragment.findViewById(R.id.basic_studio_mail)).getText().toString());
                // Mail and introduction set notNull false, so they may be saved empty; only the
                // introduction editor is multi-line.
                textType.setFieldType("email");
                textType.setMultiLine(false);
                textType.setTitle("邮箱");
                textType.setMark("邮箱可以更方便的接收专拍推送的消息.");
                textType.setNotNull(false);
                IntentLauncher.startChangeText(getActivity(), 15, textType);
            }
        });
        fragment.findViewById(R.id.layout_basic_studio_introduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextType textType = new TextType();
                textType.setFieldName("introduction");
                textType.setFieldValue(((TextView) fragment.findViewById(R.id.basic_studio_introduction)).getText().toString());
                textType.setFieldType("string");
                textType.setMultiLine(true);
                textType.setTitle("简介");
                textType.setMark("简介可以让用户快速的了解您.");
                textType.setNotNull(false);
                IntentLauncher.startChangeText(getActivity(), 16, textType);
            }
        });
        // Must run before the refreshView calls below, because initData is what assigns
        // refreshView.
        initData();
        refreshView.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // The spinner is stopped right after the load task starts, so it ends before the
                // data arrives; LoadStudioTask fills the rows later.
                refreshView.setRefreshing(false);
            }
        });
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled editor or picker changes nothing, and
        // each case returns after its block.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: { //选择头像
                    // The pick stores the state the crop result needs: fieldName chooses the
                    // upload method, imageFilePath is a new file for the crop output, and cuteUri
                    // is that same file as a Uri.
                    fieldName = "figure";
                    Uri inputUri = data.getData();
                    imageFilePath = ImageCache.newPhotoPath();
                    cuteUri = Uri.fromFile(new File(imageFilePath));
                    // Both crop calls return with request code 200, so fieldName is the only thing
                    // that tells a figure from a licence when the result comes back.
                    IntentLauncher.startCropImageToOutput(getActivity(), 200, inputUri, cuteUri, 1, 1, 300, 300);
                }return;
                case 2: { //选择营业执照
                    fieldName = "licenseImage";
                    Uri inputUri = data.getData();
                    imageFilePath = ImageCache.newPhotoPath();
                    cuteUri = Uri.fromFile(new File(imageFilePath));
                    IntentLauncher.startCropImageWithAspect(getActivity(), 200, inputUri, cuteUri, 0, 0);
                }return;
                case 17: { //修改详细地址
                    // For the text editors, status true means the change was saved and value holds
                    // the new text, which is copied into the row matching the request code, for
                    // example 17 into the address row.
                    if (data.getBooleanExtra("status", false)) { //资料更新成功，更新UI
                        ((TextView) fragment.findViewById(R.id.basic_studio_address)).setText(data.getStringExtra("value"));
                    }
                }return;
                case 16: { //修更简介
                    if (data.getBooleanExtra("status", false)) { //资料更新成功，更新UI
                        ((TextView) fragment.findViewById(R.id.basic_studio_introduction)).setText(data.getStringExtra("value"));
                    }
                }return;
                case 15: { //修改邮箱
                    if (data.getBooleanExtra("status", false)) { //资料更新成功，更新UI
                        ((TextView) fragment.findViewById(R.id.basic_studio_mail)).setText(data.getStringExtra("value"));
                    }
                }return;
                case 14: { //修改支付宝账号
                    if (data.getBooleanExtra("status", false)) { //资料更新成功，更新UI
                        ((TextView) fragment.findViewById(R.id.basic_studio_aliAccount)).setText(data.getStringExtra("value"));
                    }
                }return;
                case 13: { //修改座机号
                    if (data.getBooleanExtra("status", false)) { //资料更新成功，更新UI
                        ((TextView) fragment.findViewById(R.id.basic_studio_phone)).setText(data.getStringExtra("value"));
                    }
                }return;
                case 12: { //修更联系人
                    if (data.getBooleanExtra("status", false)) { //资料更新成功，更新UI
                        ((TextView) fragment.findViewById(R.id.basic_studio_contacts)).setText(data.getStringExtra("value"));
                    }
                }return;
                case 11: { //修改名称
                    if (data.getBooleanExtra("status", false)) { //资料更新成功，更新UI
                        ((TextView) fragment.findViewById(R.id.basic_studio_name)).setText(data.getStringExtra("value"));
                    }
                }return;
                case 22: { //修改密码
                    if (data.getBooleanExtra("status", false)) { //密码更新成功，给出提示
                        // No row changes for a password update; the toast is the only feedback.
                        Toast.makeText(fragment.getContext(), "密码更新成功.", Toast.LENGTH_SHORT).show();
                    }
                }return;
                case 23: { //修改手机号
                    if (data.getBooleanExtra("status", false)) { //资料更新成功，更新UI
                        ((TextView) fragment.findViewById(R.id.basic_studio_mobilePhone)).setText(data.getStringExtra("mobilePhone"));
                    }
                }return;
                case 200: { //图片剪切完成
                    // cuteUri is null only when no pick has set it in this fragment instance.
                    if (cuteUri == null) {
                        Toast.makeText(fragment.getContext(), "图片裁剪失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // The decoded bitmap is both uploaded and, after success, shown in the
                        // matching image view.
                        Bitmap bitmap = ImageCache.decodeSampledBitmap(imageFilePath);
                        // The task copies the account id, field name, bitmap and path in its
                        // constructor, so a later pick that changes the fields does not affect an
                        // upload already started.
                        new UploadImageTask(account.getAccountId(), fieldName, bitmap, imageFilePath).execute(new String[0]);
                        //结果中带有status时同样更新名称
                        if (data.getBooleanExtra("status", false)) {
                            ((TextView) fragment.findViewById(R.id.basic_studio_name)).setText(data.getStringExtra("value"));
                        }
                    }
                }return;
            }
        }
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Reloaded from preferences on each call, so a refresh picks up account changes made
        // elsewhere.
        account = AccountPrefs.loadAccount(fragment.getContext()); //获取账号信息
        refreshView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_studio_info); //下拉刷新控件
        // An empty password counts as logged out: the login screen is started and no load task
        // runs.
        if (account == null || account.getPassword().equals("")) { //没有处于登录状态，跳转到登录页面
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            // Results arrive in LoadStudioTask.showStudio on the UI thread.
            new LoadStudioTask(account.getAccountId()).execute(new String[0]);
        }
    }

    /**
     * 修改影楼的营业执照、头像
     */
    class UploadImageTask extends AsyncTask {
        /**
         * All inputs come through the constructor; the execute parameters are not used.
         */
        private String accountId;
        private String fieldName;
        private Bitmap bitmap;
        private String imagePath;

        public UploadImageTask(String accountId, String fieldName, Bitmap bitmap, String imagePath) {
            this.accountId = accountId;
            this.fieldName = fieldName;
            this.bitmap = bitmap;
            this.imagePath = imagePath;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute(new String[0]) passes that empty String array through as params, so the cast
            // to String[] succeeds.
            return uploadImage((String[]) params);
        }

        protected Boolean uploadImage(String... params) {
            Boolean result = false;
            try {
                StudioService service = new StudioService();
                String imageBase64 = ImageCache.bitmapToBase64(bitmap); //文件的base64码值
                // Takes the text after the last dot, for example jpg from a path ending in
                // photo.jpg; with no dot, lastIndexOf gives -1 and the whole path is used.
                String suffix = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                // Any other field name leaves result false.
                switch (fieldName) {
                    case "figure": {
                        result = service.updateFigureUrl(accountId, imageBase64, suffix);
                    }break;
                    case "licenseImage": {
                        result = service.updateLicenseImageUrl(accountId, imageBase64, suffix);
                    }break;
                }
            } catch (Exception e) {
                // Any exception while encoding or calling the service is printed and the task
                // reports false.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread with the value doInBackground returned.
            handleResult((Boolean) result);
        }

        protected void handleResult(Boolean success) {
            // On failure nothing is shown, and the image views keep their previous content.
            if (success) {
                if (fieldName.equals("figure")) { //上传头像成功
                    ImageView figureView = (ImageView) fragment.findViewById(R.id.basic_studio_figure);
                    figureView.setImageBitmap(bitmap);
                }
                if (fieldName.equals("licenseImage")) { //上传营业执照成功
                    ImageView licenseView = (ImageView) fragment.findViewById(R.id.basic_studio_licenseImage);
                    licenseView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 保存地址信息
     */
    class SaveRegionTask extends AsyncTask {
        private String accountId;
        private String cityName;
        private String regionName;

        public SaveRegionTask(String accountId, String cityName, String regionName) {
            this.accountId = accountId;
            this.cityName = cityName;
            this.regionName = regionName;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveRegion((String[]) params);
        }

        /**
         * The service result is returned directly; unlike the upload, there is no try block here.
         */
        protected Boolean saveRegion(String... params) {
            StudioService service = new StudioService();
            return service.updateCityAndRegion(accountId, cityName, regionName);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean) result);
        }

        protected void handleResult(Boolean success) {
            if (success) {
                // Closes the dialog currently referenced by the alertDialog field.
                alertDialog.dismiss();
                // Updating the shared fields makes the next dialog prefill with the saved values
                // and gives the city picker its new comparison value.
                city = cityName;
                region = regionName;
                TextView regionView = (TextView) fragment.findViewById(R.id.basic_studio_region);
                // Shown as city and region joined by a dash, for example A and B give A-B.
                regionView.setText(city + "-" + region);
            } else {
                // The dialog stays open, so the user can retry with the same choices.
                Toast.makeText(fragment.getContext(), "保存失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加载影楼信息
     */
    class LoadStudioTask extends AsyncTask {
        private String accountId;

        public LoadStudioTask(String accountId) {
            this.accountId = accountId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadStudio((String[]) params);
        }

        protected Studio loadStudio(String... params) {
            StudioService service = new StudioService();
            // A null result means the load failed; showStudio reports it.
            return service.getDetailInfo(accountId);
        }

        @Override
        protected void onPostExecute(Object result) {
            showStudio((Studio) result);
        }

        protected void showStudio(Studio studio) {
            if (studio == null) {
                // On failure the rows keep whatever they showed before.
                Toast.makeText(fragment.getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
            } else {
                ImageView figureView = (ImageView) fragment.findViewById(R.id.basic_studio_figure); //头像
                // An empty figure URL shows the built-in logo; otherwise ImageCache loads the URL
                // into the view at the width and height DisplayUtils supplies.
                if (studio.getFigure().equals("")) {
                    figureView.setImageResource(R.drawable.ic_logo);
                } else {
                    int width = DisplayUtils.getDp60();
                    int height = DisplayUtils.getDp60();
                    ImageCache.getInstance().displayImage(studio.getFigure(), figureView, width, height);
                }
                //名称
                TextView nameView = (TextView) fragment.findViewById(R.id.basic_studio_name);
                nameView.setText(studio.getName());
                //密码
                TextView passwordView = (TextView) fragment.findViewById(R.id.basic_studio_password);
                // A fixed mask is shown; the real password is never put on screen.
                passwordView.setText("******");
                //手机号
                TextView mobilePhoneView = (TextView) fragment.findViewById(R.id.basic_studio_mobilePhone);
                mobilePhoneView.setText(studio.getMobilePhone());
                //联系人
                TextView contactsView = (TextView) fragment.findViewById(R.id.basic_studio_contacts);
                contactsView.setText(studio.getContacts());
                //座机号
                TextView phoneView = (TextView) fragment.findViewById(R.id.basic_studio_phone);
                phoneView.setText(studio.getPhone());
                //营业执照
                ImageView licenseView = (ImageView) fragment.findViewById(R.id.basic_studio_licenseImage);
                // An empty licence URL leaves the view's existing image in place.
                if (!studio.getLicenseImage().equals("")) {
                    int width = DisplayUtils.getWrapContent();
                    int height = DisplayUtils.getDp120();
                    ImageCache.getInstance().displayImage(studio.getLicenseImage(), licenseView, width, height);
                }
                //城区信息
                city = studio.getCity();
                region = studio.getRegion();
                TextView regionView = (TextView) fragment.findViewById(R.id.basic_studio_region);
                regionView.setText(city + "-" + region);
                //详细地址
                TextView addressView = (TextView) fragment.findViewById(R.id.basic_studio_address);
                addressView.setText(studio.getAddress());
                //支付宝帐号
                TextView aliAccountView = (TextView) fragment.findViewById(R.id.basic_studio_aliAccount);
                aliAccountView.setText(studio.getAliAccount());
                //电子邮箱
                TextView mailView = (TextView) fragment.findViewById(R.id.basic_studio_mail);
                mailView.setText(studio.getMail());
                //简介
                TextView introductionView = (TextView) fragment.findViewById(R.id.basic_studio_introduction);
                introductionView.setText(studio.getIntroduction());

                // Once the status matches this value the licence row stops taking clicks; nothing
                // in this class makes it clickable again, even after a refresh.
                if (studio.getStatus().equals("审核通过")) { //不能再修改营业执照
                    fragment.findViewById(R.id.layout_basic_studio_licenseImage).setClickable(false);
                }
            }

        }

    }

}
