/*
 * Shows a dialog that lists membership gifts, with one row per gift holding an icon loaded from a
 * URL, a name, a value and a description. The static show method copies the given gifts into the
 * new dialog before showing it. initData then attaches a vertical RecyclerView whose inner adapter
 * reads that same list. A close icon dismisses the dialog, and the dialog's width depends on
 * whether the device is a tablet.
 */
package app.member.center;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.member.MemberData;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmasterg.R;

import app.analytics3.BaseDialogFragment;
import app.util.DensityUtils;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品说明弹窗
 */
public class MemberGiftIntroDialog extends BaseDialogFragment {

    /**
     * 礼品列表
     */
    private List<MemberData.GiftData> giftList = new ArrayList<>();

    /**
     * Does nothing for a null or empty list, so an empty dialog is never shown; the entries go
     * into the dialog's own list, so later additions or removals in the caller's list don't reach
     * it.
     */
    public static void show(FragmentManager fragmentManager, List<MemberData.GiftData> giftList) {
        if (null != giftList && giftList.size() > 0) {
            MemberGiftIntroDialog giftDialog = new MemberGiftIntroDialog();
            giftDialog.giftList.addAll(giftList);
            giftDialog.show(fragmentManager, "MemberGiftIntroDialog");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_member_gift_intro;
    }

    @Override
    public void initData() {
        super.initData();
        // Rows come from giftList as filled by show; the close icon is the dismiss control wired
        // here.
        RecyclerView rvGiftIntro = rootView.findViewById(R.id.rv_gift_intro);
        rvGiftIntro.setAdapter(new GiftAdapter());
        rvGiftIntro.setLayoutManager(new MyLinearLayoutManager(requireContext()));

        rootView.findViewById(R.id.iv_close_dialog).setOnClickListener(v -> {
            onCloseClick(v);
        });
    }

    @Override
    public int getDialogWidth() {
        // 450 dp on tablets and 320 dp otherwise, each passed through dpToPx before being returned
        // as the width.
        if (ScreenUtils.isTablet(requireContext())) {
            return DensityUtils.dpToPx(requireContext(), 450);
        } else {
            return DensityUtils.dpToPx(requireContext(), 320);
        }
    }

    /**
     * 关闭点击事件
     *
     * @param v
     */
    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Binds one row per gift, in the order of giftList.
     */
    class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_gift_intro, parent, false);
            return new GiftViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            // Because getItemCount equals giftList.size(), position is always below the size and
            // the modulo leaves it unchanged; for example, position 2 of 3 stays 2.
            MemberData.GiftData giftData = giftList.get(position % giftList.size());
            // The same placeholder drawable shows while the icon URL loads and when loading fails.
            Glide.with(requireContext()).load(giftData.getIconUrl())
                    .placeholder(R.drawable.ic_placeholder_36)
                    .error(R.drawable.ic_placeholder_36)
                    .into(holder.iconView);
            holder.nameView.setText(giftData.getName());
            holder.valueView.setText(giftData.getValue());
            holder.descView.setText(giftData.getDesc());
            // Hides the divider under the final row only; with 3 gifts, position 2 is >= 2 and
            // gets no divider, while rows 0 and 1 keep theirs.
            if (position >= getItemCount() - 1) {//最后一个
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return giftList == null ? 0 : giftList.size();
        }

        class GiftViewHolder extends RecyclerView.ViewHolder {

            ImageView iconView;
            TextView nameView;
            TextView valueView;
            TextView descView;
            View dividerView;

            public GiftViewHolder(View itemView) {
                super(itemView);
                // Views are looked up once per holder and reused each time the holder is rebound
                // to another gift.
                iconView = itemView.findViewById(R.id.iv_member_gift);
                nameView = itemView.findViewById(R.id.tv_member_gift_name);
                valueView = itemView.findViewById(R.id.tv_member_gift_value);
                descView = itemView.findViewById(R.id.tv_member_gift_desc);
                dividerView = itemView.findViewById(R.id.divider);
            }
        }
    }
}
