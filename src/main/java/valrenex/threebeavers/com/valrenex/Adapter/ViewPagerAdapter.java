/*
 * Holds the pages of a tabbed pager as two parallel lists, one fragment and one title per tab.
 * addFragments fills them, and the pager then reads counts, pages and titles by position.
 */
package valrenex.threebeavers.com.valrenex.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The tabs of a list screen: one fragment and its title each. */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i here and in titles is the same tab. Only addFragments adds to either list, so both
     * always have the same length.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final ArrayList<String> titles = new ArrayList<String>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragments(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
