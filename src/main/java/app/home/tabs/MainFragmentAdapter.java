/*
 * Feeds a caller-owned fragment list to a ViewPager2: each position returns the list's fragment at
 * that index and the page count is the list size, so later changes to the list show only after the
 * adapter is notified.
 */
package app.home.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class MainFragmentAdapter extends FragmentStateAdapter
{

    public List<Fragment> fragments;

    public MainFragmentAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments)
    {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getItemCount()
    {
        return fragments.size();
    }
}
