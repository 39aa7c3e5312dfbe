/*
 * Wraps the loading-dialog layout, whose root must be a LinearLayout, and exposes its image and
 * text child views after checking that both exist. inflate creates the layout and hands its root
 * to bind; bind checks imageview and then textview and throws a NullPointerException naming the
 * first one that findViewById cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;

/**
 * ViewBinding class for common_loading_dialog.xml.
 */
public final class LoadingDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ImageView imageview;
    @NonNull
    public final TextView textview;

    private LoadingDialogBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView imageview,
            @NonNull TextView textview) {
        this.rootLayout = rootLayout;
        this.imageview = imageview;
        this.textview = textview;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so the returned view is the layout root; a true
        // attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.common_loading_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingDialogBinding bind(@NonNull View rootView) {
        // Set before each lookup so the exception message names the view that was being sought
        // when the block was left.
        String missingId;
        missingId: {
            missingId = "imageview";
            ImageView imageview = rootView.findViewById(R.id.imageview);
            if (imageview == null) {
                break missingId;
            }

            missingId = "textview";
            TextView textview = rootView.findViewById(R.id.textview);
            if (textview == null) {
                break missingId;
            }

            // Reached only when both lookups succeeded; the cast throws ClassCastException if the
            // root is not a LinearLayout.
            return new LoadingDialogBinding((LinearLayout) rootView, imageview, textview);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
