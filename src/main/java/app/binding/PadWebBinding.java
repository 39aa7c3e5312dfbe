/*
 * Binds the pad web layout, which has a ConstraintLayout root and one required child, the DWebView
 * with ID webContent. inflate creates the layout unattached, optionally adds it to parent, and
 * passes it to bind. bind returns an instance only when the web view is found and otherwise throws
 * a NullPointerException naming webContent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;

/**
 * ViewBinding class for activity_pad_web.xml.
 */
public final class PadWebBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final DWebView webContent;

    /**
     * Private so every instance passes through bind's null check.
     */
    private PadWebBinding(@NonNull ConstraintLayout rootLayout, @NonNull DWebView webContent) {
        this.rootLayout = rootLayout;
        this.webContent = webContent;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static PadWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PadWebBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is only used for layout params here; when attachToParent is true it must be
        // non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_pad_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PadWebBinding bind(@NonNull View rootView) {
        String missingId;
        missingId: {
            missingId = "webContent";
            DWebView webContent = rootView.findViewById(R.id.webContent);
            if (webContent == null) {
                break missingId;
            }

            // Throws ClassCastException when the inflated root is not a ConstraintLayout.
            return new PadWebBinding((ConstraintLayout) rootView, webContent);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
