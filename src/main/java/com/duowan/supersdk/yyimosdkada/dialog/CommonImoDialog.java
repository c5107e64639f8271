/*
 * The constructor builds the whole view tree in code from a Builder: a title, a padded content
 * text and a row of two equal buttons. The buttons close the dialog and then call the listener.
 * show only displays it. Builder gathers the texts and the listener, and each create makes a new
 * dialog.
 */
package com.duowan.supersdk.yyimosdkada.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.supersdk.util.UIUtils;

/**
 * A title, a text and two buttons: confirm and cancel each close the dialog and tell the listener.
 */
public class CommonImoDialog {
    private final Dialog dialog;

    /**
     * Every view is made here once, so later changes to the Builder do not reach a dialog already
     * created.
     */
    private CommonImoDialog(final Builder builder) {
        Activity activity = builder.activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so the back key and outside touches leave it open; only
        // the two buttons close it.
        dialog.setCancelable(false);
        // One 16dp padding is used for the panel and, above and below, for the content text.
        int padding = UIUtils.dp2px(activity, 16f);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        // A null title or content shows as empty text, because TextView treats null as "".
        title.setText(builder.title);
        title.setTextColor(Color.parseColor("#464646"));
        title.setTextSize(18f);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        TextView content = new TextView(activity);
        content.setText(builder.content);
        content.setTextColor(Color.parseColor("#494848"));
        content.setPadding(0, padding, 0, padding);
        layout.addView(content);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel is added first, so it sits on the left and confirm sits on the right.
        buttons.addView(button(activity, builder.cancelText, "#aeaeae", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener can open
                // another dialog over a closed one.
                dialog.dismiss();
                // Without a listener, a click only closes the dialog.
                if (builder.listener != null) {
                    builder.listener.onCancel();
                }
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(activity, builder.confirmText, "#F4732c", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.onConfirm();
                }
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        dialog.setContentView(layout);
    }

    /**
     * A package-private helper that LoginDialog reuses. It makes a TextView styled as a button
     * with white text and a solid background.
     */
    static TextView button(Activity activity, String text, String color, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16f);
        button.setGravity(Gravity.CENTER);
        // The color must be a string parseColor accepts, such as "#F4732c"; any other string
        // throws IllegalArgumentException.
        button.setBackgroundColor(Color.parseColor(color));
        // A 10dp padding on all sides sets the button's touch area around its text.
        int padding = UIUtils.dp2px(activity, 10f);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * The isShowing check makes repeated calls to show harmless while the dialog is up.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public interface IDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Any field left unset stays null; a null listener means the buttons only close the dialog.
     */
    public static class Builder {
        private final Activity activity;
        private String title;
        private String content;
        private String confirmText;
        private String cancelText;
        private IDialogClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setListener(IDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each create builds a new dialog with its own views from the Builder's current values.
         */
        public CommonImoDialog create() {
            return new CommonImoDialog(this);
        }
    }
}
