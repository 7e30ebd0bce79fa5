/*
 * Computes when call-autoresponder profiles start and stop, formats times, dates and durations for
 * display, and carries a few Android helpers for mobile-data settings, input streams, file
 * extensions and string resources. The scheduling path pins the profile's start time onto a
 * reference day with setTimeOfDayMillis and derives the end with getNextMillisAtTime. It then
 * picks the run day through getClosestDayMillis and getNextRunDayMillis, and writes the chosen
 * days back as strings through setStartEndDaysToProfile. Times are stored as colon-separated
 * "hour:minute" strings and dates as "day:month:year" strings with a zero-based month. These are
 * parsed by parseIntArray and rebuilt by createDate in the device's default time zone. Every
 * method is static and no state is shared between calls.
 */
package com.zalneren.callsautoresponder.files;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.common.R;
import com.zalneren.logging.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

public class ScheduleUtils {

	public static Time getCurrentTime() {
		// Uses the device's current zone, so hour and minute fields match the local clock.
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		return now;
	}

	/**
	 * Returns {start, end} millis. The start is the first allowed run day found from nextStartTime
	 * and may be -1 when no day qualifies. For weekday-repeating profiles, the end is moved to the
	 * last repeat day of the coming week. Otherwise the end is the first end-time at or after the
	 * chosen start.
	 */
	public static long[] getCorrectStartAndEndDays(Profile profile,
			long nextStartTime) {
		if (Logger.enabled) {
			Logger.log("Utils", "getCorrectStartAndEndStatusDay "
					+ profile.describeProfile());
		}

		// Same calendar day as nextStartTime at the profile's start hour and minute, possibly
		// earlier than nextStartTime.
		long nextStartDay = ScheduleUtils.setTimeOfDayMillis(
				profile.getStartTimeParts(), nextStartTime);
		// For an end earlier in the day than the start, this lands on the next day, giving a
		// window that crosses midnight.
		long nextEndDay = ScheduleUtils.getNextMillisAtTime(nextStartDay,
				profile.getEndTimeParts());

		long correctStartDay = getClosestDayMillis(profile, nextStartTime,
				nextStartDay, nextEndDay);
		isTimeMatchNow(profile.getStartTime(), nextStartDay, nextStartTime);

		if (Logger.enabled) {
			Logger.log("Utils", "getCorrectStartAndEndStatusDay correctStartDay="
					+ new Date(correctStartDay).toString());
		}

		long correctEndDay;
		if (profile.hasRepeatByDays()) {
			correctEndDay = getCorrectEndStatusDay(profile, nextStartTime,
					correctStartDay);
		} else {
			correctEndDay = ScheduleUtils.getNextMillisAtTime(correctStartDay,
					profile.getEndTimeParts());
		}

		if (Logger.enabled) {
			Logger.log("Utils", "getCorrectStartAndEndStatusDay correctEndDay="
					+ new Date(correctEndDay).toString());
		}

		// Only a positive end is shifted, so a -1 "no end" value passes through unchanged.
		if (correctEndDay > 0 && correctEndDay < correctStartDay) {
			correctEndDay += 86400000L;
		}

		return new long[] { correctStartDay, correctEndDay };
	}

	/**
	 * Returns {start, end of run}. For status type 2 both entries are the start, so the run has no
	 * separate end. Otherwise the end is found by getNextRunTimeAfter from the chosen start.
	 */
	public static long[] getProfileNextRunTimes(Profile profile, long nowTime) {
		if (Logger.enabled) {
			Logger.log("Utils", "getProfileNextRunTime");
		}

		long nextStartTime = ScheduleUtils.setTimeOfDayMillis(
				profile.getStartTimeParts(), nowTime);
		long nextEndTime = ScheduleUtils.getNextMillisAtTime(nextStartTime,
				profile.getEndTimeParts());

		nextStartTime = getClosestDayMillis(profile, nowTime, nextStartTime,
				nextEndTime);

		long nextEndOfRunTime;
		if (profile.getStatusType() == 2) {
			nextEndOfRunTime = nextStartTime;
		} else {
			nextEndOfRunTime = getNextRunTimeAfter(profile, nextStartTime);
		}

		if (Logger.enabled) {
			Logger.log("Utils", "getProfileNextRunTime nextStartTime="
					+ new Date(nextStartTime).toString()
					+ " nextEndOfRunTime="
					+ new Date(nextEndOfRunTime).toString());
		}
		return new long[] { nextStartTime, nextEndOfRunTime };
	}

