/*
 * Binds the project board fragment layout to a web view whose id is webView. A new inflation runs
 * through `inflate` and then `bind`. An existing root can go straight to `bind`, which returns a
 * full binding or throws an exception naming the missing id.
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

/** View binding for {@code fragment_project_board.xml}. */
public final class FragmentProjectBoardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final DWebView webView;

    private FragmentProjectBoardBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull DWebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentProjectBoardBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, which may be null, only shapes the root's layout params here. Attaching is
        // left to the check below, so the view is never added twice.
        View root = inflater.inflate(R.layout.fragment_project_board, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentProjectBoardBinding bind(@NonNull View rootView) {
        String missingId;
        // If the lookup fails, the break leaves the block and the method ends in the exception
        // below instead of returning.
        missingId: {
            missingId = "webView";
            DWebView webView = rootView.findViewById(R.id.webView);
            if (webView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; any other root element makes this cast throw
            // ClassCastException.
            return new FragmentProjectBoardBinding((ConstraintLayout) rootView, webView);
        }
        // The message ends with the recorded name, for example "Missing required view with ID:
        // webView".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
