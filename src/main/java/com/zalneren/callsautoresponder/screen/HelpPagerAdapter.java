/*
 * Supplies help pages to the pager. Each of the first pageCount positions gets a fragment with the
 * image and text resources at that index of the help arrays, and the one extra position gets an
 * empty fragment.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class HelpPagerAdapter extends FragmentStatePagerAdapter {
    final Help help;

    public HelpPagerAdapter(Help help, FragmentManager fm) {
        super(fm);
        this.help = help;
    }

    @Override
    public Fragment getItem(int position) {
        // With a pageCount of 3, getCount is 4, so positions 0 to 2 get content and position 3 is
        // the blank page that ends the help.
        if (position < help.helpPager.getAdapter().getCount() - 1) {
            return HelpSlidePageFragment.newInstanceWithResources(help.helpImages.getResourceId(position,
                    0), help.helpTexts.getResourceId(position, 0));
        }
        return HelpSlidePageFragment.newInstance();
    }

    // one extra empty page at the end
    @Override
    public int getCount() {
        return help.pageCount + 1;
    }
}
