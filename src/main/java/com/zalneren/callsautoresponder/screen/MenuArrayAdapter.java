/*
 * Supplies rows for an expandable menu list from an array of MenuData groups, each of which may
 * hold child entries. Group rows get a category header, a divider, a left icon and an optional
 * nine-patch or plain background, chosen from the item and its neighbours. Child rows show the
 * child's subname. The left icon's on-screen size is measured once from the first decodable icon
 * and cached in iconWidth and iconHeight for later rows. clear() drops the array, activity and
 * inflater, and afterwards getGroupCount reports zero.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.MenuData;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

import java.util.List;

public class MenuArrayAdapter extends BaseExpandableListAdapter {

    private AppCompatActivity activity;
    private MenuData[] menuItems;

    /**
     * LayoutInflater to help to get a View
     */
    private LayoutInflater inflater;

    /**
     * Width of the left icon in pixels, -1 until it is computed
     */
    private int iconWidth = -1;

    /**
     * Height of the left icon in pixels, -1 until it is computed
     */
    private int iconHeight = -1;

    /**
     * Constructor that requires an activity and an array with the Menu Items
     *
     * @param activity  Activity where this adapter will be used
     * @param menuItems Array with the Menu that will appear
     */
    public MenuArrayAdapter(AppCompatActivity activity, MenuData[] menuItems) {
        this.activity = activity;
        this.menuItems = menuItems;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        if (menuItems != null) {
            return menuItems.length;
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        // Out-of-range positions and groups without a children list both count as zero children.
        if (groupPosition >= 0 && menuItems.length > groupPosition) {
            MenuData group = menuItems[groupPosition];
            List<MenuData> children = group.getChildren();
            if (children != null) {
                result = children.size();
            }
        }

        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition >= 0 && menuItems.length > groupPosition) {
            return menuItems[groupPosition];
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a negative index, an out-of-range group, a null group or a group with
        // no children list.
        if (groupPosition >= 0 && menuItems.length > groupPosition && childPosition >= 0) {
            MenuData group = menuItems[groupPosition];
            if (group != null && group.getChildren() != null) {
                return menuItems[groupPosition].getChildren().get(childPosition);
            }
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        if (groupPosition >= 0 && menuItems.length > groupPosition) {
            return menuItems[groupPosition].getId();
        }
        // -1 marks a position outside the array; real ids come from MenuData.getId.
        return -1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (groupPosition >= 0 && menuItems.length > groupPosition && childPosition >= 0) {
            MenuData group = menuItems[groupPosition];
            if (group != null && group.getChildren() != null) {
                return menuItems[groupPosition].getChildren().get(childPosition).getId();
            }
        }

        return -1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from each MenuData rather than from its position, so they stay with the item.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Position 0 returns its dedicated layout untouched, so none of the category, icon or
        // background logic below applies to it.
        if (groupPosition == 0) {
            //first item has its own layout
            return inflater.inflate(LayoutRes.menu_first_item, parent, false);
        }
        // A new row is inflated on every call instead of reusing convertView, so no text or
        // visibility set here carries over from another row.
        convertView = inflater.inflate(LayoutRes.menu_item, parent, false);

        MenuData prevItem = groupPosition == 0 ? null : menuItems[groupPosition - 1];
        MenuData menuItem = menuItems[groupPosition];
        MenuData nextItem = groupPosition >= menuItems.length - 1 ? null : menuItems[groupPosition + 1];
        // Comparing category ids with the neighbours drives the header and the divider. Example:
        // for categories A, A, B at positions 1 to 3, with another category at 0, position 1 can
        // show a header and 2 cannot; position 1 shows a divider, while 2 and 3 do not.
        boolean prevCatEquals = prevItem != null && prevItem.getCategoryId() == menuItem.getCategoryId();
        boolean nextCatEquals = nextItem != null && nextItem.getCategoryId() == menuItem.getCategoryId();
        TextView catName = (TextView) convertView.findViewById(ViewIds.category_name);
        // The header needs both a category change and a checked item; unchecked items never show
        // it.
        if (!prevCatEquals && menuItem.isChecked()) {
            catName.setText(menuItem.getCategory());
            catName.setVisibility(View.VISIBLE);
        } else {
            catName.setVisibility(View.GONE);
        }

        TextView textView = (TextView) convertView.findViewById(ViewIds.label);

        // An empty name leaves the layout's own label text in place.
        if (!TextUtils.isEmpty(menuItem.getName())) {
            textView.setText(menuItem.getName());
        }

        // Receives -1 for both sizes until an icon has been measured below.
        BitmapDrawable drawableLeft = menuItem.getLeftImageDrawable(iconWidth, iconHeight);
        if (drawableLeft != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }

        // A positive resource id means the item has a resource icon; it is applied after
        // drawableLeft and so replaces it.
        int imageId = menuItem.resolveLeftImage(activity);
        if (imageId > 0) {
            // Measures only while a size is still unknown; if decoding fails, both values stay -1
            // and the next row tries again.
            if (iconWidth < 0 || iconHeight < 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                Display display = activity.getWindowManager().getDefaultDisplay();
                display.getMetrics(metrics);
                //get left icon original size
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeResource(activity.getResources(), menuItem.resolveLeftImage(activity));
                } catch (Exception e) {
                    if (Logger.enabled) {
                        Logger.log("MenuSimpleArrayAdapter", "decodeResource exception=" + e.getMessage(), e);
                    }
                }
                if (bitmap != null) {
                    // Scales the bitmap's pixel size by screen density against the 160 dpi
                    // baseline. A 48 px icon at 320 dpi gives 48 * 320 / 160 = 96. Integer
                    // division truncates, so 25 px at 240 dpi gives 37.
                    iconWidth = (bitmap.getWidth() * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
                    iconHeight = (bitmap.getHeight() * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
                }
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(menuItem.resolveLeftImage(activity), 0, 0, 0);
        }
        BitmapDrawable bgDrawable = menuItem.getImageDrawable();
        if (bgDrawable != null) {
            Bitmap bitmap = bgDrawable.getBitmap();
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                // A bitmap carrying nine-patch data becomes a stretchable NinePatchDrawable with
                // empty padding; a plain bitmap is set as is, and the label is forced to the
                // bitmap's height.
                if (NinePatch.isNinePatchChunk(chunk)) {
                    Rect rect = new Rect();
                    NinePatchDrawable patchy = new NinePatchDrawable(activity.getResources(), bitmap, chunk, rect, "name3.9.png");
                    textView.setBackgroundDrawable(patchy);
                } else if (bgDrawable != null) {
                    textView.setBackgroundDrawable(bgDrawable);
                    if (Logger.enabled) {
                        Logger.log("MenuSimpleArrayAdapter", "Set bg bitmap height " + bitmap.getHeight() + " width=" + bitmap.getWidth());
                    }
                    textView.setHeight(bgDrawable.getBitmap().getHeight());
                }
            }
        }

        View divider = convertView.findViewById(ViewIds.divider);
        // The divider shows only when the next item has the same category, so it separates items
        // within a category but not between categories.
        divider.setVisibility(!nextCatEquals ? View.GONE : View.VISIBLE);
        // The cast assumes the adapter is attached to an ExpandableListView.
        ExpandableListView expListView = (ExpandableListView) parent;
        //expand group
        expListView.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses convertView when one is given; the child row is a single text line holding
            // the subname.
            convertView = inflater.inflate(LayoutRes.simple_list_item_1, null);
        }
        TextView text1 = (TextView) convertView.findViewById(ViewIds.text1);
        MenuData child = (MenuData) getChild(groupPosition, childPosition);
        text1.setText(child.getSubname());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Clear the memory used by the references used
     */
    public void clear() {
        this.menuItems = null;
        this.activity = null;
        this.inflater = null;
    }

}