	/**
	 * Returns true only when it changed the profile. For sender type 1 it never corrects. For
	 * other types, an end earlier than the start is pushed exactly one day later through
	 * setEndFromTime.
	 */
	public static boolean correctEndDay(Profile profile) {
		if (profile.getSenderType() == 1) {
			if (Logger.enabled) {
				Logger.log("Utils",
						"correctEndDay : don't correct for SENDER_TYPE_BY_DATE");
			}
			return false;
		} else {
			long timeStart = profile.getStartMillis();
			long timeEnd = profile.getEndMillis();

			if (timeEnd < timeStart) {
				Time endTime = new Time();
				endTime.set(timeEnd + 86400000L);
				profile.setEndFromTime(endTime);
				return true;
			}
		}

		if (Logger.enabled) {
			Logger.log("Utils", "correctEndDay endDate=" + profile.getEndDate());
		}
		return false;
	}



	/**
	 * Change profile end status day by repeating days and start of action
	 * 
	 * 
	 * @param start
	 *            profile start time in millis
	 * @return correct end day
	 */
	public static long getCorrectEndStatusDay(Profile profile, long now,
			long start) {
		// Week-day index 0 to 6 from Time.weekDay, the same index space passed to
		// profile.isRepeatDay.
		int startWeekDay = getWeekDay(start);
		boolean willWorkToday = isEqualsByTimeAndDate(start, now);
		// Scanning starts six days after the start's weekday and moves back one day at a time, so
		// the first hit is the latest repeat day within the coming six days.
		int count = 7 - 1; // last day work is startWeekDay-1
		if (Logger.enabled) {
			Logger.log("Utils", "getCorrectEndStatusDay start="
					+ new Date(start).toString() + " startWeekDay="
					+ startWeekDay + " willWorkToday=" + willWorkToday
					+ " count=" + count);
		}

		long endTime = -1;
		int ind = count;
		// Example: start on weekday 1 with repeat days 1 and 3. Offsets 6, 5, 4 and 3 fall on
		// weekdays 0, 6, 5 and 4 and miss. Offset 2 hits weekday 3, so the result is start plus
		// two days.
		while (count > 0) {
			int weekDayInd = startWeekDay + count;
			if (weekDayInd >= 7) {
				weekDayInd = weekDayInd - 7;
			}
			if (profile.isRepeatDay(weekDayInd)) {
				// ind moves in step with count, so this is start plus count whole days; at most
				// six days keeps the int product in range.
				endTime = start + ind * 86400000;
				if (Logger.enabled) {
					Logger.log("Utils", "getCorrectEndStatusDay=" + new Date(endTime).toString());
				}
				return endTime;
			}
			count--;
			ind--;
		}

		// Reached when no other weekday repeats, so the run ends on its own start day.
		if (endTime < 0) {
			endTime = start;
			if (Logger.enabled) {
				Logger.log("Utils", "getCorrectEndStatusDay=" + new Date(endTime).toString());
			}
		}

		return endTime;
	}

	/**
	 * Returns 0 when the profile is starting or running now, 1 when a duration text was appended
	 * to sb, and -1 when no duration can be built. The -1 case covers a start in the past or
	 * missing time or date strings.
	 */
	public static int appendStartInString(Context context, StringBuilder sb,
			Profile profile, boolean containsTimeIfNow, long now) {
		if (Logger.enabled) {
			Logger.log("Utils", "getStartInString for profileId="
					+ profile.getProfileId() + " startTime="
					+ profile.getStartTime());
		}

		if (containsTimeIfNow) {
			if (isSameMinute(profile.getStartMillis(), now)) {
				// start is in the same minute as now
				return 0;
			}
		}

		// An active profile inside its window gets no countdown text, even if a later start is
		// stored.
		if (profile.isActive()) {
			// profile is on and now is between start and end time
			if (isNow(profile.getStartTime(), profile.getEndTime(),
					profile.getStartMillis(), profile.getEndMillis(), now)) {
				return 0;
			}
		}

		// Missing strings give -1 millis, which yields a negative difference and a null string.
		String str = getDurationStringBetween(context, profile.getStartTime(),
				profile.getStartDate());
		if (TextUtils.isEmpty(str)) {
			return -1;
		}
		sb.append(str);
		return 1; // is start profile time defined
	}

	/**
	 * Returns startNextTime with the given hour and minute, moved one day
	 * ahead if it falls before startNextTime.
	 * 
	 * @param startNextTime
	 *            time from which the next start is searched
	 * @return next start time
	 */
	public static long getNextMillisAtTime(long startNextTime, int[] startTimeParts) {
		// Example: startNextTime at 22:00 with parts {8, 30} first gives 08:30 the same day. That
		// is earlier, so one day is added, giving 08:30 the next day. The result is never earlier
		// than startNextTime.
		long nextStartTime = setTimeOfDayMillis(startTimeParts, startNextTime);

		if (nextStartTime < startNextTime) {
			nextStartTime += 86400000L;
		}
		return nextStartTime;
	}

	public static long getClosestDayMillis(Profile profile, long nowTime,
			long nextStartTime, long nextEndTime) {
		// A result of -1 means no run day qualifies, for instance after a past end date on a
		// non-weekly profile.
		long startLong = getNextRunDayMillis(nowTime, nextStartTime,
				nextEndTime, profile);
		if (Logger.enabled) {
			Logger.log("Utils","getClosestDayMillis is " + (startLong == -1 ? "-1" : new Date(startLong).toString()));
		}
		return startLong;
	}

