/*
 * Shows a page's server-provided operation in one of four forms: an extra RecyclerView row, a
 * bottom snackbar, an image dialog or an image carousel. showOperation maps the host page to a
 * tag, looks up the operation in the given map or the static cache, and dispatches on its type.
 * The row, snackbar and dialog forms each call shouldShow and then recordShown before showing, so
 * the stored count and time for each tag limit later displays. The carousel form does neither.
 * Every tap goes to Router with a fixed source title for the tag and is then passed to the click
 * tracking helper.
 */
package app.operation.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.ednet.retrofit.model.common.ShowData;
import com.melnoro.ednet.retrofit.model.operation.OperationData;
import com.melnoro.mindmaster.view.app_view.member.MemberCenterActivity;
import com.melnoro.mindmaster.view.custom_view.banner.CustomCircleIndicator;
import com.melnoro.mindmaster.view.custom_view.snackbar.CommonSnackbar;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.analytics3.AppController;
import app.cloud.file.rename.CloudFileListFragment;
import app.community.home.CommunityFragment;
import app.member.center.MemberCenterFragment;
import app.member.center.MemberPurchaseViewModel;
import app.mine.profile.MineFragment;
import app.router.Router;
import app.ui.binding.OperationBannerBinding;
import app.ui.dialog.SingleImageDialog;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.view.GsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Static helpers that pick a page's operation by tag and decide from a per-tag record in PrefsUtils
 * whether it may be shown. They display it as a list row, snackbar, dialog or banner.
 */
public class OperationBanners {

    // cache of all operation data, by tag
    public static final Map<String, OperationData> operations = new HashMap<>();

    /**
     * Merges into the shared cache; an entry for a tag that is already present is replaced.
     */
    public static void putOperations(Map<String, OperationData> map) {
        operations.putAll(map);
    }

    /**
     * The four tags that getTagForPage can return besides the empty string.
     */
    public static String[] getTags() {
        return new String[] {
                "filelist",
                "sns",
                "mine",
                "pay"
        };
    }

    /**
     * Maps a tag to the fixed source title passed to Router. An unknown tag gets the generic
     * title.
     */
    public static String getBannerTitle(String tag, OperationData.BannerData data) {
        if ("filelist".equals(tag)) {
            return "App-【运营位】首页";
        } else if ("sns".equals(tag)) {
            return "App-【运营位】社区";
        } else if ("mine".equals(tag)) {
            return "App-【运营位】我的界面Banner";
        } else if ("pay".equals(tag)) {
            return "App-【运营位】会员页";
        }

        return "App-【运营位】";
    }

