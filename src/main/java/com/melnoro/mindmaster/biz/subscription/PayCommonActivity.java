/*
 * onCreate reads the extras and wires the rows. The pay button asks PaymentViewModel for an order,
 * and onOrderCreated hands a good order to viewModel.pay. onPayResult then reacts to the result on
 * the bus. payment starts as wxpay, so a tap on pay without picking a row pays with WeChat.
 */
package com.melnoro.mindmaster.biz.subscription;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.PaymentOrderData;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

import app.livedata.LiveDataBus;
import app.member.recharge.PaymentViewModel;
import app.ui.binding.PayBinding;

/**
 * The common pay page (router path "/pay", page "pay"), opened with
 * myapp://mindmaster.app/pay?type=&id=&title=&price= (Router.buildPayUrl): type 2 buys the AI
 * points package id, any other type the lesson id. The user picks WeChat or Alipay; the result
 * comes back on "bus_key_pay_common_success". A paid order posts this page's uri on
 * "bus_key_pay_common_result_uri", so the WebActivity named by its "webcontainer" loads its
 * "redirect_url", and the page closes.
 */
public class PayCommonActivity extends EDBaseActivity {
    public PayBinding binding;
    public PaymentViewModel viewModel;
    public String type;
    public String id;
    public String price;
    /**
     * "wxpay" or "alipay".
     */
    public String payment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PayBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        setStatusBarColor(ContextCompat.getColor(this, R.color.fill_color_ffffff), true);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        // price is only put into the button label; neither pay request passes it.
        price = intent.getStringExtra("price");
        binding.tipPay.setText(intent.getStringExtra("title"));
        binding.backIcon.setOnClickListener(v -> finish());
        binding.wechatPayRow.setOnClickListener(v -> selectPayment("wxpay"));
        binding.aliPayRow.setOnClickListener(v -> selectPayment("alipay"));
        binding.toPayButton.setOnClickListener(this::onPayClick);
        // Runs after price is read, because the label built here includes it; it also sets the
        // default channel.
        selectPayment("wxpay");

        viewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        // Observing with this ties the callback to the activity's lifecycle, so it stops once the
        // activity is destroyed.
        viewModel.getPaymentLiveData().observe(this, this::onOrderCreated);
        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_pay_common_success", Boolean.class)
                .observe(this, this::onPayResult);
    }

    public final void selectPayment(String payment) {
        this.payment = payment;
        // Any value other than wxpay is shown as Alipay.
        boolean wechat = "wxpay".equals(payment);
        binding.checkWechatPay.setVisibility(wechat ? View.VISIBLE : View.GONE);
        binding.checkAliPay.setVisibility(wechat ? View.GONE : View.VISIBLE);
        // Example: with price 30 and WeChat chosen, the label is the WeChat pay text, then 30,
        // then the yuan text.
        binding.toPayButton.setText(getString(wechat ? R.string.tip_pay_with_wechat : R.string.tip_pay_with_ali) + price + getString(R.string.tip_yuan));
    }

    private void onPayClick(View v) {
        // type is compared as a string, so a missing type (null) falls through to the lesson
        // request.
        if ("2".equals(type)) {
            viewModel.requestAiRechargePay(id, payment);
        } else {
            viewModel.requestLessonPay(id, payment);
        }
    }

    private void onOrderCreated(BaseResponse<PaymentOrderData> response) {
        // A success flag with null data also lands in the else branch, which shows the server
        // message instead of paying.
        if (response.isSuccess() && response.data != null) {
            viewModel.pay(this, response.data);
        } else {
            showToast(response.getMsg());
        }
    }

    private void onPayResult(Boolean paid) {
        // Boolean.TRUE.equals treats a null value as a failure.
        if (Boolean.TRUE.equals(paid)) {
            showToast(getString(R.string.pay_success));
            // getData is the uri this page was opened with, or null if it was started without one;
            // it is posted before finish closes the page.
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_pay_common_result_uri", Uri.class).post(getIntent().getData());
            finish();
        } else {
            showToast(getString(R.string.pay_failed));
        }
    }
}
