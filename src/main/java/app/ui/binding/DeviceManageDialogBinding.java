/*
 * Gives typed access to the views of the dialog_device_manage layout. inflate creates the layout,
 * can add it to a parent, and passes the layout root to bind. bind looks up each required child by
 * ID in a fixed order and hands the results to the constructor, which keeps them in final fields.
 * The first lookup that returns null ends the chain, and bind throws a NullPointerException naming
 * that ID. The root must be a ConstraintLayout, and it serves as both rootView and contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class DeviceManageDialogBinding {
    public final ConstraintLayout rootView;
    public final ConstraintLayout contentLayout;
    public final RecyclerView deviceRecycler;
    public final TextView aiTitleText;
    public final View dividerLine;
    public final View viewRoot;

    public DeviceManageDialogBinding(ConstraintLayout rootView, CardView cardDevice,
            ConstraintLayout contentLayout, RecyclerView deviceRecycler, TextView aiTitleText, View dividerLine, View viewRoot) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.deviceRecycler = deviceRecycler;
        this.aiTitleText = aiTitleText;
        this.dividerLine = dividerLine;
        this.viewRoot = viewRoot;
    }

    /**
     * id is reassigned before each lookup, so at the throw it holds the ID tried last. That is the
     * one reported, and IDs after it are never checked.
     */
    public static DeviceManageDialogBinding bind(View rootView) {
        int id = R.id.card_device;
        CardView cardDevice = rootView.findViewById(id);
        if (cardDevice != null) {
            // This is an unchecked cast. It runs only once card_device is found, and a root of any
            // other type throws ClassCastException here.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            id = R.id.recycler_device;
            RecyclerView deviceRecycler = rootView.findViewById(id);
            if (deviceRecycler != null) {
                id = R.id.tv_ai_title;
                TextView aiTitleText = rootView.findViewById(id);
                if (aiTitleText != null) {
                    id = R.id.view_line;
                    View dividerLine = rootView.findViewById(id);
                    if (dividerLine != null) {
                        id = R.id.view_root;
                        View viewRoot = rootView.findViewById(id);
                        if (viewRoot != null) {
                            return new DeviceManageDialogBinding(contentLayout,
                                    cardDevice,
                                    contentLayout,
                                    deviceRecycler,
                                    aiTitleText,
                                    dividerLine,
                                    viewRoot);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static DeviceManageDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the call returns the layout root, which bind needs, while
        // parent still supplies its layout params.
        View root = inflater.inflate(R.layout.dialog_device_manage, parent, false);
        if (attachToParent) {
            // parent must be non-null here, or addView throws.
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
