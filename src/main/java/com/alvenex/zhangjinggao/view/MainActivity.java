/*
 * Links a four-page ViewPager and a bottom navigation view in both directions by index: a page
 * change checks the menu item at the same position, and a tapped item is looked up by id to find
 * its page index. Two EventBus subscribers let other code switch tabs or start a scan. The
 * activity registers in onCreate and unregisters in onDestroy, so events reach it while it is
 * stopped too.
 */
package com.alvenex.zhangjinggao.view;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.binding.TabMainBinding;
import app.model.ScanEvent;
import app.model.TabSelectEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The tab screen: HomeFragment, WebFragment, DsBridgeWebFragment and SimpleFragment in a ViewPager,
 * kept in step with the bottom navigation's four items.
 */
public class MainActivity extends BaseActivity {

    /** The home page LoginActivity opens after login. */
    static final String HOME_URL = "https://home.service.example/h5/home";

    private TabMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TabMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // With this behaviour only the visible page is resumed; the adapter's other fragments go
        // no further than started.
        binding.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 each get their own fragment type, and every other position,
                // here only 3, gets SimpleFragment.
                switch (position) {
                    case 0:
                        return HomeFragment.Companion.newInstance(HOME_URL);
                    case 1:
                        return new WebFragment();
                    case 2:
                        return new DsBridgeWebFragment();
                    default:
                        return new SimpleFragment();
                }
            }

            @Override
            public int getCount() {
                // Must equal the menu's item count, because onPageSelected indexes the menu with
                // the page position and a position beyond the menu would fail there.
                return 4;
            }
        });
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                binding.navView.getMenu().getItem(position).setChecked(true);
            }
        });
        // Setting the page here also fires onPageSelected, which checks the same item again;
        // returning true lets the view show the tapped item as selected.
        binding.navView.setOnItemSelectedListener(item -> {
            Menu menu = binding.navView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == item.getItemId()) {
                    binding.viewPager.setCurrentItem(i);
                }
            }
            return true;
        });

        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSelect(TabSelectEvent event) {
        // The event's index goes straight to the pager, with no range check in this method.
        binding.viewPager.setCurrentItem(event.getIndex());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScan(ScanEvent event) {
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
