/*
 * Binds the web page layout: a LinearLayout root holding a title bar, a content area with the
 * DWebView, a separate video container and a bottom navigation area. inflate creates the view tree
 * from activity_feibo_web without attaching it, adds it to parent if asked, and passes the root to
 * bind. bind requires ten children, checked in field order, and throws a NullPointerException
 * naming the first that cannot be found, so a returned instance never has a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;

/**
 * ViewBinding class for the web page layout with title bar and bottom navigation.
 */
public final class WebBrowserBinding implements ViewBinding {
    /**
     * The root given to bind; bottomNavigationView is also a LinearLayout but is a child found by
     * ID, not this root.
     */
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final LinearLayout bottomNavigationView;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final TextView line;
    @NonNull
    public final FrameLayout mainContainer;
    @NonNull
    public final RelativeLayout relBottomNavigation;
    @NonNull
    public final RelativeLayout relTitle;
    @NonNull
    public final FrameLayout videoContainer;
    @NonNull
    public final DWebView webContent;
    @NonNull
    public final TextView webTitle;

    /**
     * Private so instances come only from bind; the arguments follow the order of the field
     * declarations.
     */
    private WebBrowserBinding(@NonNull LinearLayout rootLayout,
            @NonNull LinearLayout bottomNavigationView, @NonNull ImageView ivBack,
            @NonNull ImageView ivClose, @NonNull TextView line, @NonNull FrameLayout mainContainer,
            @NonNull RelativeLayout relBottomNavigation, @NonNull RelativeLayout relTitle,
            @NonNull FrameLayout videoContainer, @NonNull DWebView webContent,
            @NonNull TextView webTitle) {
        this.rootLayout = rootLayout;
        this.bottomNavigationView = bottomNavigationView;
        this.ivBack = ivBack;
        this.ivClose = ivClose;
        this.line = line;
        this.mainContainer = mainContainer;
        this.relBottomNavigation = relBottomNavigation;
        this.relTitle = relTitle;
        this.videoContainer = videoContainer;
        this.webContent = webContent;
        this.webTitle = webTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        // The same object as getRootLayout, widened to View for the ViewBinding interface.
        return getRootLayout();
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static WebBrowserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebBrowserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false to the inflater means the returned view is the layout root, which bind
        // casts; parent only supplies layout params unless attachToParent is true, in which case
        // it must be non-null for addView.
        View root = inflater.inflate(R.layout.activity_feibo_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebBrowserBinding bind(@NonNull View rootView) {
        // Set to a field name before each lookup so the message after a break names it, e.g.
        // relBottomNavigation.
        String missingId;
        // A null from any lookup breaks out here, skipping the constructor call; if webContent and
        // webTitle are both absent, only webContent is reported because it is checked first.
        missingId: {
            missingId = "bottomNavigationView";
            LinearLayout bottomNavigationView = rootView.findViewById(R.id.bottomNavigationView);
            if (bottomNavigationView == null) {
                break missingId;
            }

            missingId = "ivBack";
            ImageView ivBack = rootView.findViewById(R.id.ivBack);
            if (ivBack == null) {
                break missingId;
            }

            missingId = "ivClose";
            ImageView ivClose = rootView.findViewById(R.id.ivClose);
            if (ivClose == null) {
                break missingId;
            }

            missingId = "line";
            TextView line = rootView.findViewById(R.id.line);
            if (line == null) {
                break missingId;
            }

            missingId = "mainContainer";
            FrameLayout mainContainer = rootView.findViewById(R.id.mainContainer);
            if (mainContainer == null) {
                break missingId;
            }

            missingId = "relBottomNavigation";
            RelativeLayout relBottomNavigation = rootView.findViewById(R.id.relBottomNavigation);
            if (relBottomNavigation == null) {
                break missingId;
            }

            missingId = "relTitle";
            RelativeLayout relTitle = rootView.findViewById(R.id.relTitle);
            if (relTitle == null) {
                break missingId;
            }

            missingId = "videoContainer";
            FrameLayout videoContainer = rootView.findViewById(R.id.videoContainer);
            if (videoContainer == null) {
                break missingId;
            }

            missingId = "webContent";
            DWebView webContent = rootView.findViewById(R.id.webContent);
            if (webContent == null) {
                break missingId;
            }

            missingId = "webTitle";
            TextView webTitle = rootView.findViewById(R.id.webTitle);
            if (webTitle == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout, after all ten
            // lookups have already passed.
            return new WebBrowserBinding((LinearLayout) rootView, bottomNavigationView, ivBack,
                    ivClose, line, mainContainer, relBottomNavigation, relTitle, videoContainer,
                    webContent, webTitle);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
