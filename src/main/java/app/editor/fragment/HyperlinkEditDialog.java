/*
 * Shows a bottom-sheet dialog for editing a topic's hyperlinks. The caller calls init first with
 * the hyperlink group and the current diagram page. The dialog copies the entries into linkItems,
 * which the list adapter shares, so deletes, adds and edits show up in the list straight away and
 * set the edited flag. Tapping a row, or View in its popup menu, opens web links in a browser or
 * jumps to a topic link's target, on this page or another one. The mode value, set from a LiveData
 * bus, decides whether a jump selects the topic in the editor or only records its id, which is
 * posted when the dialog is dismissed.
 */
package app.editor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.Observer;

import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.sector.geom.ScreenScale;
import app.hyperlink.HyperlinkEntry;
import app.hyperlink.HyperlinkGroup;
import app.common.ToastUtils;
import app.analytics3.AppController;
import app.theme.ThemeColors;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.List;
import java.util.Vector;

public class HyperlinkEditDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    /**
     * The adapter is handed this same Vector, so removing or inserting here changes what the list
     * shows; the notify calls only tell it which rows to redraw.
     */
    public Vector<HyperlinkEntry> linkItems;//待编辑的超链接列表
    public PopupWindow popupWindow;//操作项菜单弹窗
    public TextView editView;
    public TextView deleteView;
    public TextView viewView;
    public ConstraintLayout rootLayout;
    public View divider;
    public TextView titleView;
    public TextView finishView;
    public CardView menuCard;
    public RecyclerView recyclerView;
    public EditText inputEdit;
    public AppCompatImageView newButton;
    /**
     * Kept apart from linkItems: linkItems is a new Vector, so removals and insertions in the
     * dialog never reach this group's own list.
     */
    public HyperlinkGroup linkList;//储存初始的超链接列表
    public boolean edited = false; //是否修改了超链接
    public float scale;//屏幕密度
    /**
     * Index given to the next link made with the new button; it starts at the count of existing
     * links plus one, so with 3 links the first new one gets 4, the next 5.
     */
    public int nextId;//新增的超链接索引
    public int statusBarHeight;
    public HyperlinkAdapter adapter;
    public HyperlinkEntry editingLink;//正在编辑的超链接
    /**
     * Set from the row's layout position when its action button is tapped; the new button resets
     * it to -1, which the finish handler reads as "add a new link" instead of "edit in place".
     */
    public int selectedIndex = -1;//要操作的超链接位置
    public int topicId = 0;
    public DiagramPage mindMap;
    /**
     * Updated by the bus observer in initView; navigateToTopic and applyLink branch on it.
     */
    public int mode; //0：应用超链接为当前页的跳转 1：只用作切换大纲主题

    public static HyperlinkEditDialog newInstance() {
        Bundle args = new Bundle();
        HyperlinkEditDialog dialog = new HyperlinkEditDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public boolean isEdited() {
        return edited;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_hyperlink_edit;
    }

    /**
     * Must run before onViewCreated, because the adapter is built from linkItems and would get
     * null otherwise, failing on its first getItemCount.
     */
    public void init(HyperlinkGroup hyperlinkList, DiagramPage mindMap) {
        this.linkList = hyperlinkList;

        this.mindMap = mindMap;

        linkItems = new Vector<>();

        for (int i = 0; i < linkList.size(); i++) {
            // Each entry object is added as is, so an address change made in the dialog changes
            // the same object that getLinks returned.
            linkItems.add(linkList.getLinks().get(i));
        }

        // Counts up from the original size, not from linkItems, so ids stay the same after rows
        // are deleted.
        nextId = linkList.size() + 1;
    }

    //显示操作菜单
    public final void showMenu(View anchor, int offsetX, int offsetY, int linkType) {
        if (linkType == 1) {
            viewView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            popupWindow.setHeight((int) (100 * scale));
        } else {
            viewView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            popupWindow.setHeight((int) (150 * scale));
        }
        // The offsets come from the row's action button, which moves the popup left and, near the
        // bottom of the screen, up.
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    //收起键盘
    public final void hideKeyboard() {

        // Called from the finish handler before the input is read, so the soft keyboard closes
        // even when the empty-input toast keeps the dialog in edit mode.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null && inputEdit != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //弹出键盘
    public final void showKeyboard() {

        // SHOW_IMPLICIT is a request, not a command, so the keyboard may stay hidden; focus is
        // already moved to inputEdit before this is called.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null && inputEdit != null) {
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    //跳转到当前页指定主题
    public final void navigateToTopic(String idString) {
        // idString is the link's query string; if it doesn't parse to the id of a topic on this
        // page, the method returns and the sheet stays open.
        Topic topic = mindMap.getTopicById(TextUtil.parseIntSafe(idString));
        if (topic == null) return;

        // Mode 0 selects the topic in the live editor. Mode 1 only stores its id in topicId, which
        // onDismiss posts on the bus when it is positive.
        if (mode == 0) {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc != null) doc.getEditor().selectShapeById(topic.getId(), 0x10, true, false);
        } else if (mode == 1) {
            topicId = topic.getIdValue();
        }
        // Hiding the sheet through its behavior dismisses the dialog, which runs onDismiss.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    //跳转到指定页主题
    public final void applyLink(HyperlinkEntry link) {
        // Searches every page of the current document for the link's target page, then opens it
        // and selects the target topic.
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) return;
        String idString = link.getPageName();
        // A numeric page name is matched against page ids, anything else against page names; "12"
        // matches the page whose id is 12, while "Intro" matches the page named Intro.
        boolean isNumeric = TextUtil.isNumeric(idString);
        int id = isNumeric ? TextUtil.parseIntSafe(idString) : 0;
        // Only the first matching page is used: the loop either returns when the topic is missing
        // or breaks after the switch.
        for(DiagramPage page : doc.getPages()){
            if(isNumeric? page.getId()==id : page.getName().equals(idString)){
                Topic topic = page.getTopicById(TextUtil.parseIntSafe(link.getQueryString()));
                // If the topic id is absent from the matched page, nothing is opened and the sheet
                // stays visible.
                if(topic == null) return;
                doc.getEditor().openPage(page, 3);
                // Editing and selection on the old page are cleared before the page change is
                // flagged, so no stale node carries over to the opened page.
                doc.getEditor().cancelEditing();
                doc.getEditor().setSelectedNode(null);
                doc.getEditor().setPageChanged(true);
                // As in navigateToTopic, only mode 0 leaves edit mode, redraws and selects the
                // topic; mode 1 only switches the page.
                if(mode == 0) {
                    doc.getEditor().exitEditMode();
                    doc.getEditor().hidePopups();
                    doc.getEditor().refreshCanvas();
                    doc.getEditor().selectShapeById(topic.getId(), 0x10, true, false);
                }
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Bound to the view lifecycle owner, so the observer stops when the dialog's view is
        // destroyed and a new one is added when it is recreated.
        LiveDataBus.getInstance().with("bus_key_hyperlink_mode", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mode = integer;
            }
        });
    }

    @Override
    public void initMenu(LayoutInflater inflater, ViewGroup parent) {

        // Builds the action popup that each row's button opens; it uses scale, so onAttach must
        // already have run.
        View popupView = inflater.inflate(R.layout.popup_shape_menu, parent, false);

        deleteView = popupView.findViewById(R.id.tv_shape_delete);
        viewView = popupView.findViewById(R.id.tv_shape_view);
        editView = popupView.findViewById(R.id.tv_shape_edit);
        menuCard = popupView.findViewById(R.id.card_shape_menu);
        //定义菜单中删除操作的点击事件
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // selectedIndex was set by the row button that opened this menu; with the shared
                // Vector, removing here also shrinks the adapter's count before notifyItemRemoved.
                linkItems.remove(selectedIndex);
                adapter.notifyItemRemoved(selectedIndex);
                popupWindow.dismiss();
                edited = true;
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        //定义菜单中查看操作的点击事件
        viewView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Type 3 is a web address and opens in a browser. Type 1 jumps to a topic, on this
                // page when matchesPage holds and through applyLink otherwise. Any other type only
                // shows a toast.
                if (linkItems.get(selectedIndex).getType() == 3) {
                    openUrl(linkItems.get(selectedIndex).getAddr());
                } else if (linkItems.get(selectedIndex).getType() == 1) {
                    if (linkItems.get(selectedIndex).matchesPage(mindMap)) {
                        navigateToTopic(linkItems.get(selectedIndex).getQueryString());
                    } else {
                        applyLink(linkItems.get(selectedIndex));
                    }
                } else {
                    ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_cannot_support_hypelink), false);
                }
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        //定义菜单中编辑操作的点击事件
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The entry itself is kept, not a copy, so the finish handler writes the new
                // address straight into this list item; selectedIndex stays at or above 0, so the
                // item is not added again.
                editingLink = linkItems.get(selectedIndex);
                // Swaps the list and new button for the text field and Finish; the finish handler
                // restores the list afterward.
                recyclerView.setVisibility(View.GONE);
                newButton.setVisibility(View.GONE);
                finishView.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.VISIBLE);
                String link = linkItems.get(selectedIndex).getAddr();
                inputEdit.setText(link);
                inputEdit.requestFocus();
                inputEdit.selectAll();
                popupWindow.dismiss();
                showKeyboard();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // The window is made only once and reused; its content view and size are set again on each
        // call, so the latest inflated menu is the one that shows.
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable is set together with outside-touchable so that taps outside
            // the popup dismiss it.
            Drawable transparent = ContextCompat.getDrawable(requireContext(), R.drawable.alpha_none);
            popupWindow.setBackgroundDrawable(transparent);
            // Returning false lets every touch go on to the popup's normal handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
        }
        //设置菜单视图
        popupWindow.setContentView(popupView);
        popupWindow.setWidth((int) (90 * scale));
        popupWindow.setHeight((int) (150 * scale));

    }

    //应用主题
    @Override
    public void applyTheme(boolean isNight) {

        // Night mode uses dark backgrounds with light text, and day mode the reverse; the popup
        // card uses deep gray at night so it stands out from the sheet.
        rootLayout.setBackgroundColor(isNight ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
        divider.setBackgroundColor(isNight ? ThemeColors.colorTabText : ThemeColors.colorDeepGray);
        titleView.setBackgroundColor(isNight ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
        titleView.setTextColor(isNight ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        finishView.setTextColor(isNight ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        inputEdit.setTextColor(isNight ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        inputEdit.setHintTextColor(isNight ? ThemeColors.colorTabText : ThemeColors.colorSilver);
        newButton.setColorFilter(isNight ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        menuCard.setCardBackgroundColor(isNight ? ThemeColors.colorDeepGray : ThemeColors.colorSurfaceWhite);
        deleteView.setTextColor(isNight ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        editView.setTextColor(isNight ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        viewView.setTextColor(isNight ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);

    }

    @Override
    public void updateVisibility(boolean isNight) {
        // Despite its name, the flag controls the edit controls: Delete, Edit and the new button
        // show only when it is true.
        deleteView.setVisibility(isNight ? View.VISIBLE : View.GONE);
        editView.setVisibility(isNight ? View.VISIBLE : View.GONE);
        newButton.setVisibility(isNight ? View.VISIBLE : View.GONE);
        // The flag is sent as a Boolean payload, so each row runs the partial bind path, which
        // only refreshes its action button.
        if (adapter != null)
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), isNight);
    }

    //打开浏览器
    public void openUrl(String urlString) {
        if (TextUtils.isEmpty(urlString)) return;

        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            urlString = "http://" + urlString;
        }

        Intent intent = new Intent();
        // The intent uses the generic VIEW action, so the system picks a browser or other handler
        // for the URI.
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(urlString);
        intent.setData(uri);

        getContext().startActivity(intent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Density is read here, before any view code, because initMenu, showMenu and the adapter
        // all scale dp values by it.
        scale = ScreenScale.getDensity();
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化视图
        rootLayout = view.findViewById(R.id.constraint_hyperlink);
        divider = view.findViewById(R.id.view_line_hyperlink);
        titleView = view.findViewById(R.id.tv_hyperlink_title);
        finishView = view.findViewById(R.id.tv_hyperlink_finish);
        recyclerView = view.findViewById(R.id.recycleview_hyperlink_edit);
        inputEdit = view.findViewById(R.id.et_hyperlink_edit);
        newButton = view.findViewById(R.id.iv_hyperlink_new);
        //设置recycleview
        adapter = new HyperlinkAdapter(linkItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //定义新建按钮的点击事件
        finishView.setOnClickListener(this);
        newButton.setOnClickListener(this);

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes the action popup as well, so it does not stay on screen after the sheet is gone.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // topicId is set only in mode 1 by navigateToTopic, so in mode 0 nothing is posted.
        if (topicId > 0)
            LiveDataBus.getInstance().with("bus_key_outline_hyperlink_switch_topic").post(topicId);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {

        if (view.getId() == newButton.getId()) {
            selectedIndex = -1;
            recyclerView.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.VISIBLE);
            newButton.setVisibility(View.GONE);
            inputEdit.setText("https://");
            inputEdit.requestFocus();
            inputEdit.selectAll();
            editingLink = new HyperlinkEntry();
            editingLink.setType(3);
            editingLink.setAddr("https://");
            editingLink.setIdx(nextId);
            nextId++;
            showKeyboard();
        } else if (view.getId() == finishView.getId()) {
            hideKeyboard();
            // An empty field shows a toast and returns, leaving the text field open; the click is
            // still tracked before returning.
            String url = inputEdit.getText().toString();
            if (TextUtils.isEmpty(url)) {
                ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_hyperlink_is_null), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            editingLink.setAddr(url);
            // A negative index means a new link, which is added at the top; an edited link was
            // changed in place through setAddr above.
            if (selectedIndex < 0) {
                linkItems.add(0, editingLink);
            }

            // A full refresh is used because a row may have been added at position 0 or a row's
            // text changed in place.
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.GONE);
            finishView.setVisibility(View.INVISIBLE);
            newButton.setVisibility(View.VISIBLE);
            edited = true;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public Vector<HyperlinkEntry> getLinkList() {
        return linkItems;
    }

    //适配器
    public class HyperlinkAdapter extends RecyclerView.Adapter<HyperlinkAdapter.HyperlinkViewHolder> {

        /**
         * Replaced in the constructor by the dialog's linkItems, so the adapter and the dialog
         * work on one list.
         */
        public Vector<HyperlinkEntry> links = new Vector<>();

        public HyperlinkAdapter(Vector<HyperlinkEntry> links) {
            this.links = links;
        }

        @Override
        public int getItemCount() {
            return links.size();
        }

        @Override
        public HyperlinkViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new HyperlinkAdapter.HyperlinkViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_hyperlink_dialog, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HyperlinkViewHolder holder, int pos) {
            //设置链接文字
            if (links.get(pos).getType() == 3) {
                holder.contentView.setText(links.get(pos).getAddr());
            } else if (links.get(pos).getType() == 1) {
                holder.contentView.setText(links.get(pos).getDescription());
            } else {
                holder.contentView.setText(links.get(pos).getAddr());
            }
            //隐藏分割线
            if (pos == links.size() - 1 || links.size() == 0) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            //设置操作按钮的大小
            holder.opeButton.setPadding((int) (17 * scale), (int) (17 * scale), (int) (17 * scale), (int) (17 * scale));

            // Row colors are set only while dark mode is on; otherwise the item layout's own
            // colors stay.
            if (ThemeColors.isDarkModeEnabled()) {
                holder.contentView.setBackgroundColor(nightMode ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite);
                holder.contentView.setTextColor(nightMode ? ThemeColors.colorWhite : ThemeColors.colorDark);
                holder.opeButton.setColorFilter(nightMode ? ThemeColors.colorWhite : ThemeColors.colorDark);
                holder.lineView.setBackgroundColor(nightMode ? ThemeColors.colorTabText : ThemeColors.colorDeepGray);
            }

            // The action button follows the expanded flag, so in read-only state the rows only
            // respond to taps on their text.
            holder.opeButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onBindViewHolder(@NonNull HyperlinkViewHolder holder, int position, @NonNull List<Object> payloads) {

            // With no payload the normal full bind runs. A Boolean payload, as sent by
            // updateVisibility, only re-applies the action button visibility from the expanded
            // field, not from the payload's value.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (payloads.get(0) instanceof Boolean) {
                    holder.opeButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
                }
            }
        }

        //列表项的控件
        public class HyperlinkViewHolder extends RecyclerView.ViewHolder {

            public TextView contentView;
            public AppCompatImageView opeButton;
            public View lineView;

            public HyperlinkViewHolder(@NonNull View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.tv_hyperlink_content);
                opeButton = itemView.findViewById(R.id.iv_hyperlink_ope);
                lineView = itemView.findViewById(R.id.view_hyperlink_line);
                //定义超链接按钮的点击事件
                opeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The layout position is stored on the dialog so the popup's Delete, View
                        // and Edit handlers know which entry to act on.
                        selectedIndex = getLayoutPosition();
                        //获取视图的位置
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        // If less than 150dp is left between the button and the screen bottom
                        // (minus the status bar), the popup is raised by its full height. For
                        // example, with scale 3, screenHeight 2000, status bar 75 and y 1500, 425
                        // is less than 450, so it opens above. Otherwise it is raised by the
                        // button's height so it starts level with the button.
                        if (screenHeight - statusBarHeight - location[1] < 150 * scale) {
                            showMenu(view, (int) (-80 * scale), (int) (-150 * scale), links.get(selectedIndex).getType());
                        } else {
                            showMenu(view, (int) (-80 * scale), -opeButton.getHeight(), links.get(selectedIndex).getType());
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Follows the same type rules as the popup's View action, but without a
                        // popup to dismiss.
                        int position = getLayoutPosition();
                        if (links.get(position).getType() == 3) {
                            openUrl(links.get(position).getAddr());
                        } else if (links.get(position).getType() == 1) {
                            if (links.get(position).matchesPage(mindMap)) {
                                navigateToTopic(links.get(position).getQueryString());
                            } else {
                                applyLink(links.get(position));
                            }
                        } else {
                            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_cannot_support_hypelink), false);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
        }

    }
}
