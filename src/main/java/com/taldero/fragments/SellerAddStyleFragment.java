/*
 * Builds the form that creates or edits one style and saves it through StyleService. initData
 * reads the logged-in account and the launching intent's userType and isInsert extras, picks the
 * unit choices for that user type, prefills the fields from a serialized Style when editing, and
 * starts CategoryLoadTask to fill the category picker. The image goes from pick (request 1) to
 * crop (request 200) to an ImageCache upload, whose reply on imageHandler sets imageUrl; the
 * description comes back from an editor screen as request 21. Saving needs validate() to pass and
 * a confirmation dialog, then SaveStyleTask runs and, on success, finishes the activity with
 * RESULT_OK.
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
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.InputValidator;
import unnamed.IntentLauncher;
import unnamed.StyleService;

public class SellerAddStyleFragment extends Fragment {
    private View fragment;
    private EditText styleNameText;
    private EditText sourcePriceText;
    private EditText discountPriceText;
    private TextView categoryNameText;
    private TextView categoryIdText;
    private TextView unitNameText;
    private TextView descriptionText;
    private ImageView figureView;
    private CustomProgressDialog processDialog;
    private TextView descriptionHintText;
    private String account;
    private String userType;
    /**
     * Set only in edit mode from the passed Style, and copied into the upload only when isInsert
     * is false.
     */
    private int styleId;
    /**
     * Category names in the same order as categoryList, so a picker index maps straight to a
     * Category; null until CategoryLoadTask succeeds.
     */
    private String[] category;
    /**
     * Points to one of the three unit arrays below, chosen in initData by matching userType.
     */
    private String[] units;
    private TextView figureHintText;
    /**
     * Server-side image path; empty means no image yet, which validate rejects. In edit mode it
     * holds the stored URL with AppConfig.imageBaseUrl removed.
     */
    private String imageUrl = "";
    /**
     * Defaults to insert; initData overwrites it from the intent's isInsert extra.
     */
    private boolean isInsert = true;
    private String[] studioUnit = {"套"};
    private String[] photographerUnit = {"套", "天", "时"};
    private String[] modelUnit = {"天", "时"};
    /**
     * uri is the picked source image and cuteUri the crop output file; both are set in the request
     * 1 branch and read in the request 200 branch.
     */
    private Uri uri;
    private Uri cuteUri;
    private String imageFilePath;
    /**
     * Decoded preview of the cropped file, shown only after the upload reports success.
     */
    private Bitmap bmap;

    /**
     * Starts empty so the category-id lookup finds nothing before the categories arrive.
     */
    private List<Category> categoryList = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initData must run right after inflation: it looks up views inside `fragment` and sets
        // the fields the listeners below read.
        fragment = inflater.inflate(R.layout.fragment_seller_add_style, container, false);
        initData();

        fragment.findViewById(R.id.layout_seller_add_style_figure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 routes the picked image to the crop branch of onActivityResult.
                IntentLauncher.startPickImage(getActivity(), 1);
            }
        });

        fragment.findViewById(R.id.layout_studio_style_add_category).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setTitle("请选择类别");
                builder.setItems(category, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String categoryName = category[which];
                        categoryNameText.setText(categoryName);

                        // Maps the chosen name back to its id by scanning categoryList for the
                        // first equal name, and writes the id as text into categoryIdText, which
                        // the save handler parses; with duplicate names the first match wins.
                        for (int i = 0; i < categoryList.size(); i++) {
                            if (categoryList.get(i).getCategory().equals(categoryName)) {
                                categoryIdText.setText(String.valueOf(categoryList.get(i).getId()));
                                break;
                            }
                        }
                    }
                });
                builder.show();
            }
        });

        fragment.findViewById(R.id.layout_seller_style_add_unit).setOnClickListener(new DebouncedClickListener(){
            @Override
            public void onViewClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setTitle("请选择单位");
                // The choices come from units, so a photographer sees three options while a studio
                // sees one.
                builder.setItems(units, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String unitItem = units[which];
                        unitNameText.setText(unitItem);
                    }
                });
                builder.show();

            }
        });

        fragment.findViewById(R.id.seller_style_add_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 21 returns the edited text; the current description is passed in so
                // the editor starts from it.
                IntentLauncher.startEditDescription(getActivity(), 21, true, userType, "description", descriptionText.getText().toString());
            }
        });

        fragment.findViewById(R.id.seller_add_style_save).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // validate shows a toast for the first failing field and returns false, so nothing
                // is built or sent.
                boolean isPass = validate();
                if (isPass) {
                    Style uploadStyle = new Style();
                    // The id is set only for an update, so an insert leaves it at the Style
                    // default.
                    if (!isInsert) {
                        uploadStyle.setStyleId(styleId);
                    }
                    uploadStyle.setStyleName(styleNameText.getText().toString().trim());
                    uploadStyle.setAccountId(account);
                    // The id comes from the text written by the category picker or prefilled in
                    // edit mode.
                    uploadStyle.setCategoryId(Integer.parseInt(categoryIdText.getText().toString().trim()));
                    uploadStyle.setCategoryName(categoryNameText.getText().toString().trim());
                    // validate has already required number or decimal form, so for example "199.5"
                    // parses to 199.5f.
                    uploadStyle.setPrimePrice(Float.parseFloat(sourcePriceText.getText().toString().trim()));
                    uploadStyle.setDiscountPrice(Float.parseFloat(discountPriceText.getText().toString().trim()));
                    uploadStyle.setUnit(unitNameText.getText().toString().trim());
                    uploadStyle.setUserType(userType);
                    // Either the path returned by the upload or the stripped existing URL, so both
                    // cases send the same relative form.
                    uploadStyle.setStyleImage(imageUrl);
                    uploadStyle.setDescription(descriptionText.getText().toString().trim());

                    // The save starts only from the positive button; the negative button just
                    // closes the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("温馨提示")
                            .setMessage("添加或者修改套系信息后，都需要经过专拍平台进行审核.\n\n在审核通过之前，该套系将不会出现在APP中供用户进行浏览下单.\n\n若有疑问,请致电:" + getString(R.string.about_content4) + "\n\n是否继续保存套系信息?")
                            .setPositiveButton("继续保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // processDialog is a shared field; SaveStyleTask.onSaveResult
                                    // dismisses it once the server answers.
                                    processDialog = new CustomProgressDialog(getActivity(), "正在保存套系信息");
                                    processDialog.show();
                                    // isInsert is captured now and decides between addStyle and
                                    // updateStyle in the background.
                                    new SaveStyleTask(uploadStyle, isInsert).execute();
                                }
                            })
                            .setNegativeButton("暂不保存", null)
                            .show();
                }
            }
        });

        return fragment;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled pick, crop or edit leaves the
        // form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    uri = data.getData();
                    // A new local file from ImageCache receives the crop output, and its path is
                    // kept for decoding and upload.
                    imageFilePath = ImageCache.newPhotoPath();
                    cuteUri = Uri.fromFile(new File(imageFilePath));
                    // Request code 200, 1:1 aspect ratio, 300 by 300 output written to cuteUri.
                    IntentLauncher.startCropImageToOutput(getActivity(), 200, uri, cuteUri, 1, 1, 300, 300);
                    break;
                case 200:
                    if (cuteUri == null) {
                        Toast.makeText(fragment.getContext(), "图片裁剪失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // The bitmap is decoded now but shown only in imageHandler after the
                        // upload succeeds.
                        bmap = ImageCache.decodeSampledBitmap(imageFilePath);
                        processDialog = new CustomProgressDialog(getActivity(), "图片加载中...");
                        processDialog.show();
                        // The upload answers on imageHandler, which dismisses this progress
                        // dialog.
                        ImageCache.getInstance().uploadPicture(imageFilePath, imageHandler);
                    }
                    break;
                case 21:
                    // The editor reports success in a "status" extra; only true replaces the
                    // description and updates the hint.
                    boolean status = data.getBooleanExtra("status", false);
                    if (status) {
                        String value = data.getStringExtra("description");
                        descriptionText.setText(value);
                        descriptionHintText.setText("点击修改描述信息");
                    }
                    break;
            }
        }
    }

    /**
     * Receives the upload result from ImageCache: what == 1 means success with the server path in
     * obj, anything else is a failure toast. The dialog is dismissed first in both cases.
     */
    Handler imageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            processDialog.dismiss();
            if (msg.what == 1) {
                imageUrl = String.valueOf(msg.obj);

                figureView.setImageBitmap(bmap);
                // In edit mode initData has already shown the image and hidden the hint, so only
                // insert mode swaps them here.
                if (isInsert) {
                    figureHintText.setVisibility(View.GONE);
                    figureView.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(fragment.getContext(), "图片加载失败，请重试.", Toast.LENGTH_SHORT).show();
            }
            // Returning false lets the Handler also run its own handleMessage.
            return false;
        }
    });

    private void initData() {
        styleNameText = (EditText) fragment.findViewById(R.id.studio_style_add_name);
        sourcePriceText = (EditText) fragment.findViewById(R.id.seller_style_add_source_price);
        discountPriceText = (EditText) fragment.findViewById(R.id.seller_style_add_discount_price);
        figureView = (ImageView) fragment.findViewById(R.id.studio_add_style_figure);
        categoryNameText = (TextView) fragment.findViewById(R.id.seller_style_add_category_name);
        categoryIdText = (TextView) fragment.findViewById(R.id.studio_style_add_category_Id);
        unitNameText = (TextView) fragment.findViewById(R.id.studio_style_add_unit_name);
        descriptionText = (TextView) fragment.findViewById(R.id.studio_style_description);
        descriptionHintText = (TextView) fragment.findViewById(R.id.add_style_description_text);
        figureHintText = (TextView) fragment.findViewById(R.id.studio_add_style_figure_text);
        Account accountInfo = AccountPrefs.loadAccount(fragment.getContext());
        // A stored account with a non-empty password counts as logged in; otherwise the user is
        // sent to LoginActivity and no field or task is set up.
        if (accountInfo != null && !accountInfo.getPassword().equals("")) {
            account = accountInfo.getAccountId();

            Intent intent = getActivity().getIntent();
            userType = intent.getStringExtra("userType");
            isInsert = intent.getBooleanExtra("isInsert", true);

            TextView titleText = (TextView) fragment.findViewById(R.id.studio_add_style_title);

            // Three separate checks against resource strings each set the title for add or edit
            // mode and the unit list for that user type.
            if (userType.equals(getResources().getString(R.string.user_type_studio))) {
                titleText.setText(isInsert ? getResources().getString(R.string.studio_style_add_title) : getResources().getString(R.string.studio_style_edit_title));
                units = studioUnit;
            }
            if (userType.equals(getResources().getString(R.string.user_type_photographer))) {
                titleText.setText(isInsert ? getResources().getString(R.string.photographer_style_add_title) : getResources().getString(R.string.photographer_style_edit_title));
                units = photographerUnit;
            }
            if (userType.equals(getResources().getString(R.string.user_type_model))) {
                titleText.setText(isInsert ? getResources().getString(R.string.model_style_add_title) : getResources().getString(R.string.model_style_edit_title));
                units = modelUnit;
            }

            if (!isInsert) {
                // Edit mode expects the Style to edit as the serializable "style" extra.
                Style style = (Style) getActivity().getIntent().getSerializableExtra("style");
                styleId = style.getStyleId();
                // The base URL is removed so imageUrl matches the relative form an upload returns,
                // while the full URL is still used for display below.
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

            //加载服务类别
            new CategoryLoadTask(userType).execute();
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Checks name, original price, discount price, category, unit and image in that order,
     * stopping at the first failure with a toast; returns true only when all pass. For example, a
     * name of three spaces trims to "" and fails the first check.
     */
    private boolean validate() {
        boolean status = false;
        String styleName = styleNameText.getText().toString().trim();
        if (styleName.length() <= 0) {
            Toast.makeText(fragment.getContext(), "名称不能为空.", Toast.LENGTH_SHORT).show();
        } else if (styleName.length() > 255) {
            Toast.makeText(fragment.getContext(), "名称不能超过255个字.", Toast.LENGTH_SHORT).show();
        } else {
            String source = sourcePriceText.getText().toString().trim();
            if (source.length() <= 0) {
                Toast.makeText(fragment.getContext(), "原价不能为空.", Toast.LENGTH_SHORT).show();
            } else if (!InputValidator.isNumber(source) && !InputValidator.isDecimal(source)) {
                Toast.makeText(fragment.getContext(), "原价输入格式不正确.", Toast.LENGTH_SHORT).show();
            } else {
                String discount = discountPriceText.getText().toString().trim();
                if (discount.length() <= 0) {
                    Toast.makeText(fragment.getContext(), "折扣价不能为空.", Toast.LENGTH_SHORT).show();
                } else if (!InputValidator.isNumber(discount) && !InputValidator.isDecimal(discount)) {
                    Toast.makeText(fragment.getContext(), "折扣价输入格式不正确.", Toast.LENGTH_SHORT).show();
                } else {
                    String category = categoryNameText.getText().toString().trim();
                    if (category.length() <= 0) {
                        Toast.makeText(fragment.getContext(), "请选择类别.", Toast.LENGTH_SHORT).show();
                    } else {
                        String unit = unitNameText.getText().toString().trim();
                        if (unit.length() <= 0) {
                            Toast.makeText(fragment.getContext(), "请选择单位.", Toast.LENGTH_SHORT).show();
                        } else {
                            // imageUrl is non-empty only after a successful upload or when editing
                            // a style that already has an image.
                            if (imageUrl.length() <= 0) {
                                Toast.makeText(fragment.getContext(), "请上传图片.", Toast.LENGTH_SHORT).show();
                            } else {
                                status = true;
                            }
                        }
                    }
                }
            }
        }
        return status;
    }

    /**
     * Fetches the categories for the given user type off the main thread. A null result is treated
     * as failure and leaves the picker names unset.
     */
    class CategoryLoadTask extends AsyncTask<String, Void, List<Category>> {
        private String userType;

        public CategoryLoadTask(String userType) {
            this.userType = userType;
        }

        @Override
        protected List<Category> doInBackground(String... strings) {
            CategoryService service = new CategoryService();
            return service.getValidCategories(userType);
        }

        @Override
        protected void onPostExecute(List<Category> result) {
            if (result == null) {
                Toast.makeText(fragment.getContext(), "类别加载失败", Toast.LENGTH_SHORT).show();
            } else {
                // The list and the name array are rebuilt together in the same order, which the
                // picker's index lookup relies on.
                categoryList = result;
                //设置类别
                category = new String[categoryList.size()];
                for (int i = 0; i < categoryList.size(); i++) {
                    category[i] = categoryList.get(i).getCategory();
                }
            }
        }
    }

    /**
     * Sends one Style to StyleService off the main thread, using addStyle when the insert flag is
     * set and updateStyle otherwise, and returns the service's success flag.
     */
    class SaveStyleTask extends AsyncTask<String, Void, Boolean> {
        private Style style;
        private boolean insert;

        public SaveStyleTask(Style style, boolean insert) {
            this.style = style;
            this.insert = insert;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean status;
            StyleService service = new StyleService();
            if (insert) {
                status = service.addStyle(style);
            } else {
                status = service.updateStyle(style);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveResult(result);
        }

        /**
         * On success shows a toast, hands RESULT_OK with status true to the launching screen and
         * finishes the activity; on failure shows a toast and the form stays open for a retry.
         */
        protected void onSaveResult(Boolean result) {
            if (result) {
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
            // Dismissed after both branches, closing the dialog opened in the confirmation
            // handler.
            processDialog.dismiss();
        }
    }
}
