/*
 * Fills sent-list rows from a cursor using one of two layouts, chosen by the list's isDetailLog
 * flag. A detail row shows one recipient's contact name, photo and status. A summary row shows a
 * run's profile name with its sending, sent, error and cancel counts. newView inflates the layout,
 * looks up its widgets once and keeps them in a SentListViewHolder stored as the view's tag.
 * bindView reuses that holder and fills it from a SentData that the list's database3 builds from
 * the current cursor row.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.SentData;
import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ColorRes;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;

public class SentListAdapter extends CursorAdapter {

    final SentList list;

    public SentListAdapter(SentList list, Context context, Cursor c) {
        super(context, c);
        this.list = list;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View result;
        // isDetailLog must have the same value here and in bindView, because each layout fills
        // only its own holder fields.
        if (list.isDetailLog)
            result = inflater.inflate(LayoutRes.sent_details_item, parent, false);
            else
                result = inflater.inflate(LayoutRes.sent_item, parent, false);

        SentListViewHolder holder = new SentListViewHolder(list);
        holder.view = result;
        holder.itemLayout = (LinearLayout) result.findViewById(ViewIds.sent_item_id);
        holder.deleteCheckBox = (CheckBox) result.findViewById(ViewIds.delete_id);
        holder.checkboxDelimiter = result.findViewById(ViewIds.checkbox_delim);
        holder.startTime = (TextView) result.findViewById(ViewIds.start_sending_time);

        // The other layout's fields stay null in this holder, so binding a row with the wrong
        // branch would fail on those fields.
        if (list.isDetailLog) {
            holder.recipient = (TextView) result.findViewById(ViewIds.recipient);
            holder.state = (TextView) result.findViewById(ViewIds.state);
            holder.userPic = (ImageView) result.findViewById(ViewIds.userpic);
        } else {
            holder.profileName = (TextView) result.findViewById(ViewIds.profile_name);
            holder.sendingCount = (TextView) result.findViewById(ViewIds.sending_count);
            holder.sentCount = (TextView) result.findViewById(ViewIds.sent_count);
            holder.errorCount = (TextView) result.findViewById(ViewIds.error_count);
            holder.cancelCount = (TextView) result.findViewById(ViewIds.cancel_count);
        }

        holder.bindViews(result);

        // The holder is kept as the tag so bindView can get the widgets from a recycled view
        // without calling findViewById again.
        result.setTag(holder);

        return result;
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        final SentListViewHolder holder = (SentListViewHolder) itemView.getTag();

        // bindDeleteItem receives the cursor position, not the row id, while the checked state
        // below is looked up by id.
        int position = cursor.getPosition();

        SentData rowData = this.list.database3.fromCursor(cursor, list.isDetailLog);
        if (Logger.enabled)
            Logger.log("SentList", "bindView " + rowData.toString());

        if (rowData != null) {
            if (list.isDetailLog) {
                // If the row has no contact lookup, it is resolved from the phone number and
                // stored only on this SentData object, so the lookup runs again on every bind.
                if (rowData.getContactLookup() == null) {
                    rowData.setContactLookup(list.contactsHandler.getContactLookup(rowData.getPhoneNumber()));
                }

                String contactName = list.contactsHandler.getContactDisplayName(rowData.getContactLookup());
                // If the display name is null or empty, the raw phone number is shown instead.
                if (TextUtils.isEmpty(contactName))
                    contactName = rowData.getPhoneNumber();

                holder.recipient.setText(contactName);

                Bitmap contactPhoto = list.contactsHandler.getContactPhoto(rowData.getContactLookup());
                // When there is no photo, the sent-list icon is set, which also replaces any photo
                // left in a recycled view.
                if (contactPhoto != null) {
                    holder.userPic.setImageBitmap(contactPhoto);
                    holder.userPic.invalidate();
                } else {
                    holder.userPic.setImageResource(DrawableRes.ic_menu_sent_list);
                }
                UiUtils.setSentStatusText(holder.state, rowData.getStatus());
            } else {
                holder.profileName.setText(rowData.getProfileName());
                holder.sendingCount.setText(rowData.getSendingCountText());
                holder.sentCount.setText(rowData.getSentCountText());
                holder.errorCount.setText(rowData.getErrorCountText());
                holder.cancelCount.setText(rowData.getCancelCountText());
            }
            // Both layouts show the start time, formatted against the list's current date and its
            // 24-hour setting.
            holder.startTime.setText(UiUtils.getDateText(rowData.getStartSendingTime(), list.currentDate, list.is24HourFormat));
        }

        // bindDeleteItem decides visibility for this position. The checked state is set only
        // when it returns true.
        final boolean isSet = list.bindDeleteItem(position, holder);
        // Selection is tracked by row id in selectedItemIds, so a row stays checked after
        // scrolling even if it lands in a different recycled view.
        if (isSet) {
            // The cast boxes the id as a Long rather than an Integer; in a contains lookup, an
            // Integer never equals a Long.
            boolean isChecked = list.selectedItemIds.contains((long)rowData.getId());

            holder.deleteCheckBox.setChecked(isChecked);
        }

        // Every bound row is given the light background, replacing any background a recycled view
        // had.
        holder.view.setBackgroundResource(ColorRes.light_bg);
    }

    /**
     * Return cursor item as SentData.
     */
    @Override
    public Object getItem(int position) {
        // Builds a new SentData from the shared cursor at the given position; any exception, such
        // as a null cursor, is logged when logging is on and the method returns null.
        try {
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);

            return this.list.database3.fromCursor(cursor, list.isDetailLog) ;
        } catch (Exception e) {
            if (Logger.enabled)
                Logger.error("SentList", e.getMessage());
        }
        return null;
    }

}
