/*
 * Language picker that lists four languages in a RecyclerView and highlights the one the
 * application reports as current. Tapping a different row saves the choice to preferences, sets
 * the default Locale and the app resources' configuration, and reports the change through
 * LanguagePresenter with the user id. The screen then finishes with result code 1. Back also
 * finishes with result 1, so the caller gets the same code whether or not the language changed.
 * All of the LanguageView callbacks are empty.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.common.bean.event.ChangeEvent;
import lib.common.net.account.DataEvent;
import lib.common.bean.event.HideEvent;
import lib.common.bean.event.ReadyEvent;
import lib.common.bean.event.ResultEvent;
import lib.common.bean.event.SelectEvent;
import lib.common.bean.event.ShowEvent;
import lib.common.bean.event.StateEvent;
import lib.common.app.presenter.LanguagePresenter;
import lib.common.app.presenter.LanguagePresenterImpl;
import lib.common.app.presenter.LanguageView;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.util.ClickUtils;
import app.util.PrefsUtils;

import com.melnoro.edbean.data.EDUser;
import com.melnoro.mindmasterg.R;

import java.util.Locale;

/**
 * 选择语言页面
 *
 */
public class ChoiceLanguageActivity extends EDBaseActivity implements LanguageView {

    public ImageView backButton;
    public TextView titleView;
    public RecyclerView languageList;
    /**
     * This order fixes the row order. Each entry is EDUser.Language's getStr form, the same form
     * compared with currentLanguage.
     */
    public String[] languages = new String[]{
            EDUser.Language.EN.getStr(),
            EDUser.Language.CN.getStr(),
            EDUser.Language.JP.getStr(),
            EDUser.Language.KR.getStr()
    };
    /**
     * Read in onCreate and updated on a tap. It drives the row highlight and the skip for an
     * already chosen language.
     */
    public String currentLanguage;
    public LanguageAdapter adapter;
    public LanguagePresenter languagePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_language);
        languageList = findViewById(R.id.recyclerview_language);
        backButton = findViewById(R.id.iv_change_lang_back);
        titleView = findViewById(R.id.tv_change_lang_title);
        currentLanguage = AppController.getApplication().getLanguage();
        languageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LanguageAdapter();
        languageList.setAdapter(adapter);
        languagePresenter = new LanguagePresenterImpl(this, this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_language, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final LanguageViewHolder holder, int position) {
            // The label is the language's description text. The current language gets the grey
            // fill and the others get white.
            holder.label.setText(EDUser.Language.getType(languages[position]).getDestrition());
            holder.label.setBackgroundColor(
                    currentLanguage.equals(languages[position])
                            ? holder.itemView.getResources().getColor(R.color.fill_color_dcdcdc)
                            : holder.itemView.getResources().getColor(R.color.white)
            );
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quick repeated taps are dropped by ClickUtils.isFastClick. A tap on the
                    // current language does nothing.
                    if (ClickUtils.isFastClick()) return;
                    if (currentLanguage.equals(languages[holder.getLayoutPosition()])) {
                        // already choice the language
                        return;
                    }

                    // getLayoutPosition is read at click time, so the row that was actually tapped
                    // is used even if the holder was rebound.
                    currentLanguage = languages[holder.getLayoutPosition()];
                    AppController.getApplication().setLangChanged(true);

                    //记录选择及应用语言
                    PrefsUtils.putDefaultValue(AppController.getAppContext(), "lang", currentLanguage);
                    PrefsUtils.putDefaultValue(AppController.getAppContext(), "should_update_lang", 1);
                    Locale.setDefault(AppController.getApplication().getLocale());

                    // A fresh Configuration with only its locale set is applied to the application
                    // context's resources, so strings loaded later from that context use the new
                    // language.
                    Configuration conf = new Configuration();
                    conf.locale = AppController.getApplication().getLocale();
                    AppController.getAppContext().getResources().updateConfiguration(conf, null);
                    if (languagePresenter != null) {
                        languagePresenter.changeLanguage(AppController.getApplication().getUserId(), currentLanguage);
                    }
                    setResult(1);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row for each entry in languages.
            return languages.length;
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {

            public TextView label;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tv_lang_item);
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onSelectEvent(SelectEvent selectEvent) {

    }

    @Override
    public void onStateEvent(StateEvent stateEvent) {

    }

    @Override
    public void onChangeEvent(ChangeEvent changeEvent) {

    }

    @Override
    public void onDataEvent(DataEvent dataEvent) {

    }

    @Override
    public void onReadyEvent(ReadyEvent readyEvent) {

    }

    @Override
    public void onResultEvent(ResultEvent resultEvent) {

    }

    @Override
    public void onShowEvent(ShowEvent showEvent) {

    }

    @Override
    public void onHideEvent(HideEvent hideEvent) {

    }
}
