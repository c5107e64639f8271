/*
 * Shows an upgrade prompt built from an SdkUpdateEntity. When confirmed, it either opens the
 * update URL in a viewer or starts a download through AppDownFactory and shows its progress. The
 * constructor builds the views, creates MyHandler on the main looper with the progress views, and
 * then registers this object as the download callback. Download callbacks turn progress into
 * message 100 and errors into message 200 for that handler, which updates the widgets or shows a
 * toast. setUpdateEntity must come before the confirm button or progress updates are used, since
 * both read the entity.
 */
package com.duowan.supersdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.supersdk.download.ActivityCallBack;
import com.duowan.supersdk.download.AppDownFactory;
import com.duowan.supersdk.entity.SdkUpdateEntity;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.UIUtils;

public class UpgradeDialog implements ActivityCallBack {
    protected Dialog dialog;
    protected SdkUpdateEntity entity;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mdowningSize;
    private ProgressBar mProgressBar;
    private TextView mPkgSize;
    private TextView mConfirm;
    private Context context;
    private MyHandler myHandler;

    public UpgradeDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            int color = Color.parseColor("#00000000");
            window.setBackgroundDrawable(new ColorDrawable(color));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(pa);
        int width = (int) (0.8 * UIUtils.getScreenWidth(context));
        int height = UIUtils.dp2px(context, 300);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // If building the views throws, the error is logged and the empty container is still set
        // as content.
        try {
            relativeLayout.addView(getView(context), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(relativeLayout);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Width fills the screen. Height wraps the 300 dp box.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts non-cancelable. setUpdateEntity makes the dialog cancelable only for updates that
        // are not forced.
        dialog.setCancelable(false);
        // Must run after getView, because the handler keeps its own references to the progress
        // label and bar, which are only created there.
        myHandler = new MyHandler(Looper.getMainLooper(), mdowningSize, mProgressBar);
        registerDownload();

    }

    /**
     * Views are placed with RelativeLayout rules that refer to siblings by the fixed ids set here.
     * The content text and the progress bar are both placed just below the title, in the same
     * spot. Only one of them is shown at a time: setUpdateEntity hides the progress views, and the
     * confirm click swaps them back in.
     */
    protected View getBoldView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        int padding = UIUtils.dp2px(context, 16f);
        layout.setPadding(padding,padding,padding,padding);
        //title
        mTitleView = new TextView(context);
        mTitleView.setId(1000000+1);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTitleView.setTextColor(Color.parseColor("#464646"));
        mTitleView.setTextSize(18f);
        mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTitleView.setGravity(Gravity.CENTER);

        //line
        View lineView = new View(context);
        lineView.setId(1000000+7);
        // A 1 px grey divider 10 dp under the title. It is added last, so it draws above the other
        // views.
        RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineViewParams.addRule(RelativeLayout.BELOW, mTitleView.getId());
        lineViewParams.topMargin = UIUtils.dp2px(context, 10f);
        lineView.setBackgroundColor(Color.parseColor("#aeaeae"));
        //content
        mContentView = new TextView(context);
        mContentView.setId(1000000+2);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.BELOW, mTitleView.getId());
        contentParams.topMargin = UIUtils.dp2px(context, 20f);
        mContentView.setTextColor(Color.parseColor("#494848"));
        mContentView.setLineSpacing(1,1.5f);
        //progress bar
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setId(1000000+3);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.BELOW, mTitleView.getId());
        progressParams.topMargin = UIUtils.dp2px(context, 20f);
        mdowningSize = new TextView(context);
        mdowningSize.setId(1000000+4);
        // The downloaded-size label sits under the bar on the left and the package-size label on
        // the right. Both start at "0.0M".
        RelativeLayout.LayoutParams movedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        movedParams.addRule(RelativeLayout.BELOW, mProgressBar.getId());
        mdowningSize.setText("0.0M");
        mPkgSize = new TextView(context);
        mPkgSize.setId(1000000+5);
        RelativeLayout.LayoutParams pkgSizeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pkgSizeParams.addRule(RelativeLayout.BELOW, mProgressBar.getId());
        pkgSizeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mPkgSize.setText("0.0M");
        mConfirm = new TextView(context);
        mConfirm.setId(1000000+6);
        // The confirm button is 60 x 38 dp, centred horizontally, with a 35 dp gap above the box's
        // bottom padding.
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(UIUtils.dp2px(context, 60), UIUtils.dp2px(context, 38));
        confirmParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confirmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        confirmParams.bottomMargin = UIUtils.dp2px(context, 35f);
        mConfirm.setText("确定");
        mConfirm.setTextColor(Color.parseColor("#ffffff"));
        mConfirm.setTextSize(16f);
        mConfirm.setBackgroundColor(Color.parseColor("#F4732c"));
        mConfirm.setGravity(Gravity.CENTER);
        layout.addView(mTitleView,titleParams);
        layout.addView(mContentView, contentParams);
        layout.addView(mProgressBar, progressParams);
        layout.addView(mdowningSize, movedParams);
        layout.addView(mPkgSize, pkgSizeParams);
        layout.addView(mConfirm,confirmParams);
        layout.addView(lineView,lineViewParams);
        return layout;
    }
    protected View getView(Context context) {
        return getBoldView(context);
    }

    /**
     * Runs on the main looper, so download callbacks from any thread can update the widgets
     * through it. As an inner class it reads the dialog's context for the toast.
     */
    public class MyHandler extends Handler {
        private TextView mdowningSize;
        private ProgressBar mProgressBar;

        public MyHandler(Looper looper, TextView textView, ProgressBar progressBar) {
            super(looper);
            this.mdowningSize = textView;
            this.mProgressBar = progressBar;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 200 means a failed download. A toast is shown, and if showing it throws, the
                // error is only logged.
                case 200:
                    if (context != null) {
                        try {
                            Toast.makeText(context, "更新失败，请检查网络连接", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // 100 carries progress: arg1 is bytes downloaded and arg2 is a whole percent,
                // matching the horizontal bar's default maximum of 100.
                case 100:
                    int downloaded = msg.arg1;
                    int percent = msg.arg2;
                    mProgressBar.setProgress(percent);
                    mdowningSize.setText(JUtils.formatApkSize(downloaded));
                    break;
            }

        }
    }

    /**
     * Fills in the title, description and formatted package size. The progress views stay hidden
     * until a download starts.
     */
    public UpgradeDialog setUpdateEntity(SdkUpdateEntity entity) {
        this.entity = entity;
        mTitleView.setText(this.entity.getData().getTitle());
        mContentView.setText(entity.getData().getDescription());
        mProgressBar.setVisibility(View.INVISIBLE);
        mdowningSize.setVisibility(View.INVISIBLE);
        mPkgSize.setVisibility(View.INVISIBLE);
        mPkgSize.setText(JUtils.formatApkSize(entity.getData().getPkgsize()));
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null) {
                    // A url type of "GUIDE" (in any case) opens the URL with ACTION_VIEW. Any
                    // other type downloads the package. Failures to start a viewer are only
                    // logged.
                    if (entity.getData().getUrlType().equalsIgnoreCase("GUIDE")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(entity.getData().getUrl());
                            intent.setData(uri);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The download is created with the URL and the next version, then started
                        // by the same URL. The description is hidden so the progress views can
                        // take its place.
                        AppDownFactory.getInstance().createDownApp(context, entity.getData().getUrl(), entity.getData().getNextver());
                        AppDownFactory.getInstance().startDown(context, entity.getData().getUrl());
                        mProgressBar.setVisibility(View.VISIBLE);
                        mdowningSize.setVisibility(View.VISIBLE);
                        mPkgSize.setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Only an update that is not forced can be dismissed with the back key.
        if (!entity.getData().isForce())
            dialog.setCancelable(true);
        return this;
    }

    private void registerDownload() {
        AppDownFactory.getInstance().registerCallback(context, this);

    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void entryDownList(String gameId) {
        Log.e("tester", "entryDownList;" + gameId);
    }

    @Override
    public void start(String gameId) {
        Log.e("tester", "start;" + gameId);

    }


    @Override
    public void update(String gameId, int status, long total, long bytesPerSecond, long downloaded) {
        switch (status) {
            case 0://downloading
                // Zero bytes are skipped, so no 0% message is sent.
                if (downloaded > 0) {
                    // The percent uses the entity's package size, not the total argument. For
                    // example, 5,242,880 bytes of a 10,485,760 byte package gives 50.0, which is
                    // sent as 50.
                    float percent = downloaded * 100f / entity.getData().getPkgsize();
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.arg1 = (int) downloaded;
                    msg.arg2 = (int) percent;
                    myHandler.sendMessage(msg);
                }
                break;
            case 2://downloaded
                // On completion the bar is set to 100% and the label shows the full package size,
                // whatever count was last reported.
                Message msg = Message.obtain();
                msg.what = 100;
                msg.arg1 = (int) entity.getData().getPkgsize();
                msg.arg2 = 100;
                myHandler.sendMessage(msg);
                break;

        }
    }


    @Override
    public void error(String gameId, int errcode, String msg) {
        // Every error, whatever its code, posts 200, so the toast shows on the main thread. The
        // dialog stays open.
        Log.e("tester", "error;" + gameId);
        Message message = Message.obtain();
        message.what = 200;
        myHandler.sendMessage(message);
    }

    @Override
    public void stop(String gameId, long speed) {

    }
}
