/*
 * Builds a notice dialog with a bold title and HTML body text. It sits as a white box centred in a
 * full-screen window with a transparent, undimmed background. setTitle and setContent return this
 * so they can be chained, and show displays the dialog only if it is not already showing. The
 * dialog is created non-cancelable, so the back key and outside touches do not close it.
 */
package com.duowan.supersdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.supersdk.util.UIUtils;

public class InitNoticeDialog{
    protected Dialog dialog;
    private TextView mTitleView;
    private TextView mContentView;
    public InitNoticeDialog(Context context) {
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            int color = Color.parseColor("#00000000");
            window.setBackgroundDrawable(new ColorDrawable(color));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The no-title feature has to be requested before setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(pa);
        // The box is 80% of the screen width and 300 dp tall. For example, a 1080 px wide screen
        // gives an 864 px wide box.
        int width = (int) (0.8 * UIUtils.getScreenWidth(context));
        int height = UIUtils.dp2px(context, 300);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(getView(context), params);
        dialog.setContentView(relativeLayout);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The window fills the screen so the RelativeLayout's CENTER_IN_PARENT rule can centre the
        // box. The transparent background leaves only the box visible.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
    }

    /**
     * Creates the title and content views that the setters write to. An override that does not
     * assign them leaves the setters doing nothing, because of their null checks.
     */
    protected View getView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        layout.setOrientation(LinearLayout.VERTICAL);
        mContentView = new TextView(context);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.parseColor("#464646"));
        mTitleView.setTextSize(16);
        mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTitleView.setGravity(Gravity.CENTER);
        // The title row is 45 dp high. The content fills the rest of the box with 15 dp margins on
        // both sides.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp2px(context, 45));
        layout.addView(mTitleView, titleParams);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.leftMargin = UIUtils.dp2px(context, 15f);
        contentParams.rightMargin = UIUtils.dp2px(context, 15f);
        layout.addView(mContentView, contentParams);
        return layout;
    }

    public InitNoticeDialog setTitle(String text) {
        if(mTitleView != null) {
            mTitleView.setText(text);
        }
        return this;
    }
    public InitNoticeDialog setContent(String text) {
        if(mContentView != null) {
            // The text is parsed as HTML, so tags style the content and plain text is shown as
            // written.
            mContentView.setText(Html.fromHtml(text));
        }
        return this;
    }

    public void show() {
           if (dialog != null && !dialog.isShowing()) {
               dialog.show();
           }
       }
}
