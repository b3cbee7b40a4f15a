/*
 * Shows a card with an image, a title and a four-column grid of FileOpeAdapter's operations.
 * Choosing edit or delete sends a named message through FlutterHelper and then asks the
 * activity-scoped DismissViewModel to close. The image URL and title come from the arguments in
 * onCreate, and the setters can replace them later, updating the views only once they exist. The
 * layout file is chosen by isLargeScreen, which is set in onAttach. Sizes come from the shorter
 * screen side in updateLayoutSize and are recomputed on every configuration change, with the
 * inherited portrait field choosing between the two arrangements.
 */
package ai.chat.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.meetsl.scardview.SCardView;

import app.analytics3.BaseFragment2;
import app.ai.dialog.DismissViewModel;
import app.flutter.bridge.FlutterHelper;
import app.util.ImageLoader;
import app.util.ScreenUtils;

public class FileOpeFragment extends BaseFragment2 {
    public AppCompatImageView iconView;
    public TextView titleText;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the layout choice
     * sees it.
     */
    public boolean isLargeScreen;
    public RecyclerView operationList;
    public GridLayoutManager layoutManager;
    public FileOpeAdapter adapter;
    public String imgUrl;
    public String title;
    public ConstraintLayout fileOpeRoot;
    public CardView cardView;
    public SCardView shadowView;
    public View rootView;
    public TextView cancelText;
    public DismissViewModel viewModel;
    public ConstraintLayout.LayoutParams cardLayoutParams;
    public ViewGroup.LayoutParams rootLayoutParams;

    public FileOpeFragment() {
    }

    public static FileOpeFragment newInstance(String img, String title) {
        Bundle args = new Bundle();
        args.putString("imgUrl", img);
        args.putString("title", title);
        FileOpeFragment fragment = new FileOpeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values fall back to empty strings when the arguments or their keys are absent.
        this.imgUrl = this.getArguments() != null && this.getArguments().containsKey("imgUrl") ? this.getArguments().getString("imgUrl") : "";
        this.title = this.getArguments() != null && this.getArguments().containsKey("title") ? this.getArguments().getString("title") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is picked once per view creation. A configuration change resizes views in
        // place but does not swap the layout file.
        this.rootView = inflater.inflate(this.isLargeScreen ? R.layout.fragment_ope_file : R.layout.fragment_ope_file_phone, container, false);
        this.initViews();
        return this.rootView;
    }

    public final void initViews() {
        // Runs first because it only needs rootView, and it finds the root, card and shadow views
        // itself.
        this.updateLayoutSize();
        this.cancelText = (TextView)this.rootView.findViewById(R.id.tv_select_cancel);
        this.cancelText.setVisibility(View.GONE);
        this.iconView = (AppCompatImageView)this.rootView.findViewById(R.id.iv_select_icon);
        this.titleText = (TextView)this.rootView.findViewById(R.id.tv_select_first_file_title);
        this.operationList = (RecyclerView)this.rootView.findViewById(R.id.recycler_ope_list);
        FileOpeAdapter newAdapter = new FileOpeAdapter(new FileOpeAdapter.OnOperationClickListener() {
            @Override
            public void onOperationClick(int operationId) {
                // 0 sends the edit message and 1 the delete message. Any other id sends nothing,
                // and dismissal is requested in every case.
                if (operationId == 0) {
                    FlutterHelper.sendMessage("editCustomAI");
                } else if (operationId == 1) {
                    FlutterHelper.sendMessage("deleteCustomAI");
                }

                // viewModel is assigned in initPresenter, so this relies on that having run before
                // a tap.
                FileOpeFragment.this.viewModel.requestDismiss();
            }
        });
        this.adapter = newAdapter;
        this.operationList.setAdapter(this.adapter);
        // Each new view gets its own 4-column grid layoutManager.
        this.layoutManager = new GridLayoutManager(this.getContext(), 4);
        this.operationList.setLayoutManager(this.layoutManager);
        ImageLoader.loadUrl(this.getContext(), this.imgUrl, this.iconView);
        this.titleText.setText(this.title);
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        // Before the view exists only the field is stored, and initViews loads it later.
        if (this.iconView != null) {
            ImageLoader.loadUrl(this.getContext(), imgUrl, this.iconView);
        }

    }

