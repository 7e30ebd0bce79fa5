/*
 * Appends subscription lines to a status reply text, using the flags of the given Status and the
 * message rows from the general subscription table.
 */
package com.zalneren.callsautoresponder.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.db.DbHandler;

import java.util.ArrayList;

public class StatusMessageBuilder {

	/**
	 * Without the subscription feature the text is returned as given. Otherwise extra lines are
	 * added only when keywords are on as well, each after a newline, in this order: offer, busy
	 * message (type 4), silent-mode message with keywords (type 7), remote message (type 5).
	 */
	public static String buildStatusMessage(Context context, Status status, String origin) {
		if (!AppConfig.hasSubscription(context)) {
			return origin;
		}

		StringBuilder sb = new StringBuilder(origin);
		DbHandler dbHandler = DbHandler.getInstance(context);

		ArrayList<SubscriptionData> subscriptionList = dbHandler.getGeneralSubscriptionTable().getSubscriptionData(-1);

		if (AppConfig.hasKeywords(context)) {

			if (status.isNotifyOn()) {
				int locationId = status.getSubscrId();
				SubscriptionInfo2 info = dbHandler.getSubscriptionsTable().getSubscriptionInfo(locationId);
				sb.append(AppConfig.newline);
				sb.append(info.getSubscribeOffer());
			}

			if (status.isAnswerWhenBusy()) {
				String message = SubscriptionData.findMessageByType(subscriptionList, 4);
				if (!TextUtils.isEmpty(message)) {
					sb.append(AppConfig.newline);
					sb.append(message);
				}
			}

			if (status.isSilentMode()) {
				String correction = SubscriptionData.findMessageByType(subscriptionList, 7);
				String keywords = SubscriptionData.findKeywordsByType(subscriptionList, 7);
				// Both the message and the keywords must be non-empty; either one alone adds
				// nothing.
				if (!TextUtils.isEmpty(correction) && !TextUtils.isEmpty(keywords)) {
					sb.append(AppConfig.newline);
					sb.append(correction);
					sb.append(" ");
					sb.append(keywords);
				}
			}

			if (status.isEnabledRemote()) {
				String message = SubscriptionData.findMessageByType(subscriptionList, 5);
				if (!TextUtils.isEmpty(message)) {
					sb.append(AppConfig.newline);
					sb.append(message);
				}
			}

		}
		return sb.toString();
	}

}
