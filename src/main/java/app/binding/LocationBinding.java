/*
 * Binds the location screen layout: inflate creates it, and bind requires a Button with ID
 * getLocation and a TextView with ID info beneath a RelativeLayout root. The lookups run in that
 * order, and the first one returning null ends the labelled block, so the thrown
 * NullPointerException names only that view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;

/**
 * ViewBinding class for activity_location.xml.
 */
public final class LocationBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final Button getLocation;
    @NonNull
    public final TextView info;

    private LocationBinding(@NonNull RelativeLayout rootLayout, @NonNull Button getLocation,
            @NonNull TextView info) {
        this.rootLayout = rootLayout;
        this.getLocation = getLocation;
        this.info = info;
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
    public static LocationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps root as the layout itself, which bind needs for its cast;
        // attaching afterwards needs parent to be non-null.
        View root = inflater.inflate(R.layout.activity_location, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LocationBinding bind(@NonNull View rootView) {
        // Tracks which lookup is in progress so the throw below can name it.
        String missingId;
        missingId: {
            missingId = "getLocation";
            Button getLocation = rootView.findViewById(R.id.getLocation);
            if (getLocation == null) {
                break missingId;
            }

            missingId = "info";
            TextView info = rootView.findViewById(R.id.info);
            if (info == null) {
                break missingId;
            }

            // The root cast fails with ClassCastException if the layout's root is not a
            // RelativeLayout.
            return new LocationBinding((RelativeLayout) rootView, getLocation, info);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