	public static boolean isTimeStringMatching(String timeStartStr, long now) {
		Time nowTime = new Time(Time.getCurrentTimezone());
		nowTime.set(now);

		// Builds an unpadded "H:m" string such as "9:5", so the stored start string must use the
		// same unpadded form to match.
		String nowTimeStr = formatHourMinute(nowTime.hour, nowTime.minute);
		return timeStartStr.equals(nowTimeStr);
	}

	/**
	 * True when both instants share year, month, day, hour and minute in the current zone; seconds
	 * and millis are ignored.
	 */
	public static boolean isEqualsByTimeAndDate(long date1, long date2) {
		Time time1Info = new Time(Time.getCurrentTimezone());
		time1Info.set(date1);
		
		Time time2Info = new Time(Time.getCurrentTimezone());
		time2Info.set(date2);

		boolean isEquals =  time1Info.year == time2Info.year
		&& time1Info.month == time2Info.month
		&& time1Info.monthDay == time2Info.monthDay
		&& time1Info.hour == time2Info.hour
		&& time1Info.minute == time2Info.minute;
		
		if (Logger.enabled) {
			Logger.log("Utils", "isEqualsByTimeAndDate return " + isEquals);
		}
		return isEquals;
	}

	/**
	 * Check next available week day by repeating days and return next available
	 * run day
	 * 
	 * @param startMillis
	 *            start time in millis for current day set default
	 * @return time when possible to run profile - day millis
	 */
	public static long getNextRunDayMillis(long now, long startMillis,
			long endMillis, Profile profile) {
		if (Logger.enabled) {
			Logger.log("Utils", "getNextRunDayMillis startMillis="
					+ new Date(startMillis).toString() + " endMillis="
					+ new Date(endMillis).toString());
		}
		if (profile.isRepeatMonthly() || profile.isRepeatYearly()) {
			return getNextRunDayMillisWithMonthlyYearlyRepeating(now,
					startMillis, endMillis, profile);
		} else {
			int nowWeekDay = ScheduleUtils.getWeekDay(now);

			// profile.getEndDate() - if empty or contains incorrect data may
			// raise NumberFormatException exception
			if (Logger.enabled) {
				Logger.log("Utils", "getNextRunDayMillis nowWeekDay="
						+ nowWeekDay);
			}
			// The end date combined with the start time acts as a cut-off. A cut-off after now is
			// dropped to -1, so only a cut-off already passed can stop the search.
			long lastRunTime = -1;
			if (profile.getEndDate() != null) {
				lastRunTime = ScheduleUtils.getTimeMillisFromStrings(
						profile.getStartTime(), profile.getEndDate());
			}
			if (lastRunTime > now) {
				lastRunTime = -1;
			}
			if (Logger.enabled) {
				Logger.log("Utils", "getNextRunDayMillis lastRunTime="
						+ new Date(lastRunTime).toString());
			}
			// Candidates begin one day back, so a window that started yesterday and is still open,
			// such as 22:00 to 06:00, can be returned.
			startMillis = startMillis - 86400000L;
			endMillis = endMillis - 86400000L;

			if (Logger.enabled) {
				Logger.log("Utils", "getNextRunDayMillis before startMillis="
						+ new Date(startMillis).toString());
			}
			// Nine passes cover yesterday, today and the following seven days, and the candidate
			// advances one day per pass.
			for (int ind = -1; ind <= 7; ind++) {
				int keyInd = nowWeekDay + ind;
				if (keyInd < 0) {
					keyInd += 7;
				}
				if (keyInd >= 7) {
					keyInd -= 7;
				}
				if (Logger.enabled) {
					Logger.log("Utils", "ind=" + keyInd
							+ " hasRepeatByDays=" + profile.hasRepeatByDays()
							+ " RepeatByDay=" + profile.isRepeatDay(keyInd));
				}
				
				// Without weekday repeats every day qualifies; with them, only flagged weekdays
				// are tested.
				if (!profile.hasRepeatByDays() || profile.isRepeatDay(keyInd)) {
					// A start matching the current clock minute on today's weekday is returned at
					// once, even if the candidate millis already lie a few seconds in the past.
					if (nowWeekDay == keyInd
							&& isTimeStringMatching(profile.getStartTime(),
									now)) {
						// If today is repeat day and start time is now
						// So profile need set to send now and time is
						// startMillis
							if (Logger.enabled) {
								Logger.log("Utils", "1 getNextRunDayMillis return "
									+ startMillis);
							}
						return startMillis;
					} else if (startMillis >= now && (startMillis < lastRunTime ||
							lastRunTime < 0 || now < lastRunTime)) {
						if (Logger.enabled) {
							Logger.log("Utils", "startMillis >= now 1");
						}
						return startMillis;
					} else if (startMillis >= now && startMillis > lastRunTime) {
						if (Logger.enabled) {
							Logger.log("Utils", "start in this date.");
						}
						return startMillis;
					} else if (endMillis >= now) {
						Logger.log("Utils", "startMillis >= now 2");
						return startMillis;
					}
					
				}
				// A candidate reaching the past cut-off ends the search for non-weekly profiles
				// instead of wrapping into the following week.
				if (lastRunTime > 0 && startMillis >= lastRunTime 
						&& !profile.isRepeatWeekly()) {
					if (Logger.enabled) {
						Logger.log("Utils", "startMillis more than last run time");
					}
					return -1;
				}
				// keyInd is always 0 to 6 after wrapping, so this step runs on every pass. Falling
				// out of the loop yields a start eight days after the original one.
				if (keyInd < 7) {
					startMillis += 86400000L;
					endMillis += 86400000L;
					if (Logger.enabled) {
						Logger.log("Utils", "getNextRunDayMillis set startMillis="
								+ new Date(startMillis).toString());
					}
				}
			}
			if (Logger.enabled) {
				Logger.log("Utils", "2 getNextRunDayMillis return startMillis long="
						+ startMillis);
			}
			return startMillis;
		}
	}

