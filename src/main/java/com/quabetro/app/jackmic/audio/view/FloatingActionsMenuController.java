/*
 * Wires the floating actions menu, its two buttons and a shadow overlay, and forwards button taps
 * to an optional ActionListener. initViews must run before setMenuVisible or any click, since it
 * looks up the views and registers this object as click and menu-update listener. Expanding the
 * menu shows the shadow and collapsing hides it. Tapping the shadow or either button collapses the
 * menu, and the buttons then notify the listener when one is set.
 */
package com.quabetro.app.jackmic.audio.view;

import android.app.Activity;
import android.view.View;

import com.quabetro.app.jackmic.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class FloatingActionsMenuController implements View.OnClickListener,
        FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    private Activity activity;
    /**
     * Optional; while null, taps on the buttons only collapse the menu.
     */
    private ActionListener listener = null;
    private FloatingActionsMenu menu;
    private View shadowView;

    public interface ActionListener {
        void onRecordClick();

        void onUploadClick();
    }

    public FloatingActionsMenuController(Activity activity) {
        this.activity = activity;
    }

    public void initViews() {
        shadowView = activity.findViewById(R.id.shadow_view);
        shadowView.setOnClickListener(this);

        menu = activity.findViewById(R.id.floating_menu);
        // The menu is made visible as part of setup, whatever visibility the layout gave it.
        menu.setVisibility(View.VISIBLE);
        menu.setOnFloatingActionsMenuUpdateListener(this);
        activity.findViewById(R.id.floating_record_button)
                .setOnClickListener(this);
        activity.findViewById(R.id.floating_file_upload_button)
                .setOnClickListener(this);

    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void onMenuReset() {

    }

    public void setMenuVisible(boolean visible) {
        menu.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.shadow_view:
                    menu.collapse();
                    break;
                case R.id.floating_record_button:
                    // Collapsing first also hides the shadow through onMenuCollapsed, before the
                    // listener runs.
                    menu.collapse();
                    if (listener != null) {
                        listener.onRecordClick();
                    }
                    break;
                case R.id.floating_file_upload_button:
                    menu.collapse();
                    if (listener != null) {
                        listener.onUploadClick();
                    }
                    break;
            }
        }
    }

    @Override
    public void onMenuExpanded() {
        shadowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMenuCollapsed() {
        shadowView.setVisibility(View.GONE);
    }
}
