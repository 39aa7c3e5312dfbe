/*
 * Binds the main page layout to one typed web view reference. The view comes from a new inflation
 * through `inflate` or from an existing root through `bind`. `bind` is the only way to get an
 * instance, and it either returns a complete binding or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;

/** View binding for {@code fragment_main_page.xml}. */
public final class FragmentMainPageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final DWebView webView;

    private FragmentMainPageBinding(@NonNull LinearLayout rootView, @NonNull DWebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMainPageBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false and then adding the view by hand still lets a
        // non-null parent supply layout params for the root.
        View root = inflater.inflate(R.layout.fragment_main_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMainPageBinding bind(@NonNull View rootView) {
        String missingId;
        // A failed lookup breaks out of this labelled block, skips the return, and reaches the
        // throw with the name recorded just before it.
        missingId: {
            missingId = "webView";
            DWebView webView = rootView.findViewById(R.id.webView);
            if (webView == null) {
                break missingId;
            }

            // Only a LinearLayout root passes this cast; any other root type throws
            // ClassCastException.
            return new FragmentMainPageBinding((LinearLayout) rootView, webView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