	/**
	 * Steps from startMillis by one month or one year until the result is not before now.
	 * Calendar.add clamps the day of month, so a start on the 31st moves to the month's last day.
	 * Later steps continue from that clamped day. Callers invoke this only when one of the two
	 * repeat flags is set, since otherwise startMillis would never advance.
	 */
	private static long getNextRunDayMillisWithMonthlyYearlyRepeating(long now,
			long startMillis, long endMillis, Profile profile) {
		if (Logger.enabled) {
			Logger.log("Utils",
					"getNextRunDayMillisWithMonthlyYearlyRepeating now="
							+ new Date(now).toString() + " startMillis="
							+ new Date(startMillis).toString());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startMillis);
		int dayOfFirstDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (Logger.enabled) {
			Logger.log("Utils", "dayOfFirstDay=" + dayOfFirstDay);
		}
		while (startMillis < now) {
			if (profile.isRepeatMonthly()) {
				calendar.add(Calendar.MONTH, 1);
			} else if (profile.isRepeatYearly()) {
				calendar.add(Calendar.YEAR, 1);
			}
			startMillis = calendar.getTimeInMillis();
			if (Logger.enabled) {
				Logger.log("Utils", "Next Date is " + new Date(calendar.getTimeInMillis()).toString());
			}
		}
		return calendar.getTimeInMillis();
	}

	public static int getWeekDay(long date) {
		// The no-argument Time uses the default zone; weekDay runs from 0 for Sunday to 6.
		Time profileTime = new Time();
		profileTime.set(date);
		return profileTime.weekDay;
	}

	public static String getDurationStringBetween(final Context context,
			String timeStart, String dateStart) {
		long timeStartLong = getTimeMillisFromStrings(timeStart, dateStart);
		// A positive difference means the start is in the future; a zero or negative one produces
		// null downstream.
		long diff = timeStartLong - System.currentTimeMillis();
		return createDurationString(context, diff);
	}

	public static String getDurationString(final Context context, long date) {
		long diff = date - System.currentTimeMillis();
		return createDurationString(context, diff);
	}

	/**
	 * Splits diff into days, hours and minutes and adds one minute so a partial minute rounds up.
	 * Example: 90061000 ms is one day with 3661000 ms left, which is 1 hour and 1 minute, bumped
	 * to 2 minutes, giving "1 <in_days> 1:02". nhours actually holds days.
	 */
	private static String createDurationString(final Context context, long diff) {

		if (Logger.enabled) {
			Logger.log("Utils", "createDurationString diff=" + diff);
		}

		if (diff > 0) {
			int nhours = (int) (diff / 86400000L); // count days (ms)
			diff -= nhours * 86400000L;
			int ninterval = (int) (diff / (1000 * 60 * 60));
			int nmins = (int) (diff / (1000 * 60)) % 60;
			nmins += 1;
			// Carries overflow from the added minute. Example: 59 minutes 30 seconds becomes 60
			// minutes, then 0 minutes and 1 hour, giving "1:00".
			while (nmins >= 60) {
				nmins -= 60;
				ninterval++;
			}
			while (ninterval >= 24) {
				ninterval -= 24;
				nhours++;
			}
			StringBuffer sbuf = new StringBuffer();

			if (nhours > 0) {
				final String inDays = context.getString(R.string.in_days);
				sbuf.append(nhours);
				sbuf.append(" ");
				sbuf.append(inDays);
				sbuf.append(" ");
			}

			// Because of the added minute, a positive diff always yields a non-empty string.
			if (ninterval > 0 || nmins > 0) {
				sbuf.append(ninterval);
				sbuf.append(":");
				sbuf.append(UiUtils.padTwoDigits(nmins));
			}
			return sbuf.toString();
		}

		if (Logger.enabled) {
			Logger.warn("Utils", "Warning! Start duration in the past.");
		}
		return null;
	}

