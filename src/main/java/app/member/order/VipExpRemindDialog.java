/*
 * Shows a membership-expiry reminder in one of two layouts: a countdown with the days left as up
 * to two digits plus a later button, or an expired notice with a close control. The day count
 * travels through the fragment arguments from newInstance into daysLeft in onViewCreated, and
 * initData fills the binding created in createCustomView. Every visible button dismisses the
 * dialog, and the renew button also routes to the subscription page tagged with a source label.
 */
package app.member.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseDialogFragment;
import app.router.Router;
import app.ui.binding.VipExpRemindBinding;

/**
 * 会员过期提醒对话框
 * 用于提示用户会员即将到期或已到期
 */
public class VipExpRemindDialog extends BaseDialogFragment {
    
    /**
     * Set in createCustomView and read by initData to fill in the texts, visibility and click
     * handlers.
     */
    public VipExpRemindBinding binding;
    /**
     * Stays 0 when no arguments are present, which selects the expired layout.
     */
    public int daysLeft = 0; // 剩余天数，大于0表示还有几天到期，否则表示已经过期
    
    public static VipExpRemindDialog newInstance(int daysLeft) {
        VipExpRemindDialog dialog = new VipExpRemindDialog();
        Bundle args = new Bundle();
        args.putInt("days", daysLeft);
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    public int getLayoutId() {
        return 0; // 使用ViewBinding，不需要布局ID
    }
    
    @Override
    public int getDialogWidth() {
        // The width is a fixed dimension resource rather than depending on the content.
        return getResources().getDimensionPixelSize(R.dimen.width_size_default_270);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before the superclass call so the value is in place for anything the base class
        // runs from onViewCreated.
        if (getArguments() != null) {
            daysLeft = getArguments().getInt("days");
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initData() {
        // 根据剩余天数显示不同的提示内容
        if (daysLeft > 0) {
            // 还有几天到期
            binding.tvTitle.setText(R.string.tip_vip_exp_title);
            binding.tvContent.setText(R.string.tip_vip_exp_content_1);
            binding.llDays.setVisibility(View.VISIBLE);
            binding.tvDesc.setVisibility(View.VISIBLE);
            binding.tvWait.setVisibility(View.VISIBLE);
            binding.bottomPlaceholder.setVisibility(View.GONE);
            binding.llClose.setVisibility(View.GONE);
            
            // 关闭按钮点击事件
            binding.llClose.setOnClickListener(v -> {
                dismiss();
            });
            
            // 计算十位数和个位数（支持两位数）
            int tens = (daysLeft % 100) / 10;
            int units = daysLeft % 10;
            // 设置十位数（如果为0则隐藏）
            if (tens > 0) {
                binding.tvDayTens.setVisibility(View.VISIBLE);
                binding.tvDayTens.setText(String.valueOf(tens));
            } else {
                binding.tvDayTens.setVisibility(View.GONE);
            }
            // 设置个位数
            binding.tvDayUnits.setText(String.valueOf(units));
            
            // 稍后按钮点击事件
            binding.tvWait.setOnClickListener(v -> {
                dismiss();
            });
        } else {
            // 会员已过期
            binding.tvTitle.setText(R.string.tip_vip_exp_already_title);
            binding.tvContent.setText(R.string.tip_vip_exp_already_content);
            binding.llDays.setVisibility(View.GONE);
            binding.tvDesc.setVisibility(View.GONE);
            binding.tvWait.setVisibility(View.GONE);
            binding.bottomPlaceholder.setVisibility(View.VISIBLE);
            binding.llClose.setVisibility(View.VISIBLE);
            
            // 已过期-关闭按钮点击事件
            binding.llClose.setOnClickListener(v -> {
                dismiss();
            });
        }
        
        // 立即续费按钮点击事件
        binding.tvPay.setOnClickListener(v -> {
            // 跳转到会员页面
            Router.handleUrlWithSource(requireActivity(), "myapp://mindmaster.app/subscribe", "App-【会员到期】会员即将到期续费提醒");
            dismiss();
        });
        
        // A tap outside the dialog does not close it, so it is closed through the buttons.
        getDialog().setCanceledOnTouchOutside(false);
    }
    
    @Override
    public View createCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the binding that initData later uses; inflated without attaching to the
        // container, and its root becomes the dialog's view.
        binding = VipExpRemindBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
