/*
 * Lets the user rate a finished order and attach up to four photos, then submit a comment. The
 * order arrives as a serialized OrderMaster in the host activity's intent; initData fills the
 * labels and starts LoadCommentIndexTask to fetch the rating items for the order's user type.
 * Picked photos are compressed and uploaded, and each reply reaches the handler, which records the
 * returned URL in pictureMapList and shows a thumbnail. On submit, validate checks the text and
 * scores and rebuilds commentIndexMapList, then SubmitCommentTask sends both lists with the
 * order's ids.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.Fragment;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.adapter.CommentIndexAdapter;
import com.taldero.pojo.CommentIndex;
import com.taldero.pojo.OrderMaster;
import com.taldero.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CommentService;
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.AppConfig;
import unnamed.IntentLauncher;

public class AddCommentFragment extends Fragment {

    /**
     * Maximum photos per comment; reserveNumber starts from this value.
     */
    private static final int uploadNumber = 4;

    private View fragment;

    private CommentIndexAdapter commentIndexAdapter;
    private ListView commentIndexView;
    private LinearLayout commentPictureLayout;
    private EditText descriptionText;

    private String description;
    private String accountName;
    private String orderId;
    private int styleId;
    private String commenter;
    private String account;
    private String userType;

    private CustomProgressDialog dialog;
    private String imageFilePath;
    private Uri uri;
    private Uri cuteUri;
    private Bitmap bmap;

    /**
     * Uploads from the latest pick still awaiting a reply; the progress dialog closes when this
     * reaches zero.
     */
    private int imageNumber = 0;
    /**
     * Free photo slots: each successful upload takes one and each long-press removal gives one
     * back. After three successful uploads it is 1, and at 0 the add button only shows a toast.
     */
    private int reserveNumber = uploadNumber;
    /**
     * Next thumbnail id. It only grows, so ids stay unique after removals, and the same value is
     * stored as "index" in the picture's map so the entry can be found again.
     */
    private int index = 0;

    /**
     * Set after a successful submit; once true, long presses no longer remove photos.
     */
    private boolean isSubmit = false;
    private List<CommentIndex> commentIndexList = new ArrayList<>();
    private List<Map<String, Object>> commentIndexMapList = new ArrayList<>();
    /**
     * One map per uploaded photo, holding its relative imageUrl and thumbnail index; this list is
     * sent when submitting.
     */
    private List<Map<String, Object>> pictureMapList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragment = inflater.inflate(R.layout.fragment_add_comment, container, false);

        fragment.findViewById(R.id.add_comment_add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reserveNumber == 0) {
                    Toast.makeText(fragment.getContext(),"最多上传" + String.valueOf(uploadNumber) + "张照片.", Toast.LENGTH_SHORT).show();
                } else {
                    // Request code 110 ties the result to onActivityResult, and the free slot
                    // count is passed along with it.
                    IntentLauncher.startPick(getActivity(), 110, true, reserveNumber);
                }
            }
        });

        fragment.findViewById(R.id.add_comment_submit).setOnClickListener(new DebouncedClickListener(){
            @Override
            public void onViewClick(View v){
                if (validate()) {
                    new SubmitCommentTask().execute();
                }
            }
        });

        initData();

        return this.fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 结果码为成功时
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //上传照片
                case 110:
                    //上传多张照片
                    String[] imagePaths = data.getStringArrayExtra("all_path");
                    // Each chosen path leads to one upload, so imageNumber counts the replies the
                    // handler should receive; an empty pick shows no dialog.
                    imageNumber = imagePaths.length;
                    if (imageNumber != 0) {
                        dialog = new CustomProgressDialog(getActivity(), "保存中...");
                        dialog.show();
                        for (String imagePath : imagePaths) {
                            // Each picture is first compressed into a copy, and the copy's path is
                            // uploaded with replies sent to handler.
                            String resultPath = ImageCache.getInstance().saveCompressedCopy(imagePath);
                            ImageCache.getInstance().uploadPicture(resultPath, handler);
                        }
                    }
                    break;
            }
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply, successful or not, counts against the pending uploads, so the dialog
            // closes after the last one even if some failed.
            imageNumber--;
            if (imageNumber == 0) {
                dialog.dismiss();
            }
            // Only what 1 is treated as success, with msg.obj holding the picture's relative URL;
            // other replies add no entry and take no slot.
            if (msg.what == 1) {
                String imageUrl = String.valueOf(msg.obj);

                Map<String, Object> map = new HashMap<>();
                map.put("imageUrl", imageUrl);
                map.put("index", index);
                pictureMapList.add(map);

                reserveNumber -= 1;
                ImageView imageView = new ImageView(fragment.getContext());
                // Thumbnails are 180 pixels wide, fill the strip's height and sit 15 pixels apart.
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(180, ViewGroup.LayoutParams.MATCH_PARENT);
                imageParams.setMargins(0, 0, 15, 0);
                imageView.setLayoutParams(imageParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                imageView.setImageBitmap(bmap);
                // The display address is the configured base URL plus the relative path; only the
                // relative path is kept for submission.
                ImageCache.getInstance().displayImage(AppConfig.imageBaseUrl + imageUrl, imageView, 180, ViewGroup.LayoutParams.MATCH_PARENT);

                // The view id equals the index saved in the map, which lets the long-press handler
                // find the matching entry.
                imageView.setId(index);
                index++;
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!isSubmit) {
                            reserveNumber += 1;
                            // The loop removes the map whose index matches the pressed view's id.
                            // It breaks right away, so the list is not iterated further after
                            // being changed. The view is hidden rather than detached, and its slot
                            // is returned.
                            Iterator it = pictureMapList.iterator();
                            while (it.hasNext()) {
                                Map<String, Object> map = (Map) it.next();
                                int index = Integer.parseInt(String.valueOf(map.get("index")));
                                if (index == v.getId()) {
                                    pictureMapList.remove(map);
                                    break;
                                }
                            }
                            v.setVisibility(View.GONE);
                            return false;
                        }
                        return false;
                    }
                });

                commentPictureLayout.addView(imageView);
            }
            return false;
        }
    });

    private void initData() {
        // The host activity's intent must carry an OrderMaster under the orderMaster extra.
        OrderMaster orderMaster = (OrderMaster) getActivity().getIntent().getSerializableExtra("orderMaster");

        ((TextView)fragment.findViewById(R.id.add_comment_account_name)).setText(orderMaster.getAccountName());
        ((TextView)fragment.findViewById(R.id.add_comment_style_name)).setText(orderMaster.getStyleName());
        ((TextView)fragment.findViewById(R.id.add_comment_order_quantity)).setText(String.valueOf(orderMaster.getQuantity()));
        ((TextView)fragment.findViewById(R.id.add_comment_order_price)).setText(String.valueOf(orderMaster.getPrice()));
        ((TextView)fragment.findViewById(R.id.add_comment_order_sum)).setText(String.valueOf(orderMaster.getOrderTotalMoney()));
        ((TextView)fragment.findViewById(R.id.add_comment_order_appointment_date)).setText(orderMaster.getAppointmentDate());
        ((TextView)fragment.findViewById(R.id.add_comment_order_date)).setText(orderMaster.getCreatedDate());

        // These ids are kept in fields because SubmitCommentTask reads them later; userType also
        // picks which rating items are loaded.
        userType = orderMaster.getUserType();
        account = orderMaster.getRemarkAccountId();
        commenter = orderMaster.getSourceAccountId();
        accountName = orderMaster.getAccountName();
        orderId = orderMaster.getId();
        styleId = orderMaster.getStyleId();

        commentIndexView = (ListView) fragment.findViewById(R.id.comment_index_view);
        commentPictureLayout = (LinearLayout) fragment.findViewById(R.id.add_comment_show_picture);
        descriptionText = (EditText) fragment.findViewById(R.id.add_comment_description);

        new LoadCommentIndexTask().execute(userType);
    }

    private boolean validate() {
        // The text is trimmed before checking, so whitespace alone counts as empty; 255 characters
        // pass and 256 are rejected.
        description = descriptionText.getText().toString().trim();
        if (description.length() == 0) {
            Toast.makeText(fragment.getContext(),"请填写体验心得.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (description.length() > 255) {
            Toast.makeText(fragment.getContext(),"体验心得不能超过255个字.", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // A score of 0 marks an unrated item; the first one found stops validation and names
            // that item in the toast.
            for (CommentIndex line: commentIndexList) {
                if (line.getScore() == 0) {
                    Toast.makeText(fragment.getContext(),"请为[" + line.getName() + "]评分.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // 重新提交时不重复添加评分项
            commentIndexMapList.clear();
            // Rows are rebuilt from the current scores each time, so a retry after a failed submit
            // sends fresh values.
            for (CommentIndex line: commentIndexList) {
                Map<String, Object> commentIndexMap = new HashMap<>();
                commentIndexMap.put("indexId", line.getId());
                commentIndexMap.put("score", line.getScore());
                commentIndexMapList.add(commentIndexMap);
            }
            return true;
        }
    }

    class LoadCommentIndexTask extends AsyncTask<String, Void, List<CommentIndex>> {
        @Override
        protected List<CommentIndex> doInBackground(String... accountTypes) {
            return loadCommentIndexes(accountTypes);
        }

        @Override
        protected void onPostExecute(List<CommentIndex> commentIndexes) {
            showCommentIndexes(commentIndexes);
        }

        protected List<CommentIndex> loadCommentIndexes(String[] accountTypes) {
            CommentService commentService = new CommentService();
            return commentService.getCommentIndexInfo(accountTypes[0]);
        }

        protected void showCommentIndexes(List<CommentIndex> commentIndexes) {
            // On a null or empty result commentIndexList keeps its previous value; if it is still
            // the initial empty list, validate finds no item to check.
            if (commentIndexes != null && commentIndexes.size() != 0) {
                commentIndexList = commentIndexes;

                commentIndexAdapter = new CommentIndexAdapter(fragment.getContext(), R.layout.view_comment_index, commentIndexList);
                commentIndexView.setAdapter(commentIndexAdapter);

                ViewGroup.LayoutParams para = commentIndexView.getLayoutParams();
                // The list gets a fixed height of 45dp per item, converted to pixels, so four
                // items give 180dp.
                para.height = commentIndexList.size() * DensityUtil.dpToPx(45f);
                commentIndexView.setLayoutParams(para);

            } else {
                Toast.makeText(fragment.getContext(),"评论项获取失败.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class SubmitCommentTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            // The request is built from fields set by initData and validate, read here on the
            // background thread.
            return submitComment(strings);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showSubmitResult(result);
        }

        protected Boolean submitComment(String[] strings) {
            CommentService commentService = new CommentService();
            return commentService.addCommentInfo(
                    account,
                    userType,
                    commenter,
                    orderId,
                    styleId,
                    description,
                    commentIndexMapList,
                    pictureMapList
            );
        }

        protected void showSubmitResult(Boolean result) {
            // Success locks the form: the submit and add-picture controls are hidden, the text and
            // ratings are disabled, and isSubmit blocks photo removal. On failure everything stays
            // editable for a retry.
            if (result) {
                Toast.makeText(fragment.getContext(),"非常感谢您的评论.", Toast.LENGTH_SHORT).show();
                fragment.findViewById(R.id.layout_add_comment_submit).setVisibility(View.GONE);
                fragment.findViewById(R.id.add_comment_add_picture).setVisibility(View.GONE);
                fragment.findViewById(R.id.add_comment_description).setEnabled(false);
                fragment.findViewById(R.id.comment_index_view).setEnabled(false);
                fragment.findViewById(R.id.picture_hint).setVisibility(View.GONE);
                isSubmit = true;
            } else {
                Toast.makeText(fragment.getContext(),"评论失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
