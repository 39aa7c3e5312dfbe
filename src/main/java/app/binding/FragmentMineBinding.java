/*
 * Binds the mine fragment layout to its one text view, named test. `inflate` creates the layout
 * and hands it to `bind`. `bind` also accepts a root that is already inflated and throws if the
 * view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;

/** View binding for {@code fragment_mine.xml}. */
public final class FragmentMineBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView test;

    private FragmentMineBinding(@NonNull LinearLayout rootView, @NonNull TextView test) {
        this.rootView = rootView;
        this.test = test;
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
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view itself; attaching happens below only when the
        // caller asks for it.
        View root = inflater.inflate(R.layout.fragment_mine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMineBinding bind(@NonNull View rootView) {
        String missingId;
        missingId: {
            missingId = "test";
            // findViewById searches the whole subtree under the root, so the text view may be
            // nested at any depth.
            TextView test = rootView.findViewById(R.id.test);
            if (test == null) {
                break missingId;
            }

            // Casting to LinearLayout fixes the root type; a layout with a different root element
            // fails at this point.
            return new FragmentMineBinding((LinearLayout) rootView, test);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