	public static String formatTime(int hour, int minute, boolean is24HoursFormat) {
		// A negative field, such as from an unset time, gives an empty string rather than a clock
		// value.
		if (hour < 0 || minute < 0) {
			return "";
		} else {
			if (is24HoursFormat) {
				StringBuilder sb = new StringBuilder();
				sb.append(UiUtils.padTwoDigits(hour));
				sb.append(":");
				sb.append(UiUtils.padTwoDigits(minute));
				return sb.toString();
			} else {
				// The deprecated Date constructor is used only to carry hour and minute into the
				// 12-hour "hh:mm aaa" pattern; its date part does not appear in the output.
				return (String) DateFormat.format("hh:mm aaa",
						new Date(0, 0, 0, hour, minute));
			}
		}
	}

	/**
	 * No zero padding, so 9 and 5 give "9:5". This is the form the match helpers compare against
	 * stored start strings.
	 */
	public static String formatHourMinute(int hour, int minutes) {
		if (hour < 0 || minutes < 0) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(hour);
			sb.append(":");
			sb.append(minutes);
			return sb.toString();
		}
	}

	/**
	 * Also builds stored date strings as "day:month:year" through setStartDay and setEndDay, again
	 * without padding.
	 */
	public static String formatHourMinuteSecond(int hour, int minutes, int seconds) {
		if (hour < 0 || minutes < 0 || seconds < 0) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(hour);
			sb.append(":");
			sb.append(minutes);
			sb.append(":");
			sb.append(seconds);
			return sb.toString();
		}
	}

	public static String formatDateWithMonthName(int day, int month, int year) {
		StringBuilder sb = new StringBuilder();
		sb.append(day).append(" ");
		DateFormatSymbols dfs = new DateFormatSymbols();
		// month is a zero-based index into the locale's short month names; a value outside 0 to 11
		// throws ArrayIndexOutOfBoundsException.
		sb.append(dfs.getShortMonths()[month]).append(" ");
		sb.append(year);
		return sb.toString();
	}

	public static String formatShortLocalDate(int day, int month, int year) {
		// Midnight of that date with a zero-based month, formatted in the default locale's medium
		// date style.
		Date date = ScheduleUtils.createDate(0,
				0, day, month, year);
		CharSequence dateStr = java.text.DateFormat.getDateInstance().format(date);

		if (Logger.enabled) {
			Logger.log("Utils", "Short Date : " + dateStr);
		}

		return dateStr.toString();
	}

	/**
	 * Arrays are {day, month, year}, the order getDateParts returns. A null end or an identical
	 * date gives a single date. A shared month and year print only the days plus "MMM yy". A
	 * shared year prints "dd MMM" twice plus "yy". Anything else prints both dates in full.
	 */
	public static String formatDateRange(int[] dayMonthYearStart,
			int[] dayMonthYearEnd) {
		if (dayMonthYearEnd == null) {
			return formatShortLocalDate(dayMonthYearStart[0],
					dayMonthYearStart[1], dayMonthYearStart[2]);
		}
		if (dayMonthYearStart[0] == dayMonthYearEnd[0]
				&& dayMonthYearStart[1] == dayMonthYearEnd[1]
				&& dayMonthYearStart[2] == dayMonthYearEnd[2]) {
			return formatShortLocalDate(dayMonthYearStart[0],
					dayMonthYearStart[1], dayMonthYearStart[2]);
		}
		StringBuilder sb = new StringBuilder();

		Date start = ScheduleUtils.createDate(0,
				0, dayMonthYearStart[0], dayMonthYearStart[1],
				dayMonthYearStart[2]);

		Date end = ScheduleUtils.createDate(0,
				0, dayMonthYearEnd[0], dayMonthYearEnd[1],
				dayMonthYearEnd[2]);

		String pattern2;
		SimpleDateFormat sdf2;
		if (dayMonthYearStart[1] == dayMonthYearEnd[1]
				&& dayMonthYearStart[2] == dayMonthYearEnd[2]) {
			sb.append(dayMonthYearStart[0]).append(" - ");
			sb.append(dayMonthYearEnd[0]).append(" ");
			pattern2 = "MMM yy";
			sdf2 = new SimpleDateFormat(pattern2);
			sb.append(sdf2.format(end));
		} else if (dayMonthYearStart[2] == dayMonthYearEnd[2]) {
			String pattern = "dd MMM";
			sdf2 = new SimpleDateFormat(pattern);
			sb.append(sdf2.format(start)).append(" - ");
			sb.append(sdf2.format(end)).append(" ");
			pattern2 = "yy";
			sdf2 = new SimpleDateFormat(pattern2);
			sb.append(sdf2.format(end));
		} else {
			String pattern = "dd MMM yy";
			sdf2 = new SimpleDateFormat(pattern);
			sb.append(sdf2.format(start)).append(" - ");
			sb.append(sdf2.format(end));
		}
		return sb.toString();
	}

	/**
	 * hourMinutes is {hour, minute}. The date of dateMillis is kept in the default zone and
	 * seconds and millis are zeroed, so the result may be earlier or later than dateMillis.
	 */
	public static long setTimeOfDayMillis(int[] hourMinutes, long dateMillis) {
		GregorianCalendar calGr = new GregorianCalendar();
		calGr.setTimeInMillis(dateMillis);
		calGr.set(Calendar.MILLISECOND, 0);
		calGr.set(Calendar.SECOND, 0);
		calGr.set(Calendar.MINUTE, hourMinutes[1]);
		calGr.set(Calendar.HOUR_OF_DAY, hourMinutes[0]);
		Date date = calGr.getTime();
		return date.getTime();
	}

	/**
	 * Starts from the end time on the profile's start date and adds whole days until the value is
	 * not earlier than startFrom. A negative startFrom, meaning no run day, returns -1.
	 */
	public static long getNextRunTimeAfter(Profile profile, long startFrom) {
		if (startFrom < 0) {
			return -1;
		}
		
		long nextEndOfRunTime = ScheduleUtils.getTimeMillisFromStrings(
				profile.getEndTime(), profile.getStartDate());
		while (nextEndOfRunTime < startFrom) {
			nextEndOfRunTime += 86400000L;
		}
		return nextEndOfRunTime;
	}

	/**
	 * timeStart is "hour:minute" and dateStart is "day:month:year" with a zero-based month. Either
	 * string empty gives -1. A non-numeric part throws NumberFormatException, and too few parts
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static long getTimeMillisFromStrings(String timeStart, String dateStart) {
		if (TextUtils.isEmpty(timeStart) || TextUtils.isEmpty(dateStart)) {
			return -1;
		}

		int[] timeStartAr = parseIntArray(timeStart, ":");
		int[] dateStartAr = parseIntArray(dateStart, ":");
		return ScheduleUtils.createDate(timeStartAr[0], timeStartAr[1],
				dateStartAr[0], dateStartAr[1], dateStartAr[2]).getTime();
	}

	/**
	 * True when now lies strictly between timeStart and timeEnd but not in the end's minute, or
	 * when now is in the start's minute. The string arguments are only logged.
	 */
	public static boolean isNow(String timeStartStr, String timeEndStr,
			long timeStart, long timeEnd, long now) {

		if (Logger.enabled) {
			Logger.log("Utils", "isNow timeStartStr="
					+ timeStartStr
					+ " timeEndStr="
					+ timeEndStr
					+ " timeStart="
					+ timeStart
					+ " timeEnd="
					+ timeEnd
					+ " now="
					+ now);
		}

		if (Logger.enabled) {
			Logger.log("Utils", "isNow dates timeStart="
					+ new Date(timeStart).toString() + " timeEnd="
					+ new Date(timeEnd).toString() + " now="
					+ new Date(now).toString());
		}

		if (timeStart < now && now < timeEnd) {
			// The final minute counts as finished, so a window is no longer current once the clock
			// reaches the end minute.
			if (!isSameMinute(timeEnd, now)) {
				if (Logger.enabled) {
					Logger.log("Utils", "isNow : timeStart < now && now < timeEnd "
									+ "and now not end time -> return true");
				}
				return true;
			}
		}

		boolean isNowVal = isSameMinute(timeStart, now);
		if (Logger.enabled) {
			Logger.log("Utils", "isNow=" + isNowVal);
		}
		return isNowVal;
	}

	/**
	 * True when timeStartStr equals nextStartTime's unpadded "H:m" and the two millis are less
	 * than a minute apart.
	 */
	public static boolean isTimeMatchNow(String timeStartStr, long timeStart,
			long nextStartTime) {
		Time nowTime = new Time();
		nowTime.set(nextStartTime);

		String nextStartTimeStr = ScheduleUtils.formatHourMinute(
				nowTime.hour, nowTime.minute);

		long diff = Math.abs(nextStartTime - timeStart);
		boolean isNowVal = timeStartStr.equals(nextStartTimeStr)
				&& diff < 60000L; // diff less one minute
		return isNowVal;
	}

	/**
	 * Requires both the same clock minute and less than 60 seconds apart. So 10:00:59 and 10:01:00
	 * fail despite 1 second apart, and the same minute on different days fails as well.
	 */
	public static boolean isSameMinute(long diff1, long diff2) {
		Time time1 = new Time();
		time1.set(diff1);

		Time time2 = new Time();
		time2.set(diff2);

		String time1Str = ScheduleUtils.formatHourMinute(time1.hour,
				time1.minute);
		String time2Str = ScheduleUtils.formatHourMinute(time2.hour,
				time2.minute);
		long diff = Math.abs(diff2 - diff1);
		boolean isNowVal = time1Str.equals(time2Str)
				&& diff < 60000L; // diff less one minute
		if (Logger.enabled) {
			Logger.log("Utils", "isNow diff=" + diff + " timeStr1=" + time1Str
					+ " timeStr2=" + time2Str + " isNowVal=" + isNowVal);
		}
		return isNowVal;
	}

	/**
	 * Receives the desired date and time and returns the appropriate
	 * {@link Date} object
	 * 
	 * @param hour
	 *            the desired hour for the date object
	 * @param minute
	 *            the desired minute for the date object
	 * @param day
	 *            the desired day for the date object
	 * @param month
	 *            the desired month for the date object
	 * @param year
	 *            the desired year for the date object
	 * @return the desired date
	 */
	public static Date createDate(int hour, int minute, int day, int month, int year) {
		// Starts from the current instant, but every field from millisecond to year is
		// overwritten. Calendar defers recomputing until getTime, so the order of the set calls
		// does not change the result. Month is zero-based, and the default lenient calendar rolls
		// out-of-range values over into the next unit.
		GregorianCalendar calDate = new GregorianCalendar();

		calDate.set(Calendar.MILLISECOND, 0);
		calDate.set(Calendar.SECOND, 0);
		calDate.set(Calendar.MINUTE, minute);
		calDate.set(Calendar.HOUR_OF_DAY, hour);

		calDate.set(Calendar.DAY_OF_MONTH, day);
		calDate.set(Calendar.MONTH, month);
		calDate.set(Calendar.YEAR, year);
		return calDate.getTime();
	}

	/**
	 * Returns null for an empty string. StringTokenizer skips empty tokens, so "9::5" gives {9,
	 * 5}. A non-integer token throws NumberFormatException.
	 */
	public static int[] parseIntArray(String str, String delimeter) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}

		StringTokenizer st = new StringTokenizer(str, delimeter, false);
		int[] ar = new int[st.countTokens()];

		int ind = 0;

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			ar[ind] = Integer.parseInt(token);
			ind++;
		}

		return ar;
	}

	public static Time createTimeFromStrings(String timeStartStr, String dateStartStr) {
		if (TextUtils.isEmpty(timeStartStr) || TextUtils.isEmpty(dateStartStr)) {
			return null;
		}

		int[] timeStartAr = parseIntArray(timeStartStr, ":");
		int[] dateStartAr = parseIntArray(dateStartStr, ":");

		Time timeTall = new Time(Time.getCurrentTimezone());
		// Time.set takes second, minute, hour, day, month and year in that order, so the time
		// array is {hour, minute} and the date array is {day, month, year}.
		timeTall.set(0, timeStartAr[1], timeStartAr[0], dateStartAr[0],
				dateStartAr[1], dateStartAr[2]);

		return timeTall;
	}

	public static void setStartEndDaysToProfile(Profile profile,
			long[] correctStartAndEndDay) {
		if (Logger.enabled) {
			Logger.log("Utils", "setStartEndDaysToProfile"
					+ " start="+ new Date(correctStartAndEndDay[0]).toString() 
					+ " end=" + new Date(correctStartAndEndDay[1]).toString());
		}
		// status by date: only the start day is set
		if (profile.getStatusType() == 2) {
			setStartDay(profile, correctStartAndEndDay[0]);
		} else {
			setStartDay(profile, correctStartAndEndDay[0]);
			setEndDay(profile, correctStartAndEndDay[1]);
		}
	}

	public static void setEndDay(Profile profile, long millis) {
		// A zero or -1 millis value stores an empty string, which getTimeMillisFromStrings maps
		// back to -1.
		if (millis > 0) {
			Time endMillis = new Time();
			endMillis.set(millis);
			profile.setEndDate(ScheduleUtils.formatHourMinuteSecond(
					endMillis.monthDay,
					endMillis.month,
					endMillis.year));
		} else {
			profile.setEndDate("");
		}
	}

	public static void setStartDay(Profile profile, long millis) {
		// Same format as setEndDay: unpadded "day:month:year" with Time's zero-based month.
		if (millis > 0) {
			Time time = new Time();
			time.set(millis);
			profile.setStartDate(ScheduleUtils.formatHourMinuteSecond(
					time.monthDay,
					time.month,
					time.year));
		} else {
			profile.setStartDate("");
		}
	}

	public static int[] getDateParts(long dateMillis) {
		Time dateTime = new Time();
		dateTime.set(dateMillis);
		// Order {day, zero-based month, year}, matching what formatDateRange and createDate
		// expect.
		return new int[]{dateTime.monthDay, dateTime.month, dateTime.year};
	}

	public static boolean isMobileDataEnabled(Context context) {
		// Reads "mobile_data" from both the Secure and Global tables, treating a missing value as
		// 1. The result is true if either table reports 1.
		boolean secureRetVal = Settings.Secure.getInt(
				context.getContentResolver(),
				"mobile_data",
				1) == 1;
		// Settings.Global is api level 17, so also use the deprecated
		// Secure setting to check on lower versions
		boolean globalRetVal = getGlobalMobileDataSetting(context) == 1; // 0 = disabled, 1 = enabled

		if (Logger.enabled) {
			Logger.log("Utils", "isMobileDataEnabled() secureRetVal="
					+ secureRetVal + " globalRetVal=" + globalRetVal);
		}

		// either one!
		return secureRetVal || globalRetVal;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static int getGlobalMobileDataSetting(Context context) {
		// Below API 17 this returns 0, so only the Secure value decides.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.Global.getInt(context.getContentResolver(),
					"mobile_data", 1);
		}
		return 0;
	}

	/**
	 * Try to get Input stream. Do not use from main thread.
	 * 
	 * @param dataPath
	 *            can contain file:// or content:// uri
	 */
	public static InputStream openInputStream(Context context, String dataPath) {
		InputStream ins = null;
		Uri uri = Uri.parse(dataPath);
		try {
			if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
				ins = context.getContentResolver().openInputStream(uri); // may
																			// throw
																			// FileNotFoundException
			} else {
				String mediaFilePath = uri.getPath();
				ins = new FileInputStream(mediaFilePath); // may throw
															// FileNotFoundException
			}
		} catch (FileNotFoundException e) {
			Logger.log("Utils", "FileNotFoundException", e);
		} catch (NullPointerException e) {
			Logger.log("Utils", "", e);
		}
		return ins;
	}

	/**
	 * Extracts the extension of the file the uri points to.
	 * Need be used only of this method called from Async thread
	 * 
	 * @return extension of attach file
	 */
	public static String getFileName(Context context, Uri uri) {
		if (isDocumentUriSupported(context, uri)) {
			return queryDisplayName(context, uri);
		} else {
			String result = uri.toString();
			return extractExtension(result);
		}
	}

	public static boolean isDocumentUri(Uri uri) {
		List<String> paths = uri.getPathSegments();
		if (Logger.enabled) {
			Logger.log("Utils", "paths[" + paths + "]");
		}

		if (paths.size() < 2) {
			return false;
		}

		if ("document".equals(paths.get(0))) {
			return true;
		}

		if ("document".equals(paths.get(0))) {
			String authority = uri.getAuthority();
			// add more sources content providers
			String mediaDocumentsAuthority = "com.android.providers.media.documents";
			String externalStorageDocumentsAuthority = "com.android.externalstorage.documents";
			String downloadsDocumentsAuthority = "com.android.providers.downloads.documents";

			String all = mediaDocumentsAuthority + " "
					+ externalStorageDocumentsAuthority + " "
					+ downloadsDocumentsAuthority + " "
					+ mediaDocumentsAuthority;

			return all.contains(authority);
		}

		return false;
	}

	private static boolean isDocumentUriSupported(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return isDocumentUri(uri);
		} else {
			return false;
		}
	}

	/**
	 * Reads DISPLAY_NAME from the first row and returns its extension. No cursor, no rows or any
	 * exception gives null, and the cursor is closed in every case.
	 */
	public static String queryDisplayName(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					uri, null, null, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			} else {
				String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
				Logger.log("Utils", "Display Name: " + name);
				return extractExtension(name);
			}
		} catch (Exception e) {
			Logger.log("Utils", "dumpImageMetaData exception " + e.getMessage(), e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Extract extention from path String
	 * 
	 * @param fullPath
	 * @return extention without dot. Example of fullPath -
	 *         data/data/com.zalneren.callsautoresponder/cache/mozilla/images/image
	 *         .jpeg where ext is jpeg
	 */
	private static String extractExtension(String fullPath) {
		Logger.log("Utils", "extractExtensionFromPath fullPath=" + fullPath);

		String ext = "";
		if (TextUtils.isEmpty(fullPath)) {
			return ext;
		}
		// Takes the text after the last dot, so "archive.tar.gz" gives "gz". A path with no dot
		// gives an empty string.
		int ind = fullPath.lastIndexOf(".");
		if (ind >= 0) {
			ext = fullPath.substring(ind + 1);
		}
		Logger.log("Utils", "extractExtensionFromPath name="
				+ fullPath + " extention=" + ext);
		return ext;
	}

	/**
	 * Looks up a string resource by its name in the app's own package. An empty name returns "".
	 * An unknown name makes getIdentifier return 0, and the resulting lookup exception is caught
	 * and also returns "".
	 */
	public static String getStringResourceByName(Context context,
			String aString) {
		try {
			if (TextUtils.isEmpty(aString)) {
				return "";
			}
			String packageName = context.getPackageName();
			int resId = context.getResources().getIdentifier(aString,
					"string",
					packageName);
			return context.getString(resId);
		} catch (Exception e) {
			Logger.log("Utils", "getStringResourceByName by string=" + aString + " exception "
					+ e.getMessage(), e);
			return "";
		}
	}
}
