package com.brirara.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

/**
 * Displays the loading dialog during the authentication process.
 */
public class LoadingDialog extends ProgressDialog {

    private static final String TAG = LoadingDialog.class.getSimpleName();
    private Activity activity;
    private Bitmap image;
    private int imageResId;

    /**
     * Instances come only from create().
     */
    private LoadingDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The dialog is indeterminate and not cancelable, so the back key cannot dismiss it.
     */
    static LoadingDialog create(final Activity activity) {

        final LoadingDialog progress = new LoadingDialog(activity);

        progress.setIndeterminate(true);

        progress.setCancelable(false);

        return progress;
    }

    /**
     * findViewById searches the content view, so this must run after setContentView.
     */
    private void setupViews() {
        findViewById(ViewIds.PROGRESS_CONTAINER).setBackgroundColor(Color.WHITE);
        ImageView imageView = findViewById(ViewIds.PROGRESS_IMAGE);
        imageView.setImageBitmap(image);

    }

    /**
     * Called automatically when the dialog is created.
     * You must implement {@code onCreate} to call {@link #setContentView} to instantiate the UI.
     * This is where you should declare your sub-class' other UI components and do any other initialization.
     *
     * @param savedInstanceState If the dialog is being re-initialized after previously being shut down,
     *                           then this Bundle contains the data it most recently supplied in {@link #onSaveInstanceState}.
     *                           <b>Otherwise it is {@code null}.</b>
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.LAYOUT_PROGRESS);

        final Window window = getWindow();
        if (window != null) {
            // A transparent background, so only the layout itself is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A bitmap takes precedence over a resource id. An imageResId of 0 means no image, and the
        // layout is then left as inflated.
        if (image != null) {
            setupViews();
        }
        if (image == null && imageResId != 0) {
            findViewById(ViewIds.PROGRESS_CONTAINER).setBackgroundColor(Color.WHITE);
            ImageView imageView = findViewById(ViewIds.PROGRESS_IMAGE);
            imageView.setImageResource(imageResId);
        }
    }

    /**
     * Displays the dialog in the window.
     */
    @Override
    public void show() {
        // show only while the activity's window is visible
        if (activity.getWindow().getDecorView().getRootView().isShown()) {
            // When the activity window is not shown, the call does nothing and the dialog stays
            // hidden.
            super.show();
        }
    }
}
