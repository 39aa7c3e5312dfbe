/*
 * Binds the host and URL settings layout: a RelativeLayout root holding a confirm button, two edit
 * fields and two titles. inflate creates the view tree and delegates to bind, which looks up the
 * five children in field order and throws a NullPointerException naming the first one that
 * findViewById returns null for. A returned instance therefore has every field set, and getRoot
 * and getRootLayout both give the same root view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;

/**
 * ViewBinding class for activity_set_host_url.xml.
 */
public final class SetHostUrlBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final Button btnConfirm;
    @NonNull
    public final EditText editHost;
    @NonNull
    public final EditText editUrl;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView urlTitle;

    /**
     * Private so instances come only from bind, after all five lookups have succeeded.
     */
    private SetHostUrlBinding(@NonNull RelativeLayout rootLayout, @NonNull Button btnConfirm,
            @NonNull EditText editHost, @NonNull EditText editUrl, @NonNull TextView title,
            @NonNull TextView urlTitle) {
        this.rootLayout = rootLayout;
        this.btnConfirm = btnConfirm;
        this.editHost = editHost;
        this.editUrl = editUrl;
        this.title = title;
        this.urlTitle = urlTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static SetHostUrlBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SetHostUrlBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the result is the layout root that bind casts;
        // parent may be null unless attachToParent is true, in which case addView is called on it.
        View root = inflater.inflate(R.layout.activity_set_host_url, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetHostUrlBinding bind(@NonNull View rootView) {
        // Names the lookup in progress; for example, if editHost and title are both absent the
        // message names editHost because its lookup runs first.
        String missingId;
        missingId: {
            missingId = "btnConfirm";
            Button btnConfirm = rootView.findViewById(R.id.btnConfirm);
            if (btnConfirm == null) {
                break missingId;
            }

            missingId = "editHost";
            EditText editHost = rootView.findViewById(R.id.editHost);
            if (editHost == null) {
                break missingId;
            }

            missingId = "editUrl";
            EditText editUrl = rootView.findViewById(R.id.editUrl);
            if (editUrl == null) {
                break missingId;
            }

            missingId = "title";
            TextView title = rootView.findViewById(R.id.title);
            if (title == null) {
                break missingId;
            }

            missingId = "urlTitle";
            TextView urlTitle = rootView.findViewById(R.id.urlTitle);
            if (urlTitle == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a RelativeLayout.
            return new SetHostUrlBinding((RelativeLayout) rootView, btnConfirm, editHost, editUrl,
                    title, urlTitle);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
