/*
 * Gives typed access to the views of the home fragment layout. `inflate` builds the view tree and
 * passes its root to `bind`, or a caller can pass an existing root straight to `bind`. `bind`
 * finds the one web view and builds the instance, so a binding exists only when that view was
 * found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;

/** View binding for {@code fragment_home.xml}. */
public final class FragmentHomeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final DWebView webView;

    private FragmentHomeBinding(@NonNull RelativeLayout rootView, @NonNull DWebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets layout params that fit it. Attaching is done
        // by hand below, so the inflater itself never attaches the view.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        String missingId;
        missingId: {
            // The error names the layout id, fragmentWebView, not the field name webView.
            missingId = "fragmentWebView";
            DWebView webView = rootView.findViewById(R.id.fragmentWebView);
            if (webView == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so a root of another type fails here with a
            // ClassCastException, not with the missing-view error.
            return new FragmentHomeBinding((RelativeLayout) rootView, webView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
