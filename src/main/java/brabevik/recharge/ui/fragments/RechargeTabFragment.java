/*
 * Hosts the recharge and bill pages as swipeable tabs. A pager adapter builds the Mobile, DTH,
 * Postpaid, EB and Water pages by position, takes tab titles from a string array, and an optional
 * "position" argument opens a chosen tab. The action-bar title is reset to the shared tab title
 * whenever a page view is created or a page is selected, unless the EB page at position 3 is
 * current. Activity results that reach this fragment are passed on to the child page marked
 * user-visible.
 */
package brabevik.recharge.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.ui.fragments.recharge.DthRecharge;
import brabevik.recharge.ui.fragments.recharge.EBBillPay;
import brabevik.recharge.ui.fragments.recharge.MobileRecharge;
import brabevik.recharge.ui.fragments.recharge.PostPaidBill;
import brabevik.recharge.ui.fragments.recharge.WaterBillPay;

public class RechargeTabFragment extends FragmentParent {

    private View rootView;
    private ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered in onCreate, before any page exists, so pages made during the first layout
        // are caught too; false limits it to direct children.
        super.onCreate(savedInstanceState);
        // a page built ahead of time as a neighbour sets its own title in the bar
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // keepTitle reads viewPager, which init sets in onCreateView before the adapter
                // creates any page, so it is already set when this runs.
                keepTitle();
            }
        }, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recharge_tab, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.recharge_tab_title));
        viewPager = rootView.findViewById(R.id.viewpager);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);

        RechargePagerAdapter adapter = new RechargePagerAdapter(getChildFragmentManager(),
                getResources().getStringArray(R.array.recharge_tab_titles));
        viewPager.setAdapter(adapter);
        // setupWithViewPager takes tab labels from getPageTitle, so the titles array sets both the
        // tab count and the labels.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                keepTitle();
            }
        });

        int position = 0;
        if (getArguments() != null) {
            position = getArguments().getInt("position", 0);
        }
        // An out-of-range position is ignored and the first tab stays selected; a position of -1,
        // for example, leaves tab 0 showing.
        if (position >= 0 && position < adapter.getCount()) {
            viewPager.setCurrentItem(position);
        }
    }

    /** The tabs keep their own title unless EB Bill, which titles itself, is shown */
    private void keepTitle() {
        // Index 3 is the EBBillPay page in getItem, so this number must change if the page order
        // changes.
        if (viewPager.getCurrentItem() != 3) {
            setupToolbar(getAppCompatActivity(), getResources().getString(R.string.recharge_tab_title));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child list can include pages kept alive off screen; the user-visible hint, which
        // FragmentPagerAdapter sets on the current page, limits forwarding to that page.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private static class RechargePagerAdapter extends FragmentPagerAdapter {

        private final String[] titles;

        RechargePagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 and any index past 4 fall to MobileRecharge, so a title array longer than
            // five entries would add more Mobile tabs.
            switch (position) {
                case 1:
                    return new DthRecharge();
                case 2:
                    return new PostPaidBill();
                case 3:
                    return new EBBillPay();
                case 4:
                    return new WaterBillPay();
                default:
                    return new MobileRecharge();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