    // cached data by tag
    public static OperationData.BannerData loadBannerData(String tag) {
        // Reads the JSON that recordShown saved under the tag's key. Any read or parse exception
        // yields null, which shouldShow treats as never shown.
        try {
            String key = cacheKey(tag);
            String cache = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), key, "");
            return GsonUtils.fromJson(cache, OperationData.BannerData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a page object to its tag by type. Any other page gets the empty string, which
     * showOperation then looks up like any other key.
     */
    public static String getTagForPage(Object page) {
        if (page instanceof CloudFileListFragment) {
            return "filelist";
        } else if (page instanceof CommunityFragment) {
            return "sns";
        } else if (page instanceof MineFragment) {
            return "mine";
        } else if ((page instanceof MemberCenterActivity) || (page instanceof MemberCenterFragment) || (page instanceof MemberPurchaseViewModel)) {
            return "pay";
        }

        return "";
    }

    // cache key by tag
    public static String cacheKey(String tag) {
        return "OperationData_" + tag;
    }

    /**
     * Decides from the stored record for the tag whether showData may be shown now. The limit and
     * repeat checks apply only when the new entry has show settings and the same id as the stored
     * one. An entry with a different id shows at once and keeps its own count.
     */
    public static boolean shouldShow(String tag, OperationData.BannerData showData) {
        OperationData.BannerData cache = loadBannerData(tag);
        if (cache == null) {
            return true;
        }

        if (showData == null) {
            return false;
        }

        ShowData show = showData.show;
        // When neither check blocks, the stored count is copied into showData, so recordShown
        // continues counting from it.
        if (show != null && Objects.equals(cache.id, showData.id)) {
            // shown as often as allowed
            if (cache.show.showedCount >= show.limit) {
                return false;
            }
            // repeat is in days and is converted to milliseconds, and the 24L keeps the product in
            // long arithmetic. For example, repeat 1 with the last show 10 hours ago gives
            // 36,000,000 <= 86,400,000, so the entry is not shown.
            if ((System.currentTimeMillis() - cache.show.lastShowTime) <= show.repeat * 24L * 60L * 60L * 1000L) {
                // last shown within the repeat interval (in days)
                return false;
            }

            // keep the count
            show.showedCount = cache.show.showedCount;
        }

        return true;
    }

    /**
     * Must follow shouldShow for the same data, because shouldShow carries the stored count into
     * showData.show. This method then increments that count in place, stamps the time and saves
     * the whole entry as JSON, so a stored count of 2 becomes 3.
     */
    public static void recordShown(String tag, OperationData.BannerData showData) {
        ShowData show = showData.show;
        // Without show settings, the record is overwritten with an empty string instead of the
        // entry.
        if (show == null) {
            PrefsUtils.putDefaultValue(AppController.getApplication(), cacheKey(tag), "");
            return;
        }

        // count this show and remember when it happened
        show.showedCount++;
        show.lastShowTime = System.currentTimeMillis();

        String data = GsonUtils.toJson(showData);
        PrefsUtils.putDefaultValue(AppController.getApplication(), cacheKey(tag), data);
    }

    /**
     * Adds an image carousel of all of the operation's banners to parent and makes parent visible.
     * It does no shouldShow check and records nothing.
     */
    public static Banner createBanner(ViewGroup parent, OperationData operation) {
        Context context = parent.getContext();
        parent.setVisibility(View.VISIBLE);

        // inflate banner
        OperationBannerBinding binding = OperationBannerBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
        );
        Banner banner = binding.getRoot();
        // The view is inflated without attaching it, so the binding's layout params can be passed
        // to addView explicitly.
        parent.addView(banner, banner.getLayoutParams());

        // Indicator sizes are given in dp and converted to pixels for this context.
        CustomCircleIndicator indicator = new CustomCircleIndicator(context);
        indicator.setBgRadius(DensityUtils.dpToPx(context, 7.0F));
        indicator.setBgColor(AppController.getColorCompat(R.color.black_alpha_50));
        indicator.setPaddingH(DensityUtils.dpToPx(context, 8.0F));
        indicator.setPaddingV(DensityUtils.dpToPx(context, 4.0F));
        indicator.requestLayout();

        BannerImageAdapter<OperationData.BannerData> bannerAdapter = new BannerImageAdapter<OperationData.BannerData>(operation.banners) {
            @Override
            public void onBindView(BannerImageHolder holder, OperationData.BannerData data, int position, int size) {
                // Each page loads its image with 12dp rounded corners and sends a tap through that
                // page's own action.
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(holder.imageView).load(data.image)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dpToPx(context, 12.0F))))
                        .into(holder.imageView);

                holder.itemView.setOnClickListener(v -> {
                    Router.handleActionWithSource(context, data.action, getBannerTitle(operation.tag, data));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
        };
        banner.setAdapter(bannerAdapter)
                .setIndicator(indicator)
                .setIndicatorGravity(2);

        return banner;
    }

