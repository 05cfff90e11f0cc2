/*
 * Supplies a ViewPager with fragments, by position, from a list given at construction; a null list
 * yields a count of zero.
 */
package cn.pelderix.meetoftuhao.module.hall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HallFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    public HallFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;

    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for a null or empty list; otherwise position is used directly, and the
        // pager asks only for positions below getCount.
        if (fragments != null && fragments.size() >= 1) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

}