    public void setTitle(String title) {
        this.title = title;
        // As with the image, the text is applied later by initViews when the view is not yet
        // created.
        if (this.titleText != null) {
            this.titleText.setText(title);
        }

    }

    /**
     * Worked example with a 1080 by 2340 screen and a 20 px dimen: width is 1080. In portrait the
     * root and card are 1080 wide with no margins. In landscape the root is 1160 and the card is
     * 1000 with 40 px margins on each side. The shadow view is 1120 in both cases.
     */
    public final void updateLayoutSize() {
        int width = Math.min(ScreenUtils.getScreenWidth(this.getContext()), ScreenUtils.getScreenHeight(this.getContext()));
        int minimumLineWidth = (int) getResources().getDimension(R.dimen.width_size_default_20);
        this.fileOpeRoot = (ConstraintLayout)this.rootView.findViewById(R.id.constraint_file_ope_root);
        // Landscape widens the root by four dimen units, which covers the card's two side margins
        // with room to spare.
        int rootWidth = !this.portrait ? width + 4 * minimumLineWidth : width;
        if (this.fileOpeRoot != null) {
            this.rootLayoutParams = this.fileOpeRoot.getLayoutParams();
        }

        // The existing params are reused when the root is found. Otherwise new params are created
        // and kept in the field without being applied.
        if (this.rootLayoutParams == null) {
            this.rootLayoutParams = new ViewGroup.LayoutParams(rootWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.rootLayoutParams.width = rootWidth;
            this.rootLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (this.fileOpeRoot != null) {
            this.fileOpeRoot.setLayoutParams(this.rootLayoutParams);
        }

        this.cardView = (CardView)this.rootView.findViewById(R.id.card_file_ope);
        if (this.cardView != null) {
            // The cast assumes the card sits directly in a ConstraintLayout.
            this.cardLayoutParams = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)this.cardView.getLayoutParams();
        }

        if (this.cardLayoutParams == null) {
            this.cardLayoutParams = new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // This branch applies the landscape narrowing only to existing params. Fresh params
            // keep the full width but still get the margins below.
            this.cardLayoutParams.width = this.portrait ? width : width - 4 * minimumLineWidth;
            this.cardLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        this.cardLayoutParams.leftMargin = this.portrait ? 0 : 2 * minimumLineWidth;
        this.cardLayoutParams.rightMargin = this.portrait ? 0 : 2 * minimumLineWidth;
        if (this.cardView != null) {
            this.cardView.setLayoutParams(this.cardLayoutParams);
            // Elevation is 0 in portrait and one dimen unit in landscape.
            this.cardView.setCardElevation(this.portrait ? 0.0F : this.getResources().getDimension(R.dimen.width_size_default_20));
        }

        this.shadowView = (SCardView)this.rootView.findViewById(R.id.constraint_shadow);
        int shadowWidth = width + 2 * minimumLineWidth;
        // Unlike the root and the card, shadowView is used without a null check, so both layout
        // files must contain it.
        ViewGroup.LayoutParams shadowParams = this.shadowView.getLayoutParams();
        if (shadowParams == null) {
            shadowParams = new ViewGroup.LayoutParams(shadowWidth, (int)this.getResources().getDimension(R.dimen.width_size_default_40));
        } else {
            shadowParams.width = shadowWidth;
            shadowParams.height = (int)this.getResources().getDimension(R.dimen.width_size_default_40);
        }

        this.shadowView.setLayoutParams(shadowParams);
        // INVISIBLE keeps the shadow view's space in landscape, whereas GONE would collapse it.
        this.shadowView.setVisibility(this.portrait ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.isLargeScreen = ScreenUtils.isLargeScreen(context);
        // Replaced by a new grid manager in initViews each time the view is built.
        this.layoutManager = new GridLayoutManager(context, 4);
    }

    @Override
    public void initPresenter() {
        this.viewModel = new ViewModelProvider(this.requireActivity()).get(DismissViewModel.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes sizes from the new screen dimensions and the portrait field on the existing
        // views.
        this.updateLayoutSize();
    }
}
