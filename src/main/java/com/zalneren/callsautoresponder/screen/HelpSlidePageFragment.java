/*
 * Shows one help page made of an image and a text. newInstanceWithResources stores both resource
 * ids in the fragment's arguments, onCreate reads them back, and onCreateView puts them into the
 * inflated layout. Because the ids live in the arguments rather than only in fields, they survive
 * the system recreating the fragment. newInstance makes a page with no arguments, so both ids stay
 * 0 and its views stay empty.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

public class HelpSlidePageFragment extends Fragment {
    private int imageResId;
    private int stringResId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // These keys must match the ones written in newInstanceWithResources character for
            // character, or the ids read back as 0.
            this.imageResId = args.getInt("image_resoutce_id");
            this.stringResId = args.getInt("string_resource_id");
        }
        Logger.debug("HelpSlidePageFragment", "onCreate imageResId=" + this.imageResId + " stringResId=" +
                this.stringResId);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        Logger.debug("HelpSlidePageFragment", "onCreateView");
        ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_screen_help_page,
                container, false);
        ImageView imageView = (ImageView) rootView.findViewById(ViewIds.help_img);
        TextView textView = (TextView) rootView.findViewById(ViewIds.help_text);
        // The image is set only together with the text, so a text id of 0 leaves the page blank
        // even when an image id was given.
        if (this.stringResId > 0) {
            imageView.setImageResource(this.imageResId);
            textView.setText(this.stringResId);
        }
        return rootView;
    }

    /**
     * A text id above 0 is needed for anything to show. HelpPagerAdapter passes 0 for an array
     * entry that holds no resource.
     */
    public static HelpSlidePageFragment newInstanceWithResources(int imageResId, int stringResId) {
        HelpSlidePageFragment fragment = new HelpSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("image_resoutce_id", imageResId);
        args.putInt("string_resource_id", stringResId);
        fragment.setArguments(args);
        return fragment;
    }

    public static HelpSlidePageFragment newInstance() {
        return new HelpSlidePageFragment();
    }
}
