/*
 * Lets a studio, photographer or model account create a new style or edit an existing one and save
 * it through StyleService. initData binds the form, sends users without a stored login to
 * LoginActivity, reads userType, isInsert and, for edits, the existing Style from the activity
 * intent, then starts LoadCategoriesTask to fill the category choices. The picture goes through
 * activity results that the host activity forwards: pick (request 1), crop (request 200), then an
 * upload whose Handler stores the returned path in imageUrl. Save runs validate, builds a Style
 * from the form and hands it to SaveStyleTask, which adds or updates it and on success finishes
 * the activity with RESULT_OK and status true.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.pojo.Account;
import com.taldero.pojo.Category;
import com.taldero.pojo.Style;
import com.taldero.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AppConfig;
import unnamed.CategoryService;
import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.IntentLauncher;
import unnamed.StyleService;
import unnamed.InputValidator;
import unnamed.DebouncedClickListener;

public class StudioAddStyleFragment extends Fragment {

    private View fragment;

    /**
     * uri is the picked image and cuteUri the file the cropper writes to; cuteUri is set before
     * the crop request so the crop branch can tell whether a target exists.
     */
    private Uri uri;
    private Uri cuteUri;
    /**
     * Decoded cropped picture, shown only once the upload handler reports success.
     */
    private Bitmap bmap;
    /**
     * Progress dialog created just before each upload and dismissed by imageHandler.
     */
    private CustomProgressDialog dialog;

    private String account;
    private int styleId;
    private String userType;
    /**
     * Relative picture path; it stays empty until an upload succeeds or an edit loads one, and
     * validate rejects the form while it is empty.
     */
    private String imageUrl = "";
    /**
     * Path of the new photo file that the cropper writes and the uploader reads.
     */
    private String imageFilePath;
    /**
     * True creates a new style and false edits the one passed in the intent; initData reads it
     * from the isInsert extra, with true as the default.
     */
    private boolean isInsert = true;

    /**
     * Unit choices per account type; initData copies one of these into units according to
     * userType.
     */
    private String[] studioUnit = new String[]{"套"};
    private String[] photographerUnit = new String[]{"套", "天", "时"};
    private String[] modelUnit = new String[]{"天", "时"};

    /**
     * category holds the names in the same order as categoryList, so a dialog index maps to a list
     * entry; LoadCategoriesTask sets both.
     */
    private String[] category;
    private String[] units;

    private EditText styleNameText;
    private EditText sourcePriceText;
    private EditText discountPriceText;
    private ImageView figureView;

    private TextView addStyleTitleView;
    private TextView categoryNameText;
    private TextView categoryIdText;
    private TextView unitNameText;
    private TextView descriptionText;
    private TextView descriptionHintText;
    private TextView figureHintText;

    private List<Category> categoryList = new ArrayList<>();

    /**
     * Bound to the looper of the thread that constructs the fragment. what == 1 means the upload
     * succeeded and obj holds the stored path; any other value shows a failure toast and leaves
     * imageUrl unchanged.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // dialog was created in the crop branch of onActivityResult just before the upload
            // started.
            dialog.dismiss();
            if (msg.what == 1) {
                imageUrl = String.valueOf(msg.obj);
                figureView.setImageBitmap(bmap);
                // In edit mode initData has already swapped the hint for the image view.
                if (isInsert) {
                    figureHintText.setVisibility(View.GONE);
                    figureView.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(fragment.getContext(), "图片加载失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_studio_add_style, container, false);
        initData();

        fragment.findViewById(R.id.layout_studio_add_style_figure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 sends the result to the crop step in onActivityResult.
                IntentLauncher.startPickImage(getActivity(), 1);
            }
        });

        fragment.findViewById(R.id.layout_studio_style_add_category).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setTitle("请选择类别");
                //    指定下拉列表的显示数据
                builder.setItems(category, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //  which 是你选择的item的位置

                        String categoryText = category[which];
                        categoryNameText.setText(categoryText);


                        // The chosen name is matched back to categoryList to fill the id; with
                        // duplicate names the first match wins, and with no match the id text
                        // keeps its previous value.
                        for (int i = 0; i < categoryList.size(); i++) {
                            Category categoryEntity = categoryList.get(i);
                            if (categoryEntity.getCategory().equals(categoryText)) {
                                categoryIdText.setText(String.valueOf(categoryList.get(i).getId()));
                                break;
                            }
                        }

                    }
                });
                builder.show();
            }
        });
        fragment.findViewById(R.id.layout_studio_style_add_unit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setTitle("请选择单位");
                //    指定下拉列表的显示数据
                builder.setItems(units, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //  which 是你选择的item的位置
                        unitNameText.setText(units[which]);
                    }
                });
                builder.show();
            }
        });

        fragment.findViewById(R.id.studio_style_add_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 21 comes back with a status flag and the edited text under the
                // description extra.
                IntentLauncher.startEditDescription(getActivity(), 21, true, userType, "description", descriptionText.getText().toString());
            }
        });
        fragment.findViewById(R.id.studio_add_style_save).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                if (validate()) {
                    Style style = new Style();
                    // Only edits carry the id, which tells the update call which style to change.
                    if (!isInsert) {
                        style.setStyleId(styleId);
                    }
                    style.setStyleName(styleNameText.getText().toString().trim());
                    style.setAccountId(account);
                    // The category id text was filled by the category dialog or, for edits, by
                    // initData.
                    style.setCategoryId(Integer.parseInt(categoryIdText.getText().toString().trim()));
                    style.setCategoryName(categoryNameText.getText().toString().trim());
                    // validate accepted both prices as whole or decimal numbers, so 99 parses to
                    // 99.0 and 12.5 to 12.5.
                    style.setPrimePrice(Float.parseFloat(sourcePriceText.getText().toString().trim()));
                    style.setDiscountPrice(Float.parseFloat(discountPriceText.getText().toString().trim()));
                    style.setUnit(unitNameText.getText().toString().trim());
                    style.setUserType(userType);
                    // imageUrl is always relative: uploads store the handler's value, and edits
                    // strip AppConfig.imageBaseUrl.
                    style.setStyleImage(imageUrl);
                    style.setDescription(descriptionText.getText().toString().trim());
                    // The save runs off the main thread; the empty array matches the String[] cast
                    // in doInBackground.
                    new SaveStyleTask(style, isInsert).execute(new String[0]);
                }

            }
        });


        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    uri = intent.getData();
                    // The picked image is cropped into a new photo file, and the crop result comes
                    // back with request code 200.
                    imageFilePath = ImageCache.newPhotoPath();
                    cuteUri = Uri.fromFile(new File(imageFilePath));
                    IntentLauncher.startCropImageToOutput(getActivity(), 200, uri, cuteUri, 1, 1, 300, 300);
                    break;
                case 200:
                    // cuteUri is set only by the pick branch, so a crop result without a prior
                    // pick is rejected.
                    if (cuteUri == null) {
                        Toast.makeText(fragment.getContext(), "图片裁剪失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The bitmap is decoded now but shown only after the upload succeeds.
                    bmap = ImageCache.decodeSampledBitmap(imageFilePath);
                    dialog = new CustomProgressDialog(getActivity(), "图片加载中...");
                    dialog.show();
                    ImageCache.getInstance().uploadPicture(imageFilePath, imageHandler);
                    break;
                case 21:
                    // Without a true status the current description is kept.
                    boolean status = intent.getBooleanExtra("status", false);
                    if (status) {
                        descriptionText.setText(intent.getStringExtra("description"));
                        descriptionHintText.setText("点击修改描述信息");
                    }
                    break;
            }
        }
    }

    /**
     * Raw AsyncTask. The casts rely on execute getting a String[] and on the service returning a list
     * or null.
     */
    class LoadCategoriesTask extends AsyncTask {

        private String userType;

        public LoadCategoriesTask(String userType) {
            this.userType = userType;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadCategories((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCategoriesLoaded((List<Category>) result);
        }

        protected List<Category> loadCategories(String... params) {
            // The task's own userType, not the execute arguments, picks which categories to load.
            return new CategoryService().getValidCategories(userType);
        }

        protected void onCategoriesLoaded(final List<Category> categoryData) {
            // A null list means loading failed; category and categoryList then keep their previous
            // values.
            if (categoryData == null) {
                Toast.makeText(fragment.getContext(), "类别加载失败", Toast.LENGTH_SHORT).show();
            } else {
                categoryList = categoryData;
                // The names array is rebuilt in list order so dialog indexes match list entries;
                // with three categories, index 2 names categoryList.get(2).
                category = new String[categoryList.size()];
                for (int i = 0; i < categoryList.size(); i++) {
                    category[i] = categoryList.get(i).getCategory();
                }
            }
        }
    }

    private void initData() {
        styleNameText = (EditText) fragment.findViewById(R.id.studio_style_add_name);
        sourcePriceText = (EditText) fragment.findViewById(R.id.studio_style_add_source_price);
        discountPriceText = (EditText) fragment.findViewById(R.id.studio_style_add_discount_price);
        figureView = (ImageView) fragment.findViewById(R.id.studio_add_style_figure);
        categoryNameText = (TextView) fragment.findViewById(R.id.studio_style_add_category_name);
        categoryIdText = (TextView) fragment.findViewById(R.id.studio_style_add_category_Id);
        unitNameText = (TextView) fragment.findViewById(R.id.studio_style_add_unit_name);
        descriptionText = (TextView) fragment.findViewById(R.id.studio_style_description);
        descriptionHintText = (TextView) fragment.findViewById(R.id.add_style_description_text);
        figureHintText = (TextView) fragment.findViewById(R.id.studio_add_style_figure_text);
        Account accountEntity = AccountPrefs.loadAccount(fragment.getContext());
        // With no stored account or an empty password, the login screen opens and only the view
        // fields above are bound.
        if (accountEntity == null || accountEntity.getPassword().equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            // The stored account id becomes the style owner when the form is saved.
            account = accountEntity.getAccountId();
            Intent intent = getActivity().getIntent();
            userType = intent.getStringExtra("userType");
            isInsert = intent.getBooleanExtra("isInsert", true);

            addStyleTitleView = (TextView) fragment.findViewById(R.id.studio_add_style_title);

            // Each matching check sets the title (add or edit variant) and the unit list; if none
            // matches, neither is set.
            if (userType.equals(getResources().getString(R.string.user_type_studio))) {
                addStyleTitleView.setText(isInsert ? getResources().getString(R.string.studio_style_add_title) : getResources().getString(R.string.studio_style_edit_title));
                units = studioUnit;
            }
            if (userType.equals(getResources().getString(R.string.user_type_photographer))) {
                addStyleTitleView.setText(isInsert ? getResources().getString(R.string.photographer_style_add_title) : getResources().getString(R.string.photographer_style_edit_title));
                units = photographerUnit;
            }
            if (userType.equals(getResources().getString(R.string.user_type_model))) {
                addStyleTitleView.setText(isInsert ? getResources().getString(R.string.model_style_add_title) : getResources().getString(R.string.model_style_edit_title));
                units = modelUnit;
            }
            if (!isInsert) {
                // For edits the Style comes serialized in the intent; AppConfig.imageBaseUrl is
                // removed so imageUrl holds the same relative form an upload stores, while the
                // full URL is still used for display below.
                Style style = (Style) getActivity().getIntent().getSerializableExtra("style");
                styleId = style.getStyleId();
                imageUrl = style.getStyleImage().replace(AppConfig.imageBaseUrl, "");

                styleNameText.setText(style.getStyleName());
                sourcePriceText.setText(String.valueOf(style.getPrimePrice()));
                discountPriceText.setText(String.valueOf(style.getDiscountPrice()));
                categoryNameText.setText(style.getCategoryName());
                categoryIdText.setText(String.valueOf(style.getCategoryId()));
                unitNameText.setText(style.getUnit());
                descriptionText.setText(style.getDescription());
                ImageCache.getInstance().displayImage(style.getStyleImage(), figureView, DensityUtil.dpToPx(80.0F), ViewGroup.LayoutParams.MATCH_PARENT);
                descriptionHintText.setText("点击修改描述信息");
                figureHintText.setVisibility(View.GONE);
                figureView.setVisibility(View.VISIBLE);
            }
            // Categories load only for logged-in users, and the category dialog has choices once
            // this task finishes.
            new LoadCategoriesTask(userType).execute(new String[0]);
        }
    }

    /**
     * Checks fields in screen order and stops at the first problem with a toast: name of 1 to 255
     * characters after trimming, original price, discount price, category, unit, then picture. A
     * 256-character name fails the length check, 12.5 passes a price check as a decimal, and abc
     * gets the format toast.
     */
    private boolean validate() {

        boolean result = false;
        String styleName = styleNameText.getText().toString().trim();
        if (styleName.length() <= 0) {
            Toast.makeText(fragment.getContext(), "名称不能为空.", Toast.LENGTH_SHORT).show();
        } else if (styleName.length() > 255) {
            Toast.makeText(fragment.getContext(), "名称不能超过255个字.", Toast.LENGTH_SHORT).show();
        } else {
            String sourcePrice = sourcePriceText.getText().toString().trim();
            if (sourcePrice.length() <= 0) {
                Toast.makeText(fragment.getContext(), "原价不能为空.", Toast.LENGTH_SHORT).show();
            } else if (InputValidator.isNumber(sourcePrice) || InputValidator.isDecimal(sourcePrice)) {
                String discountPrice = discountPriceText.getText().toString().trim();
                if (discountPrice.length() <= 0) {
                    Toast.makeText(fragment.getContext(), "折扣价不能为空.", Toast.LENGTH_SHORT).show();
                } else if (InputValidator.isNumber(discountPrice) || InputValidator.isDecimal(discountPrice)) {
                    String category = categoryNameText.getText().toString().trim();
                    if (category.length() <= 0) {
                        Toast.makeText(fragment.getContext(), "请选择类别.", Toast.LENGTH_SHORT).show();
                    } else {
                        String unit = unitNameText.getText().toString().trim();
                        if (unit.length() <= 0) {
                            Toast.makeText(fragment.getContext(), "请选择单位.", Toast.LENGTH_SHORT).show();
                        } else {
                            // imageUrl, not the image view, decides whether a picture exists, so a
                            // picked picture whose upload failed still counts as missing.
                            if (imageUrl.length() <= 0) {
                                Toast.makeText(fragment.getContext(), "请上传图片.", Toast.LENGTH_SHORT).show();
                            } else {
                                result = true;
                            }
                        }
                    }
                } else {
                    Toast.makeText(fragment.getContext(), "折扣价输入格式不正确.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(fragment.getContext(), "原价输入格式不正确.", Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    class SaveStyleTask extends AsyncTask {

        private Style style;
        /**
         * Captured when the task is created, so later changes to the fragment's isInsert do not
         * affect this save.
         */
        private boolean isInsert;

        public SaveStyleTask(Style style, boolean isInsert) {
            this.style = style;
            this.isInsert = isInsert;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveStyle((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveResult((Boolean) result);
        }

        protected Boolean saveStyle(String... params) {
            // Both service calls report success as a Boolean that onSaveResult unboxes.
            return isInsert ? new StyleService().addStyle(style) : new StyleService().updateStyle(style);
        }

        protected void onSaveResult(final Boolean saveResult) {
            if (saveResult) {
                // On success the host activity ends with RESULT_OK and status true for its caller.
                Toast.makeText(fragment.getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("status", true);
                // A user who left the screen while the save ran has no activity left to answer.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                }
            } else {
                Toast.makeText(fragment.getContext(), "保存失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
