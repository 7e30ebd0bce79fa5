/*
 * Builds the profile screen's pager pages from the app configuration, adding one page for each
 * enabled feature in this order: responder, keyword, sender, subscription. Each page adds a
 * fragment, a title and a type code to three parallel lists, so index i refers to the same page in
 * all three. indexOfType maps a type code back to its page index. After clear(), the count is zero
 * and getFragment returns null.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.resources.StringResources;

import java.util.ArrayList;
import java.util.List;

class ProfilePagerAdapter extends FragmentPagerAdapter {
    final SetProfile setProfile;
    private List<ProfileFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Type codes are 1 for responder, 3 for keyword, 2 for sender and 4 for subscription, the same
     * values passed to ProfileFragment.newInstance.
     */
    private List<Integer> pageTypes = new ArrayList<>();

    @Override
    public Fragment getItem(int i) {
        return getFragment(i);
    }

    public ProfilePagerAdapter(SetProfile setProfile, FragmentManager fm) {
        super(fm);
        this.setProfile = setProfile;

        Context context = setProfile.appContext;

        // Example: if only the responder and sender features are enabled, pageTypes is [1, 2], the
        // count is 2 and indexOfType(2) returns 1.
        if (AppConfig.isResponder(context)) {
            fragments.add(ProfileFragment.newInstance(1, StringResources.add_responder_profile));
            titles.add(setProfile.getString(StringResources.responder_profile));

            pageTypes.add(1);
        }

        if (AppConfig.hasKeywords(context)) {
            fragments.add(ProfileFragment.newInstance(3, StringResources.add_keyword_profile));
            titles.add(setProfile.getString(StringResources.keyword_responder_profile));

            pageTypes.add(3);
        }

        if (AppConfig.isSender(context)) {
            fragments.add(ProfileFragment.newInstance(2, StringResources.add_sender_profile));
            titles.add(setProfile.getString(StringResources.sender_profile));

            pageTypes.add(2);
        }

        if (AppConfig.hasSubscription(context)) {
            fragments.add(ProfileFragment.newInstance(4, StringResources.add_responder_profile));
            titles.add(setProfile.getString(StringResources.subscription_message_profile));

            pageTypes.add(4);
        }
    }

    /**
     * Returns null after clear(); an index outside the list throws IndexOutOfBoundsException.
     */
    public ProfileFragment getFragment(int i) {
        if (fragments != null)
            return fragments.get(i);
        return null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return titles != null ? titles.get(i) : "";
    }

    /**
     * A type with no page falls back to index 0, so the caller cannot tell it apart from the first
     * page's type.
     */
    public int indexOfType(int profileType) {
        for (int i = 0; pageTypes != null && i < pageTypes.size(); i++) {
            if (pageTypes.get(i).intValue() == profileType)
                return i;
        }
        return 0;
    }

    public void clear() {
        fragments.clear();
        titles.clear();
        fragments = null;
        titles = null;
    }
}
