/*
 * Formats values for the autoresponder's screens and binds some of them to Android views. An
 * instance holds a Context and a cached accent color, and styles the seven repeat-day labels of a
 * Profile. Static helpers turn timestamps, send statuses, speech rates, limits and keyword counts
 * into display text, taking most strings from StringResources through the Context they are given.
 * speechRateToProgress and progressToSpeechRate convert between the same five steps in opposite
 * directions.
 */
package com.zalneren.callsautoresponder.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ColorRes;
import com.zalneren.resources.StringResources;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UiUtils {

    Context context;
    /**
     * Black is the fallback for when the accent resource cannot be found; the constructor
     * overwrites it otherwise.
     */
    int accentColor = android.graphics.Color.BLACK;

    public UiUtils(Context context)
    {
        this.context = context;
        try
        {
            // Resolved once here so setDayView does not look it up on every call; a missing
            // resource leaves the black default instead of failing construction.
            accentColor = this.context.getResources().getColor(ColorRes.apptheme_color_accent);
        }
        catch (Resources.NotFoundException e)
        {
            // keep the default color
        }

    }

    /**
     * Mirrors the profile's active flag on the optional checkbox and styles each day label.
     * dayViews must hold at least seven views, indexed 0 to 6 as passed to profile.isRepeatDay, or
     * setDayView throws ArrayIndexOutOfBoundsException.
     */
    public void bindRepeatDays(Profile profile, CheckBox checkBox, TextView[] dayViews, boolean editable)
    {
        if (checkBox != null)
        {
            checkBox.setChecked(profile.isActive());
        }
        for (int day = 0; day < 7; day++)
        {
            setDayView(dayViews, day, profile.isRepeatDay(day), editable);
        }
    }

    public void setDayView(TextView[] dayViews, int index, boolean selected, boolean editable)
    {
        // The unselected color is looked up on every call, unlike the accent color cached in the
        // constructor.
        int color = selected ? accentColor : context.getResources().getColor(ColorRes.black);
        dayViews[index].setTextColor(color);
        if (selected)
        {
            // selected days are bold and underlined
            dayViews[index].setTypeface(Typeface.DEFAULT_BOLD);
            // This sets the paint flags to the underline flag alone, while the unselected branch
            // clears only the underline bit and keeps the other flags.
            dayViews[index].setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        else
        {
            dayViews[index].setTypeface(Typeface.DEFAULT);
            dayViews[index].setPaintFlags(dayViews[index].getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * Values below 10 get one leading zero: 7 gives "07", and 12 gives "12".
     */
    public static String padTwoDigits(int value)
    {
        return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
    }

    /**
     * Compares day of month, month and year through the deprecated Date getters, which read these
     * fields in the default time zone. A null d1 gives false, but d2 is dereferenced, so it must
     * not be null.
     */
    public static boolean isSameDay(Date d1, Date d2)
    {
        if (Logger.enabled)
        {
            Logger.log("UiUtils", "isToday " + d1);
        }
        return d1 == null ? false :
                d1.getDate() == d2.getDate() && d1.getMonth() == d2.getMonth() && d1.getYear() == d2.getYear();
    }

    public static boolean isSameYear(Date d1, Date d2)
    {
        return d1 == null ? false :
                d1.getYear() == d2.getYear();
    }

    /**
     * Builds the time of day, a space, and then the date only when the day differs from
     * currentDate. For example, 14:05 today in 24-hour mode gives "14:05 " with the trailing space
     * kept. An earlier day of the same year appends "dd MMM", and a day in another year appends
     * "dd MMM yy".
     */
    public static String getDateText(long timestamp, Date currentDate, boolean is24HourMode)
    {
        StringBuilder builder = new StringBuilder();
        Date date = new Date(timestamp);
        boolean isToday = isSameDay(date, currentDate);

        // SimpleDateFormat uses the default locale and time zone, so the output follows the device
        // settings.
        SimpleDateFormat timeFormat = new SimpleDateFormat(is24HourMode ? "HH:mm" : "h:mmaa");
        builder.append(timeFormat.format(date));
        builder.append(" ");

        //add date if message received not today
        if (!isToday)
        {
            String dateFormat = isSameYear(date, currentDate) ? "dd MMM" : "dd MMM yy";

            builder.append(DateFormat.format(dateFormat, date));
        }

        return builder.toString();
    }

    public static CharSequence getFileNameTimestamp() {
        return DateFormat.format("dd_MMM_yy", new Date(System.currentTimeMillis()));
    }

    /**
     * Maps status codes to text on the view: 3 is an error, 4 is canceled, 1 and 5 are in process,
     * and every other code, including 2, shows as sent.
     */
    public static void setSentStatusText(TextView textView, int status)
    {
        int statusRes = StringResources.sent_ok;
        if (3 == status)
        {
            statusRes = StringResources.sent_err;
        }
        else if (4 == status)
        {
            statusRes = StringResources.sent_canceled;
        }
        else if (1 == status || 5 == status)
        {
            statusRes = StringResources.sent_process;
        }

        textView.setText(statusRes);
    }

    /**
     * Uses the same mapping as setSentStatusText, but returns the string and gives status 1 its
     * own inserted text instead of the in-process one.
     */
    public static String getSentStatusText(Context context, int status)
    {
        int statusRes = StringResources.sent_ok;
        if (3 == status)
        {
            statusRes = StringResources.sent_err;
        }
        else if (4 == status)
        {
            statusRes = StringResources.sent_canceled;
        }
        else if (1 == status)
        {
            statusRes = StringResources.sent_inserted;
        }
        else if (5 == status)
        {
            statusRes = StringResources.sent_process;
        }
        return context.getResources().getString(statusRes);
    }

    /**
     * Maps four exact rates to steps 0 to 3, and any other float, such as 1.5f or 3.0f, to step 4.
     * The comparison is exact float equality, so a rate carrying rounding error also lands on 4.
     */
    public static int speechRateToProgress(float rate)
    {
        int progress = 4;
        if (rate == 0.2f) progress = 0;
        else if (rate == 0.5f) progress = 1;
        else if (rate == 1.0f) progress = 2;
        else if (rate == 2.0f) progress = 3;

        if (Logger.enabled)
        {
            Logger.log("UiUtils", "speechRateToProgress rate=" + rate + " to progress=" + progress);
        }
        return progress;
    }

    public static float progressToSpeechRate(int progress)
    {
        // Any progress outside 0 to 3, including 4, yields 3.0f. So 1.5f goes to 4 and comes back
        // as 3.0f, while 0.2f, 0.5f, 1.0f and 2.0f round-trip unchanged.
        float rate = 3.0f;
        if (progress == 0) rate = 0.2f;
        else if (progress == 1) rate = 0.5f;
        else if (progress == 2) rate = 1.0f;
        else if (progress == 3) rate = 2.0f;

        if (Logger.enabled)
        {
            Logger.log("UiUtils", "progressToSpeechRate progress=" + progress + " to rate=" + rate);
        }
        return rate;
    }

    /**
     * A null or empty limitExtra shows the numeric month limit; otherwise limitExtra is treated as
     * a string resource name and resolved by ScheduleUtils.
     */
    public static String getLimitLabel(Context context, int limit, String limitExtra)
    {
        if (TextUtils.isEmpty(limitExtra))
        {
            int periodRes = StringResources.unlimited;
            return getPeriodTitle(context, limit, periodRes);
        }
        else
        {
            return ScheduleUtils.getStringResourceByName(context, limitExtra);
        }
    }

    /**
     * Chooses the label by range. A period of at most 1, including 0, uses the singular month
     * string, as in "1" plus that word. Values from 2 to Integer.MAX_VALUE minus 1 give, for
     * example, "3" plus the plural string. Exactly Integer.MAX_VALUE keeps the text of periodRes.
     */
    public static String getPeriodTitle(Context context, int period, int periodRes)
    {
        String title;
        String monthStr = context.getResources().getString(StringResources.month);
        String monthsStr = context.getResources().getString(StringResources.months);

        title = context.getResources().getString(periodRes);
        if (period <= 1)
        {
            title = period + " " + monthStr;
        }
        else if (period < Integer.MAX_VALUE)
        {
            title = period + " " + monthsStr;
        }

        if (Logger.enabled)
        {
            Logger.log("UiUtils", "getPageTitle period="+period+" title="+title);
        }
        return title;
    }

    public static String getKeywordLabel(Context context, int keywordsCount)
    {
        return buildKeywordLabel(context, keywordsCount, false);
    }

    /**
     * Uses the same ranges as getPeriodTitle with the keyword strings: 1 gives "1" plus the
     * singular word, 5 gives "5" plus the plural word, and Integer.MAX_VALUE gives the unlimited
     * text.
     */
    public static String buildKeywordLabel(Context context, int number, boolean addNumberDescription)
    {
        String title;
        String sngStr = context.getResources().getString(StringResources.keyword);
        String plrStr = context.getResources().getString(StringResources.keywords);
        int defaultUnlimitedRes = StringResources.unlimited;

        title = context.getResources().getString(defaultUnlimitedRes);
        if (number <= 1)
        {
            title = number + " " + sngStr;
        }
        else if (number < Integer.MAX_VALUE)
        {
            title = number + " " + plrStr;
        }

        // Only the unlimited case gets the plural word appended, so it reads as the unlimited text
        // followed by the plural keyword string.
        if (addNumberDescription && number == Integer.MAX_VALUE)
        {
            title += " " + plrStr;
        }

        return title;
    }

}
