/*
 * Shows a seller's styles in a RecyclerView, one row each with name, image, prices, category,
 * approval status and a tip that depends on the status. Tapping styleLayout opens
 * PurchaseServiceActivity. Tapping the delete icon asks for confirmation, then sends a delete
 * request whose reply arrives through handler. Other row taps reach the optional
 * OnItemClickListener through the style kept in the row's tag. Confirmed deletions wait in
 * confirmedStyles until handler removes the answered style from styleList and tells the
 * RecyclerView.
 */
package com.taldero.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taldero.R;
import com.taldero.activities.PurchaseServiceActivity;
import com.taldero.pojo.Style;

import java.util.LinkedList;
import java.util.List;

import unnamed.AccountPrefs;
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.IntentLauncher;
import unnamed.ServiceStyleLoader;

/**
 * The adapter is itself the click listener of every row view, set once in onCreateViewHolder.
 */
public class SellerStyleAdapter extends RecyclerView.Adapter<SellerStyleAdapter.ViewHolder>
        implements View.OnClickListener {

    private List<Style> styleList;
    private Activity activity;
    /**
     * Replaced by a new loader on each confirmed delete, so it refers to the latest request only.
     */
    private ServiceStyleLoader styleUtil;
    private OnItemClickListener onItemClickListener;


    /**
     * Styles whose deletion was confirmed and not yet answered, in the order the requests were
     * sent. The requests run one after another, so each reply belongs to the first one here.
     */
    private LinkedList<Style> confirmedStyles = new LinkedList<>();
    /**
     * 80 dp in pixels, computed once per adapter and requested as both the width and the height of
     * each style image.
     */
    private int reqSize = DensityUtil.dpToPx(80.0F);

    public SellerStyleAdapter(List<Style> styleList, Activity activity) {
        this.styleList = styleList;
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_seller_style, parent, false);
        // One listener serves all rows; it learns which style was tapped from the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (styleList == null) {
            return;
        }
        final Style style = styleList.get(position);
        // Reset on every bind, so a recycled row hands its current style to onClick and not an
        // earlier one.
        holder.itemView.setTag(style);
        holder.styleLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                PurchaseServiceActivity.startAction(activity, style, AccountPrefs.getSavedPhone());
            }
        });
        holder.deleteImageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                // AlertDialog.getButton returns null until the dialog is shown, so this relies on
                // showConfirmDialog returning a dialog that is already showing.
                final AlertDialog dialog = IntentLauncher.showConfirmDialog(activity,
                        "删除套系", "确认删除该套系吗？", "确定");
                // Replacing the button's listener bypasses the dialog's automatic dismissal, which
                // is why both handlers call dismiss themselves.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        styleUtil = new ServiceStyleLoader(style.getAccountId(),
                                style.getUserType(), "");
                        // Adding to the queue after sending still comes first if handler's looper
                        // is the thread running this click, because its messages are processed
                        // only after this callback returns.
                        styleUtil.deleteStyle(style.getStyleId(), handler);
                        // The style itself is kept, because positions go stale once earlier rows
                        // are removed; its reply looks up where the row is by then.
                        confirmedStyles.add(style);
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        holder.styleNameText.setText(style.getStyleName());
        ImageCache.getInstance().displayImage(style.getStyleImage(), holder.styleImageView, reqSize, reqSize);
        // A prime price of 199 shows as 199/元; the discount price gets the same suffix.
        holder.primePriceText.setText(style.getPrimePrice() + "/元");
        holder.discountPriceText.setText(style.getDiscountPrice() + "/元");
        holder.categoryNameText.setText(style.getCategoryName());
        holder.approvalStatusText.setText(style.getStatus());
        // Switching on a null String throws NullPointerException, so getStatus must not be null
        // here, and the case labels match only exact text.
        switch (style.getStatus()) {
            case "审核未通过":
                holder.tipTitleText.setText("拒绝理由:");
                holder.tipInfoText.setText(style.getRefuseReason());
                break;
            case "审核通过":
                holder.tipTitleText.setText("温馨提示:");
                holder.tipInfoText.setText("恭喜，该套系已经审核通过.");
                break;
            // Any other status gets the wait-for-review tip. Every branch sets both texts, so a
            // recycled row never keeps an old tip.
            default:
                holder.tipTitleText.setText("温馨提示:");
                holder.tipInfoText.setText("请耐心等待审核.");
        }
    }

    @Override
    public int getItemCount() {
        return styleList == null ? 0 : styleList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.style_layout)
        LinearLayout styleLayout;
        @Bind(R.id.style_name)
        TextView styleNameText;
        @Bind(R.id.style_delete)
        ImageView deleteImageView;
        @Bind(R.id.style_image)
        ImageView styleImageView;
        @Bind(R.id.style_prime_price)
        TextView primePriceText;
        @Bind(R.id.style_discount_price)
        TextView discountPriceText;
        @Bind(R.id.style_category_name)
        TextView categoryNameText;
        @Bind(R.id.style_approval_status)
        TextView approvalStatusText;
        @Bind(R.id.style_tip_title)
        TextView tipTitleText;
        @Bind(R.id.style_tip_info)
        TextView tipInfoText;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the adapter, so replies
     * and row removals run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Each reply takes the style it was sent for, and only what == 1 removes its row, if it
            // is still listed. Returning false lets the Handler's own handleMessage run too.
            int position = styleList.indexOf(confirmedStyles.poll());
            if (msg.what == 1) {
                if (position != -1) {
                    removeStyle(position);
                }
            }
            return false;
        }
    });

    /**
     * The tag is the Style bound to that row, so the listener gets the style without a position
     * lookup.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(v, (Style) v.getTag());
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, Style style);
    }

    /**
     * Removing index p shifts every later style down by one: with five rows, removing 2 moves rows
     * 3 and 4 to 2 and 3. notifyItemRemoved tells the RecyclerView of that same shift.
     */
    private void removeStyle(int currentPosition) {
        if (styleList != null) {
            styleList.remove(currentPosition);
            notifyItemRemoved(currentPosition);
        }
    }
}
