/*
 * Lets a logged-in user edit an HTML description in a RichEditor, then either hands the HTML back
 * to the calling activity or saves it through a service chosen by the user type. initData checks
 * the stored account and reads the launching intent's extras. It then shows the passed description
 * or loads the stored one on a background task, and onResume runs it again after a login. Toolbar
 * buttons call RichEditor formatting methods and keep their highlight state in their own flags or
 * in the shared alignView and headingView fields. The color and link popups share the single pw
 * field. Picked images are uploaded through ImageCache, and imageHandler counts the replies down
 * in imageNumber and inserts each uploaded image.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.pojo.Account;
import com.taldero.view.CustomProgressDialog;
import jp.wasabeef.richeditor.RichEditor;

import unnamed.AccountPrefs;
import unnamed.AppConfig;
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.IntentLauncher;
import unnamed.StudioService;
import unnamed.UserService;

public class DescriptionFragment extends Fragment {
    /**
     * Account id copied from the stored account by initData; it stays null until a logged-in
     * account is found, which is what onResume checks.
     */
    private String account;
    /**
     * Compared with "Y", "S" and "M" by the load and save tasks to pick the service method.
     */
    private String userType;        // 含义：工作室负责人、摄影师、模特。
    /**
     * Passed on as the third parameter of LoadDescriptionTask.
     */
    private String fieldName;   // 注意：来自于intent
    /**
     * HTML from the intent, shown as is when backValue is true.
     */
    private String description;
    /**
     * Read from the "backValue" extra with a default of false; when true, saving returns the HTML
     * as an activity result instead of calling a service.
     */
    private boolean backValue;

    /**
     * Root view from onCreateView, used for every findViewById and as the Context source, so the
     * other methods assume onCreateView has already run.
     */
    private View fragment;
    /**
     * Created again for each upload batch and dismissed by imageHandler once every reply of that
     * batch has arrived.
     */
    private CustomProgressDialog dialog;
    private RichEditor mEditor;
    private TextView mPreview;
    private View alignView = null; // 用于跟踪对齐方式按钮
    private View headingView = null; // 用于跟踪标题视图
    /**
     * The single open popup, either the color palette or the link form; a null value means none is
     * open, and every close path sets it back to null.
     */
    private PopupWindow pw = null;

    /**
     * Counts image uploads still waiting for a reply. It is set before any upload starts, and each
     * reply to imageHandler lowers it by one; the progress dialog closes when it reaches zero.
     */
    private int imageNumber = 0;
    /**
     * Receives one message per upload from ImageCache.uploadPicture. Because the count is lowered
     * before what is checked, failed uploads still count toward closing the dialog.
     */
    Handler imageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            imageNumber--;
            if (imageNumber == 0) {
                dialog.dismiss();
            }
            // what == 1 means obj holds the server path of the uploaded file, which is appended to
            // imageBaseUrl to form the image URL. Any other value is reported as a failed save.
            if (msg.what == 1) {
                String url_path = String.valueOf(msg.obj);
                String imgUrl = AppConfig.imageBaseUrl + url_path;
                // For "a/b/photo.jpg" the last slash is at 3 and the dot at 9, so the name is
                // "photo". For "a/b.c/photo" the dot comes before the last slash, so the name runs
                // to the end and is again "photo".
                int dot = url_path.lastIndexOf(".");
                String imageName = url_path.substring(url_path.lastIndexOf("/") + 1, dot > url_path.lastIndexOf("/") ? dot : url_path.length()); // 标示文件名称
                mEditor.insertImage(imgUrl, imageName);
            } else {
                Toast.makeText(fragment.getContext(), "图片保存失败，请重试.", Toast.LENGTH_SHORT).show();
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_description, container, false);

        mEditor = (RichEditor) fragment.findViewById(R.id.editor);
        mEditor.setEditorHeight(200);
        // RichEditor is a WebView, so its WebSettings control how the page text is decoded.
        mEditor.getSettings().setDefaultTextEncodingName("UTF-8");
        mEditor.focusEditor();
        mPreview = (TextView) fragment.findViewById(R.id.preview);

        // The preview holds the latest HTML the editor reported, and the save button reads the
        // preview, so this listener is what keeps the saved text current.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                mPreview.setText(text);
            }
        });

        // Runs after mEditor and mPreview are found, because it may call setHtml and setText on
        // them right away.
        initData();

        // 撤销
        fragment.findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });
        // 恢复
        fragment.findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });
        // 加粗
        fragment.findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            // Kept per listener and flipped on each click only to pick the button's highlight; it
            // is never read back from the editor.
            boolean isSelected = false;

            @Override
            public void onClick(View v) {
                mEditor.setBold();
                isSelected = !isSelected;
                v.setBackgroundColor(isSelected ? getResources().getColor(R.color.layout_click_bg_color) : getResources().getColor(R.color.content_bg_color));
            }
        });
        // 斜体
        fragment.findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
            boolean isSelected = false;

            @Override
            public void onClick(View v) {
                mEditor.setItalic();
                isSelected = !isSelected;
                v.setBackgroundColor(isSelected ? getResources().getColor(R.color.layout_click_bg_color) : getResources().getColor(R.color.content_bg_color));
            }
        });
        // 下划线
        fragment.findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
            boolean isSelected = false;

            @Override
            public void onClick(View v) {
                mEditor.setUnderline();
                isSelected = !isSelected;
                v.setBackgroundColor(isSelected ? getResources().getColor(R.color.layout_click_bg_color) : getResources().getColor(R.color.content_bg_color));
            }
        });
        // 标题1
        fragment.findViewById(R.id.action_heading1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking heading 1 first clears heading 2's highlight. If this button is already
                // the tracked heading, the heading is reset with level 0; otherwise it becomes the
                // tracked one and level 1 is applied. Example: H1 and then H2 moves headingView
                // from H1 to H2 and unhighlights H1.
                fragment.findViewById(R.id.action_heading2).setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                if (v.equals(headingView)) {
                    headingView = null;
                    mEditor.setHeading(0);
                    v.setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                } else {
                    headingView = v;
                    mEditor.setHeading(1);
                    v.setBackgroundColor(getResources().getColor(R.color.layout_click_bg_color));
                }
            }
        });
        // 标题2
        fragment.findViewById(R.id.action_heading2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.findViewById(R.id.action_heading1).setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                if (v.equals(headingView)) {
                    headingView = null;
                    mEditor.setHeading(0);
                    v.setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                } else {
                    headingView = v;
                    mEditor.setHeading(2);
                    v.setBackgroundColor(getResources().getColor(R.color.layout_click_bg_color));
                }
            }
        });
        // 设置文字颜色
        fragment.findViewById(R.id.action_txt_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no popup open the palette opens for text color; otherwise the click closes
                // whichever popup pw holds.
                if (pw == null) {
                    showSelectColorDialog(v, true);
                } else {
                    pw.dismiss();
                    pw = null;
                }
            }
        });
        // 设置背景颜色
        fragment.findViewById(R.id.action_bg_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pw == null) {
                    // The same toggle as text color, but the palette sets the background color.
                    showSelectColorDialog(v, false);
                } else {
                    pw.dismiss();
                    pw = null;
                }
            }
        });
        // 向内缩进
        fragment.findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setIndent(); // 执行向内缩进
            }
        });
        // 向外缩进
        fragment.findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setOutdent(); // 执行向外缩进
            }
        });
        // 置左
        fragment.findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alignment is applied on every click. The two other alignment buttons are
                // reset. Both the highlight and the new alignView are decided from the old
                // alignView, so a second click on the same button removes only the highlight.
                mEditor.setAlignLeft();
                fragment.findViewById(R.id.action_align_center).setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                fragment.findViewById(R.id.action_align_right).setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                v.setBackgroundColor(v.equals(alignView) ? getResources().getColor(R.color.content_bg_color) : getResources().getColor(R.color.layout_click_bg_color));
                if (v.equals(alignView)) {
                    alignView = null;
                } else {
                    alignView = v;
                }
            }
        });
        // 置中
        fragment.findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as left alignment, with the left and right buttons reset.
                mEditor.setAlignCenter();
                fragment.findViewById(R.id.action_align_left).setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                fragment.findViewById(R.id.action_align_right).setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                v.setBackgroundColor(v.equals(alignView) ? getResources().getColor(R.color.content_bg_color) : getResources().getColor(R.color.layout_click_bg_color));
                if (v.equals(alignView)) {
                    alignView = null;
                } else {
                    alignView = v;
                }
            }
        });
        // 置右
        fragment.findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as left alignment, with the left and center buttons reset.
                mEditor.setAlignRight();
                fragment.findViewById(R.id.action_align_left).setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                fragment.findViewById(R.id.action_align_center).setBackgroundColor(getResources().getColor(R.color.content_bg_color));
                v.setBackgroundColor(v.equals(alignView) ? getResources().getColor(R.color.content_bg_color) : getResources().getColor(R.color.layout_click_bg_color));
                if (v.equals(alignView)) {
                    alignView = null;
                } else {
                    alignView = v;
                }
            }
        });
        // 插入图片
        fragment.findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 110 is the request code whose branch in onActivityResult reads the "all_path"
                // array.
                IntentLauncher.startPick(getActivity(), 110, true, 20);
            }
        });
        // 插入超链接
        fragment.findViewById(R.id.action_insert_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLinkDialog(v);
            }
        });

        fragment.findViewById(R.id.my_description_save).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // The preview text, meaning the last HTML the editor reported or the text loaded
                // or passed in.
                String value = mPreview.getText().toString();
                // With backValue the HTML goes back under the "description" extra with "status"
                // true; otherwise SaveDescriptionTask receives account, userType and the HTML in
                // that order.
                if (backValue) {
                    Intent intent = new Intent();
                    intent.putExtra("status", true);
                    intent.putExtra("description", value);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                } else {
                    new SaveDescriptionTask().execute(account, userType, value);
                }
            }
        });

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从登录界面登录后返回时，用刚登录的帐号初始化
        Account stored = AccountPrefs.loadAccount(fragment.getContext());
        // A null account means initData returned early to show the login screen. It runs again
        // only in that case, so coming back to a screen that is already loaded does not overwrite
        // edits.
        if (account == null && stored != null && !stored.getPassword().equals("")) {
            initData();
        }
    }

    /**
     * 显示选色提示框
     *
     * @param view
     * @param isText
     */
    private void showSelectColorDialog(View view, final boolean isText) {
        // Each child of the palette layout is a swatch whose background must be a ColorDrawable,
        // or the cast in the click handler throws. Its color is applied to the text when isText is
        // true and to the text background otherwise. The popup is 200 by 980 pixels and not
        // focusable, so it closes when a swatch is picked or the toolbar button is clicked again.
        LayoutInflater inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.dialog_select_color, null, false);
        pw = new PopupWindow(popView, 200, 980, false);
        LinearLayout colorLy = (LinearLayout) popView.findViewById(R.id.dialog_select_color);
        int colorNumber = colorLy.getChildCount();
        for (int i = 0; i < colorNumber; i++) {
            colorLy.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorDrawable v_color = (ColorDrawable) v.getBackground();
                    if (isText) {
                        mEditor.setTextColor(v_color.getColor());
                    } else {
                        mEditor.setTextBackgroundColor(v_color.getColor());
                    }
                    pw.dismiss();
                    pw = null;
                }
            });
        }
        // Opens the palette just below the toolbar button that was clicked.
        pw.showAsDropDown(view);
    }

    /**
     * 显示添加超链接提示框
     *
     * @param view
     */
    private void showAddLinkDialog(View view) {
        // The form is 265 by 183 dp, converted to pixels. It is focusable so its EditTexts can
        // take input.
        LayoutInflater inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.dialog_add_link, null, false);
        int width = DensityUtil.dpToPx(265.0F);
        int height = DensityUtil.dpToPx(183.0F);
        pw = new PopupWindow(popView, width, height, true);
        Button save = (Button) popView.findViewById(R.id.my_description_link_save);
        Button cancel = (Button) popView.findViewById(R.id.my_description_link_cancel);
        final EditText linkUrl = (EditText) popView.findViewById(R.id.my_description_link_url);
        final EditText linkTitle = (EditText) popView.findViewById(R.id.my_description_link_title);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed and both must be non-empty; on a missing field a toast
                // is shown and the form stays open.
                String url = linkUrl.getText().toString().trim();
                String title = linkTitle.getText().toString().trim();
                if (url.equals("")) {
                    Toast.makeText(fragment.getContext(), "请输入链接地址", Toast.LENGTH_SHORT).show();
                } else if (title.equals("")) {
                    Toast.makeText(fragment.getContext(), "请输入链接名称", Toast.LENGTH_SHORT).show();
                } else {
                    mEditor.insertLink(url, title);
                    pw.dismiss();
                    pw = null;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                pw = null;
            }
        });
        // A transparent background, so only the form's own layout is visible.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        pw.setBackgroundDrawable(dw);
        // The -650 pixel x offset moves the form to the left of the anchor button.
        pw.showAsDropDown(view, -650, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // A single image arrives as a content Uri. It is resolved to a file path and uploaded
            // without a compressed copy.
            if (requestCode == 1) {
                Uri selectedImage = data.getData();
                String url = ImageCache.getRealPathFromUri(fragment.getContext(), selectedImage);
                // The counter must be set before the upload starts, so the reply that counts it
                // down finds the right value.
                imageNumber = 1;
                dialog = new CustomProgressDialog(getActivity(), "图片加载中...");
                dialog.show();
                ImageCache.getInstance().uploadPicture(url, imageHandler);
            }
            if (requestCode == 110) {
                String[] filepaths = data.getStringArrayExtra("all_path");
                // With an empty selection no dialog is shown and nothing is uploaded.
                imageNumber = filepaths.length;
                if (imageNumber != 0) {
                    dialog = new CustomProgressDialog(getActivity(), "图片加载中...");
                    dialog.show();
                    for (String filepath : filepaths) {
                        // Each upload uses the path returned by saveCompressedCopy, not the picked
                        // file.
                        String newFilepath = ImageCache.getInstance().saveCompressedCopy(filepath);
                        ImageCache.getInstance().uploadPicture(newFilepath, imageHandler);
                    }
                }
            }
        }
    }

    /**
     * If there is no saved account, or its password is empty, this opens the login screen and
     * returns before reading the intent. backValue then stays false and userType stays null until
     * onResume finds an account logged in meanwhile and runs this again.
     */
    private void initData() {
        Account account = AccountPrefs.loadAccount(fragment.getContext());
        if (account == null || account.getPassword().equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            return;
        }
        // The field, shadowed here by the local variable, takes only the id.
        this.account = account.getAccountId();

        // 界面逻辑
        final Intent intent = getActivity().getIntent();
        backValue = intent.getBooleanExtra("backValue", false); // 为真则直接返回编辑结果
        userType = intent.getStringExtra("userType"); // 含义：工作室负责人、摄影师、模特
        fieldName = intent.getStringExtra("fieldName");
        description = intent.getStringExtra("description");
        if (backValue) {
            // The passed description is shown without any server call.
            mEditor.setHtml(description);
            mPreview.setText(description);
        } else {
            // Otherwise the stored description is fetched for this account and user type.
            new LoadDescriptionTask().execute(this.account, userType, fieldName);
        }
    }

    /**
     * Params are the account id, the userType code and the HTML. "Y" saves through StudioService;
     * "S" and "M" use the photographer and model methods of UserService. Any other code, or none,
     * leaves the result false, so the save is reported as failed.
     */
    class SaveDescriptionTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            // String.valueOf turns a null userType into "null", so the switch does not throw and
            // the result stays false.
            switch (String.valueOf(params[1])) {
                case "Y":
                    result = new StudioService().updateDescription(params[0], params[2]);
                    break;
                case "S":
                    result = new UserService().updatePhotographerDescription(params[0], params[2]);
                    break;
                case "M":
                    result = new UserService().updateModelDescription(params[0], params[2]);
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(fragment.getContext(), "保存成功.", Toast.LENGTH_SHORT).show();
                // 已离开界面时不再返回结果
                if (getActivity() == null) {
                    return;
                }
                // Only "status" is returned here, unlike the backValue path, which also returns
                // the description.
                Intent intent = new Intent();
                intent.putExtra("status", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
            } else {
                Toast.makeText(fragment.getContext(), "保存失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Params are the account id, the userType code and fieldName. An unmatched or missing code
     * returns null, and the editor keeps whatever it already shows.
     */
    class LoadDescriptionTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // As in the save task, a null userType becomes "null" and leaves the result null.
            switch (String.valueOf(params[1])) {
                case "Y":
                    result = new StudioService().getDescriptionInfo(params[0]);
                    break;
                case "S":
                    result = new UserService().getPhotographerTempDescription(params[0]);
                    break;
                case "M":
                    result = new UserService().getModelTempDescription(params[0]);
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // A reply equal to "string{}" is replaced by an empty string, so the editor and
                // preview start blank.
                if (result.equals("string{}")) {
                    result = "";
                }
                mEditor.setHtml(result);
                mPreview.setText(result);
            }
        }
    }

}