    /**
     * The record is saved before the dialog is shown, so the display counts even if the dialog is
     * closed at once.
     */
    public static void showDialog(FragmentManager manager, OperationData operationData) {
        if (operationData == null) {
            return;
        }

        OperationData.BannerData bannerData = operationData.getFirstData();
        if (bannerData == null || !shouldShow(operationData.tag, bannerData)) {
            return;
        }

        // shown
        recordShown(operationData.tag, bannerData);

        SingleImageDialog dialog = SingleImageDialog.newInstance(bannerData.image);
        dialog.setClickListener(v -> {
            try {
                // The link comes from action.url. Any exception here is caught, so the tracking
                // call below still runs.
                Router.handleUrlWithSource(dialog.requireActivity(), bannerData.action.url, getBannerTitle(operationData.tag, bannerData));
            } catch (Exception e) {
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The fragment tag includes the banner id, so dialogs for different banners use different
        // tags.
        dialog.show(manager, "TipSingleImageDialogFrament" + bannerData.id);
    }

    // 使用 banner 数据填充 recyclerview
    public static boolean attachToRecycler(RecyclerView recyclerView, OperationData operationData) {
        if (operationData == null) {
            return false;
        }

        OperationData.BannerData data = operationData.getFirstData();
        if (data == null || !shouldShow(operationData.tag, data)) {
            return false;
        }

        recordShown(operationData.tag, data);
        // OperationAdapter takes over the recycler's current adapter, so the recycler must already
        // have one. The method returns true only when the row was added.
        recyclerView.setAdapter(new OperationAdapter(recyclerView, operationData));
        return true;
    }

    /**
     * Shows a bottom snackbar on anchor with the first entry's title, its first button if there is
     * one, and a close icon.
     */
    public static void showSnackbar(View anchor, OperationData operationData) {
        if (operationData == null) {
            return;
        }

        OperationData.BannerData data = operationData.getFirstData();
        if (data == null || !shouldShow(operationData.tag, data)) {
            return;
        }

        recordShown(operationData.tag, data);

        CommonSnackbar snackbar = CommonSnackbar.make(anchor, R.layout.layout_operation_bottom_snackbar, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = snackbar.getView();
        TextView titleView = view.findViewById(R.id.tv_operation_title);
        TextView btnView = view.findViewById(R.id.tv_operation_btn_title);
        View closeView = view.findViewById(R.id.iv_operation_btn_close);

        titleView.setText(data.title);
        // Only the first button is used; with no buttons, the button view is hidden.
        if (data.btns != null && data.btns.size() > 0) {
            btnView.setText(data.btns.get(0).title);
            btnView.setOnClickListener(v -> {
                ActionData action = data.btns.get(0).action;
                if (action != null) {
                    Router.handleActionWithSource(anchor.getContext(), action, getBannerTitle(operationData.tag, data));
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            btnView.setVisibility(View.GONE);
        }

        // The snackbar body is clickable only when the entry has an action.
        if (data.action != null) {
            view.setOnClickListener(v -> {
                Router.handleActionWithSource(anchor.getContext(), data.action, getBannerTitle(operationData.tag, data));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        closeView.setOnClickListener(v -> {
            snackbar.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        snackbar.show();
    }

    // shows the operation for the host page in the way its type asks for
    public static void showOperation(Host host, Map<String, OperationData> operations) {
        // The host supplies the page object used to pick the tag and the view that each operation
        // type needs.
        if (host == null) {
            return;
        }

        try {
            // A null or empty map falls back to the static cache that putOperations fills.
            Map<String, OperationData> opLib = (operations == null || operations.size() == 0) ? OperationBanners.operations : operations;
            OperationData operation = opLib.get(getTagForPage(host.getHost()));

            if (operation == null) {
                return;
            }

            // A missing view ends here for every type, including the dialog, which does not
            // otherwise use the view.
            View view = host.findViewForType(operation.type);
            if (view == null) {
                return;
            }

            // Type 1 adds a list row, 2 a snackbar, 3 a dialog and 4 a carousel, and any other
            // type does nothing. The row and the carousel also need the view to be of the matching
            // kind.
            switch (operation.type) {
                case 1:
                    if (view instanceof RecyclerView) {
                        attachToRecycler((RecyclerView) view, operation);
                    }
                    break;
                case 3:
                    // An activity uses its own fragment manager and a fragment uses its child
                    // manager. A host of any other kind shows no dialog.
                    if (host.getHost() instanceof FragmentActivity) {
                        showDialog(((FragmentActivity) host.getHost()).getSupportFragmentManager(), operation);
                    } else if (host.getHost() instanceof Fragment){
                        showDialog(((Fragment) host.getHost()).getChildFragmentManager(), operation);
                    }
                    break;
                case 2:
                    showSnackbar(view, operation);
                    break;
                case 4:
                    if (view instanceof ViewGroup) {
                        Banner banner = createBanner((ViewGroup) view, operation);
                        // The carousel is tied to the host's lifecycle only when the host is a
                        // LifecycleOwner.
                        if (host.getHost() instanceof androidx.lifecycle.LifecycleOwner) {
                            banner.addBannerLifecycleObserver((androidx.lifecycle.LifecycleOwner) host.getHost());
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    public interface Host {

        Object getHost();

        View findViewForType(int type);
    }
}
