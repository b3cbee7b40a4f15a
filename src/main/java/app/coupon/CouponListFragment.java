/*
 * Shows one tab of coupons in a RecyclerView. The "type" argument decides which of the
 * activity-scoped ViewModel's two lists the tab follows. Both LiveData channels are observed, and
 * each observer ignores data meant for the other type. onCreateView creates an empty list and an
 * adapter that shares it. updateDiscounts then copies each delivery into that same list, refreshes
 * the adapter, and switches between the list and the empty image.
 */
package app.coupon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.edbean.data.Discount;

import app.analytics3.BaseFragment2;
import app.ui.binding.FragmentCouponBinding;

import java.util.ArrayList;
import java.util.List;

public class CouponListFragment extends BaseFragment2 {

    public CouponViewModel viewModel;
    public FragmentCouponBinding binding;
    public int couponType; // 0: available coupons, 1: unavailable coupons
    public CouponAdapter adapter;
    public List<Discount> discounts;
    public OnDiscountClickListener selectListener;

    public CouponListFragment() {
    }

    /**
     * The index is stored under "type" and read back in onCreateView. The host passes 0 or 1.
     */
    public static CouponListFragment newInstance(int index) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putInt("type", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onCreateView, because the adapter copies the listener when it is
     * built. A later call does not reach an adapter that already exists.
     */
    public void setSelectListener(OnDiscountClickListener selectListener) {
        this.selectListener = selectListener;
    }


    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(CouponViewModel.class);
    }


    /**
     * Copies the entries into the list the adapter holds instead of swapping in the caller's list,
     * so the adapter's reference stays valid. The null branch creates the list and layout manager
     * only if onCreateView has not already done so.
     */
    public void updateDiscounts(List<Discount> discounts) {
        if (this.discounts == null) {
            this.discounts = new ArrayList<>();
            binding.recyclerCoupon.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            this.discounts.clear();
        }

        this.discounts.addAll(discounts);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CouponAdapter(this.discounts, selectListener);
            if (binding.recyclerCoupon.getAdapter() == null) {
                binding.recyclerCoupon.setAdapter(adapter);
            }
        }

        // An empty delivery shows the no-coupon image and hides the list. Any entries reverse
        // this.
        if (this.discounts.size() <= 0) {
            binding.ivNoCoupon.setVisibility(View.VISIBLE);
            binding.recyclerCoupon.setVisibility(View.GONE);
        } else {
            binding.ivNoCoupon.setVisibility(View.GONE);
            binding.recyclerCoupon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {

        viewModel.availableCoupons.observe(getViewLifecycleOwner(), new Observer<List<Discount>>() {
            @Override
            public void onChanged(List<Discount> discounts) {
                // Every type except 1 accepts this channel, and every type except 0 accepts the
                // other. So type 0 shows only available coupons and type 1 only unavailable ones.
                if (couponType == 1) {
                    return;
                }
                updateDiscounts(discounts);
            }
        });

        viewModel.unavailableCoupons.observe(getViewLifecycleOwner(), new Observer<List<Discount>>() {
            @Override
            public void onChanged(List<Discount> discounts) {
                if (couponType == 0) {
                    return;
                }
                updateDiscounts(discounts);
            }
        });
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, couponType keeps its default of 0 and the page follows the available
        // list.
        if (getArguments() != null) {
            couponType = getArguments().getInt("type");
        }

        binding = FragmentCouponBinding.inflate(inflater, container, false);
        discounts = new ArrayList<>();
        adapter = new CouponAdapter(discounts, selectListener);
        binding.recyclerCoupon.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerCoupon.setAdapter(adapter);
        return binding.getRoot();
    }


    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", couponType);
    }
}
