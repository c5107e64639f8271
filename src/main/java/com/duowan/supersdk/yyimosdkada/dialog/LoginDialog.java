/*
 * The constructor only creates a plain non-cancelable dialog. The setters choose whether the Later
 * choice appears and who is told. show builds the icon and the choice buttons and displays them.
 * Each button closes the dialog and then calls exactly one listener method picked by its index.
 */
package com.duowan.supersdk.yyimosdkada.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.supersdk.util.UIUtils;
import com.example.yyimosdkada.R;

/**
 * First login: through the partner app, as a guest, or later. Each choice closes the dialog and
 * tells the listener.
 */
public class LoginDialog {
    private final Activity activity;
    private final Dialog dialog;
    /**
     * The Later choice appears by default; setShowLater(false) must be called before show to leave
     * it out.
     */
    private boolean showLater = true;
    private ILoginListener listener;

    public LoginDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
    }

    public void setShowLater(boolean showLater) {
        this.showLater = showLater;
    }

    /**
     * Only the listener set at click time is used, so it can be set or replaced after show.
     */
    public void setListener(ILoginListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a new layout and replaces the dialog's content, so settings changed between
     * calls take effect on the next show.
     */
    public void show() {
        int padding = UIUtils.dp2px(activity, 16f);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(activity);
        // The icon comes from the app module's own mipmap resources.
        icon.setImageResource(R.mipmap.ic_ludo);
        layout.addView(icon);
        // The third argument is the choice index: 0 calls imoLogin, 1 calls gLogin and 2 calls
        // later.
        addChoice(layout, "Log in with imo", "#2ca6f4", 0);
        addChoice(layout, "Play as guest", "#F4732c", 1);
        if (showLater) {
            addChoice(layout, "Later", "#aeaeae", 2);
        }
        dialog.setContentView(layout);
        dialog.show();
    }

    private void addChoice(LinearLayout layout, String text, String color, final int choice) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each choice sits 10dp below the view before it and spans the full width.
        params.topMargin = UIUtils.dp2px(activity, 10f);
        layout.addView(CommonImoDialog.button(activity, text, color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so the listener can show another screen at once.
                dialog.dismiss();
                if (listener == null) {
                    return;
                }
                if (choice == 0) {
                    listener.imoLogin();
                } else if (choice == 1) {
                    listener.gLogin();
                } else {
                    listener.later();
                }
            }
        }), params);
    }

    public interface ILoginListener {
        void imoLogin();

        void gLogin();

        void later();
    }
}
