/*
 * Binds BaseItem rows for a list owned by a ListSelectedActivity. The activity supplies the row
 * layout, builds the view holder, binds the delete views and fills in item data, while this
 * adapter reuses rows and sets the checkboxes, name text and background. It reads the activity's
 * selection mode, flags and selectedItemIds on every bind, so those must be current before the
 * list redraws.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zalneren.callsautoresponder.data.BaseItem;
import com.zalneren.resources.ColorRes;
import com.zalneren.resources.ViewIds;

import java.util.Collection;

/**
 * Adapter for BaseItem rows. Row layout and view holder come from the owning activity.
 */
public class DeletableListAdapter extends ArrayAdapter<BaseItem> {

	/**
	 * Every row bind reads from this activity, including appContext, which must be set before the
	 * first row is created.
	 */
	final ListSelectedActivity activity;

	public DeletableListAdapter(ListSelectedActivity activity, Context context,
			int textViewResourceId) {
		// getView never uses textViewResourceId, because the layout id comes from the activity
		// instead.
		super(context, textViewResourceId);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder;
		View row;
		// A row is inflated only when there is no recycled view. The holder is stored in the row's
		// tag so recycled rows reuse it.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int resId = activity.getRowLayoutId();
			row = inflater.inflate(resId, parent, false);

			holder = activity.inflateViewHolder(inflater, row, parent);
			row.setTag(holder);
		} else {
			row = convertView;
			// The cast works only because every row this adapter creates gets a ListItemHolder tag
			// before it is returned.
			holder = (ListItemHolder) row.getTag();
		}

		BaseItem item = getItem(position);

		// The listener is replaced before setChecked, so a recycled checkbox writes to the current
		// item. setChecked then fires it with the item's own value.
		if (activity.isSelectionMode()) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The listener holds both this adapter and the bound item, so a checkbox change
			// reaches only that item.
			holder.checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this, item));
			holder.checkBox.setChecked(item.isSilent());
		}

		if (activity.hasDeleteCheckBox()) {

			// Rows with the delete checkbox look up the delete views again on every bind.
			holder.deleteCheckBox = (CheckBox) row.findViewById(ViewIds.delete_id);
			holder.checkboxDelimiter = row.findViewById(ViewIds.checkbox_delim);

			if (activity.bindDeleteItem(position, holder)) {
				// The delete checkbox state comes from selectedItemIds, and is set only when the
				// activity reports it visible.
				boolean checkChecked = activity.selectedItemIds.contains(item.getId());
				holder.deleteCheckBox.setChecked(checkChecked);
			}
		}

		// The activity fills its own views first; the name text and colours set below then take
		// precedence over anything it set on the same views.
		activity.showItemData(holder, item);

		holder.nameView.setText(item.toString());

		// Outside selection mode, the background marks enabled items when the activity's flag
		// allows it; all others get the light background.
		if (!activity.isSelectionMode()) {
			if (item.isEnabled() && activity.highlightsEnabledItems())
				row.setBackgroundColor(activity.getResources().getColor(ColorRes.selected_light_bg));
			else
				row.setBackgroundColor(activity.getResources().getColor(ColorRes.light_bg));
			holder.nameView.setTextColor(Color.BLACK);
		}

		return row;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the item rather than its position, so an id follows the item when the list
		// order changes.
		return getItem(position).getId();
	}

	/**
	 * A negative id returns null without scanning. Otherwise this is a linear scan that skips null
	 * items.
	 */
	public BaseItem findItemById(long id) {
		// For example, findItemById(-1) returns null even if an item with id -1 is present.
		if (id >= 0) {
			for (int i = 0; i < getCount(); i++) {
				BaseItem item = getItem(i);
				if (item != null && item.getId() == id)
					return item;
			}
		}
		return null;
	}

	@Override
	public void addAll(Collection<? extends BaseItem> collection) {
		// The bulk addAll is used only above API level 11. At 11 and below, items are added one at
		// a time.
		if (Build.VERSION.SDK_INT > 11) {
			super.addAll(collection);
		} else {
			for (BaseItem item : collection) {
				super.add(item);
			}
		}
	}
}
