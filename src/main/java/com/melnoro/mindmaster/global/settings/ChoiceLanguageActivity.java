/*
 * Shows a fixed list of eight languages, marks the current one, and hands any new choice to the
 * view model. LanguageAdapter starts from the app's current language code and calls changeLanguage
 * on a different pick, which shows a loading overlay and calls queryBindState. The result arrives
 * on avatarRepo.langResult, whose observer saves flags, posts the new code on the LiveDataBus
 * "bus_key_change_language" channel and closes the screen. The back button closes with result code
 * 1.
 */
package com.melnoro.mindmaster.global.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import account.password.ui.UserSession;
import app.util.TimeUtils;
import app.util.TokenUtils;
import app.util.PrefsUtils;
import app.livedata.LiveDataBus;
import app.download.Language;
import app.account.dialog.AccountInfoViewModel;
import app.agreement.LangUpdater.LangResult;
import app.ui.decor.TitleBar;
import app.analytics3.AppController;

public class ChoiceLanguageActivity extends EDBaseActivity {

    public AccountInfoViewModel viewModel;


    public RecyclerView languageRecycler;

    /**
     * Created in onCreate with changeLanguage as its selection callback.
     */
    public ChoiceLanguageActivity.LanguageAdapter adapter;

    public TitleBar titleBar;

    /**
     * Shown while a language change is pending and hidden when the result arrives.
     */
    public FrameLayout frameLoading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_language);

        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), false);
        titleBar = new TitleBar(findViewById(R.id.cl_titlebar));
        titleBar.setBackClickListener(v -> onBackClicked(v));
        titleBar.setTitleRes(R.string.tip_language_setting);
        frameLoading = (FrameLayout) this.findViewById(R.id.frame_loading);
        languageRecycler = (RecyclerView) this.findViewById(R.id.recyclerview_language);

        languageRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LanguageAdapter(this::changeLanguage);
        languageRecycler.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SensorsDataInstrumented
    private void onBackClicked(View v) {
        // Back always sets result code 1; the language-change path closes without setting a
        // result.
        setResult(1);
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(AccountInfoViewModel.class);
        // Each emitted LangResult ends the change: the overlay is hidden, flags are saved, the new
        // code is posted and the screen closes.
        viewModel.avatarRepo.langResult.observe(this, new Observer<LangResult>() {

            @Override
            public void onChanged(LangResult languageResult) {
                frameLoading.setVisibility(View.GONE);
                // setBackgrounded(true) and should_update_lang set to 1 happen for every result,
                // whether or not the device is online.
                AppController.getApplication().setBackgrounded(true);
                PrefsUtils.putDefaultValue(AppController.getApplication(), "should_update_lang", 1);
                LiveDataBus.getInstance()
                        .getOrCreateChannel("bus_key_change_language", String.class)
                        .post(languageResult.getLang());
                // Only with no network available is the code also written to the "lang" preference
                // and to the user's name key; with a connection these are left as they are here.
                if (!TokenUtils.isNetworkAvailable(ChoiceLanguageActivity.this)) {
                    PrefsUtils.putDefaultValue(AppController.getApplication(),
                            "lang", languageResult.getLang());
                    UserSession.getInstance().getUserInfo().setNameKey(languageResult.getLang());
                }
                finish();
            }
        });
    }

    public void changeLanguage(String lang) {
        // The overlay is shown before the request so it covers the list until the observer hides
        // it.
        frameLoading.setVisibility(View.VISIBLE);
        viewModel.queryBindState(lang);
    }

    public interface OnLanguageSelectedListener {
        void onSelected(String language);
    }

    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        public OnLanguageSelectedListener listener;

        /**
         * Rows follow this array's order, and its length is the item count.
         */
        public String[] languages = new String[]{
                Language.CN.getCode(),
                Language.DE.getCode(),
                Language.EN.getCode(),
                Language.ES.getCode(),
                Language.IT.getCode(),
                Language.JP.getCode(),
                Language.KR.getCode(),
                Language.PT.getCode()
        };

        public String selectedLanguage;

        public LanguageAdapter(OnLanguageSelectedListener listener) {
            this.listener = listener;
            // Starting from the app's current language code highlights that row on first bind and
            // makes a tap on it do nothing.
            this.selectedLanguage = AppController.getApplication().getLanguageCode();
        }

        @Override
        public int getItemCount() {
            return languages.length;
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, final int position) {
            holder.languageText.setText(Language.fromCode(languages[position]).getDisplayName());
            // The selected row gets the dcdcdc fill colour and every other row white.
            if (selectedLanguage.equals(languages[position])) {
                holder.languageText.setBackgroundColor(holder.itemView.getResources().getColor(R.color.fill_color_dcdcdc));
            } else {
                holder.languageText.setBackgroundColor(holder.itemView.getResources().getColor(R.color.fill_color_ffffff));
            }
            holder.languageText.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Fast repeat taps, as judged by TimeUtils.isFastClick, are ignored, and so
                    // are taps on the current language; both still report the click to analytics.
                    if (TimeUtils.isFastClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Reads the holder's layout position at click time rather than the position
                    // captured at bind.
                    if (selectedLanguage.equals(languages[holder.getLayoutPosition()])) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // selectedLanguage changes before the callback runs, so another tap on the
                    // same row is ignored even while the change is pending.
                    selectedLanguage = languages[holder.getLayoutPosition()];

                    if (listener != null) {
                        listener.onSelected(selectedLanguage);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_language, parent, false));
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            public TextView languageText;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                languageText = (TextView) itemView.findViewById(R.id.tv_lang_item);
            }
        }
    }

}
