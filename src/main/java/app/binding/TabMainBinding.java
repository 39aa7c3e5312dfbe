/*
 * Binds the main tab layout: a ConstraintLayout root containing another ConstraintLayout, a bottom
 * navigation bar and a ViewPager. inflate creates it from activity_zhangjinggao_main and delegates
 * to bind, which requires all three children and throws a NullPointerException naming the first
 * absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.alvenex.fzpt.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * ViewBinding class for the main layout with bottom navigation and view pager.
 */
public final class TabMainBinding implements ViewBinding {
    /**
     * The root handed to bind; container is found separately by R.id.container and is this same
     * view only if the root carries that ID.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final BottomNavigationView navView;
    @NonNull
    public final ViewPager viewPager;

    private TabMainBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout container, @NonNull BottomNavigationView navView,
            @NonNull ViewPager viewPager) {
        this.rootLayout = rootLayout;
        this.container = container;
        this.navView = navView;
        this.viewPager = viewPager;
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
    public static TabMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Unattached inflation keeps the returned view as the layout root that bind's cast needs;
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_zhangjinggao_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabMainBinding bind(@NonNull View rootView) {
        // Holds the field name of the current lookup, e.g. navView for R.id.nav_view, so the
        // exception names the view by its field name.
        String missingId;
        missingId: {
            missingId = "container";
            ConstraintLayout container = rootView.findViewById(R.id.container);
            if (container == null) {
                break missingId;
            }

            missingId = "navView";
            BottomNavigationView navView = rootView.findViewById(R.id.nav_view);
            if (navView == null) {
                break missingId;
            }

            missingId = "viewPager";
            ViewPager viewPager = rootView.findViewById(R.id.viewPager);
            if (viewPager == null) {
                break missingId;
            }

            // Throws ClassCastException if the inflated root is not a ConstraintLayout.
            return new TabMainBinding((ConstraintLayout) rootView, container, navView,
                    viewPager);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
