/*
 * Central app configuration. A Properties set is read once from an asset file. Most feature flags
 * read a stored boolean setting through SettingsHandler and fall back to the matching asset
 * property when nothing is stored. loadProperties must run before any getter that reads the
 * properties. applySetting ties the flags to billing: turning a feature off first tears down the
 * profiles that depend on it, then every setting key the settings table maps to that feature is
 * written. getBillingMessageRes turns a feature name into the string resource for a purchase
 * result.
 */
package com.zalneren.callsautoresponder.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

	/**
	 * Null until loadProperties succeeds, and set back to null when loading throws, so a later
	 * call tries again.
	 */
	static Properties properties;
	static String propertiesFile = "app.properties";

	public static boolean debugEnabled = false;
	public static boolean sendServerLog = false;
	public static boolean featureEnabled = true;
	private static boolean loaded = false;

	public static final CharSequence newline = "\n";
	/**
	 * Taken from newline, so the char and the CharSequence form hold the same character.
	 */
	public static final char newlineChar = newline.charAt(0);
	/**
	 * The Unicode replacement character U+FFFD.
	 */
	public static final CharSequence replacementChar = "\ufffd";

	public static int vibrateWhenRingingOn = 1;

	public static int vibrateWhenRingingOff = 0;

	public static void loadProperties(Context context) {
		// Once properties is set, later calls do nothing, so the file is parsed at most once per
		// process.
		if (null == properties) {
			try {
				InputStream is = context.getAssets().open(propertiesFile);
				if (null != is) {
					properties = new Properties();
					properties.load(is);
				}
				Logger.debug("UiConst", "load " + propertiesFile + " done.");
			} catch (Exception e) {
				// Drops any half-filled set, so a failed load leaves the class as if it had never
				// loaded.
				properties = null;
				Logger.debug("UiConst", "load " + propertiesFile + " error: " + e.getMessage());
			}
		}
	}

	public static String getPublicKey() {
		return getProperty("BASE64_ENCODED_PUBLIC_KEY");
	}

	public static String getProviderName() {
		return getProperty("PROVIDER_NAME");
	}

	/**
	 * Most flag getters below share this pattern: a value stored under the lower-case key wins,
	 * and otherwise the asset property with the upper-case name supplies the default through
	 * getBooleanProperty.
	 */
	public static boolean isResponder(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("is_responder",
				getBooleanProperty("IS_RESPONDER"));
	}

	public static boolean supportsAffiliate(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("support_affilate",
				getBooleanProperty("SUPPORT_AFFILATE"));
	}

	public static boolean isSender(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("is_sender",
				getBooleanProperty("IS_SENDER"));
	}

	public static boolean hasTags(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("has_tags",
				getBooleanProperty("HAS_TAGS"));
	}

	public static boolean hasMms(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("has_mms",
				getBooleanProperty("HAS_MMS"));
	}

	public static boolean canAddDeleteStatuses(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("can_add_delete_statuses",
				getBooleanProperty("CAN_ADD_DELETE_STATUSES"));
	}

	public static boolean saveSmsInNative(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("save_sms_in_native",
				getBooleanProperty("SAVE_SMS_IN_NATIVE"));
	}

	public static boolean canSetAlarm(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("can_set_alarm",
				getBooleanProperty("CAN_SET_ALARM"));
	}

	public static boolean canAddGroup(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("can_add_group",
				getBooleanProperty("CAN_ADD_GROUP"));
	}

	/**
	 * Unlike the flags around it, the default here is a fixed false, not an asset property.
	 */
	public static boolean isMigratedToDeviceProtectedStorage(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("migrated_to_device_protected_storage",
				false);
	}

	/**
	 * Default for the remove_ads setting; isAdsRemoved does not consult the asset properties at
	 * all.
	 */
	private static boolean adsRemovedDefault = false;

	public static boolean isAdsRemoved(Context context) {
		boolean value = false;
		value = SettingsHandler.getInstance(context).getBoolean("remove_ads", adsRemovedDefault);
		Logger.debug("UiConst", "getIsAdsRemoved " + value);
		return value;
	}

	public static void setAdsRemoved(Context context, boolean value) {
		Logger.debug("UiConst", "setIsAdsRemoved value=" + value);
		SettingsHandler.getInstance(context).saveBoolean("remove_ads", value,true);
	}

	public static boolean hasDefaultStatus(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("has_default_status",
				getBooleanProperty("HAS_DEFAULT_STATUS"));
	}
	
	public static boolean hasReadSms(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("read_sms",
				getBooleanProperty("READ_SMS"));
	}

	public static boolean showLinks(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("show_links",
				getBooleanProperty("SHOW_LINKS"));
	}

	public static boolean sendServerLogEnabled(Context context) {
		// Falls back to the static sendServerLog field rather than to an asset property.
		return SettingsHandler.getInstance(context).getBoolean("send_server_log", sendServerLog);
	}

	public static boolean hasGroupManagement(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("has_group_management",
				getBooleanProperty("HAS_GROUP_MANAGEMENT"));
	}

	public static boolean hasSubscription(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("has_subscription",
				getBooleanProperty("HAS_SUBSCRIPTION"));
	}

	public static boolean hasFacebookLogin(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("has_facebook_login",
				getBooleanProperty("HAS_FACEBOOK_LOGIN"));
	}

	public static boolean hasKeywords(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("has_keywords",
				getBooleanProperty("HAS_KEYWORDS"));
	}
	
	/**
	 * Keyword profiles (type 3) stand for the responder profiles (type 1) in an edition that has
	 * keywords but no call responder.
	 */
	public static boolean useType3Profiles(Context context) {
		// For example, HAS_KEYWORDS true and IS_RESPONDER false give true; with the responder on
		// this is false whatever the keyword flag says.
		return hasKeywords(context) && !isResponder(context);
	}

	/**
	 * The default profile takes part like an active one when the default status feature is on.
	 */
	public static boolean isDefaultProfileIncluded(Context context) {
		return hasDefaultStatus(context);
	}

	public static boolean hasImportExport(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("has_import_export",
				getBooleanProperty("HAS_IMPORT_EXPORT"));
	}

	public static boolean showHelpScreenOnStart(Context context) {
		return SettingsHandler.getInstance(context).getBoolean("show_help_scren_on_start",
				getBooleanProperty("SHOW_HELP_SCREEN_ON_START"));
	}

	private static String getProperty(String name) {
		// Properties.getProperty gives null when the key is absent from the file.
		return properties.getProperty(name);
	}

	// Defaults to true when the properties could not be read
	private static boolean getBooleanProperty(String name) {
		// Starts true so that the catch below, reached when properties is null, leaves the flag
		// on.
		boolean result = true;
		try {
			String value = properties.getProperty(name);
			// A loaded file that lacks the key gives false, since Boolean.parseBoolean(null) is
			// false; only the text true, in any letter case, gives true.
			result = Boolean.parseBoolean(value);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Switches a feature on or off, where phoneNumberType is compared with feature names such as
	 * default.status. An empty or null name changes nothing.
	 */
	public static void applySetting(Context context, String phoneNumberType, boolean value) {
		if (TextUtils.isEmpty(phoneNumberType)) {
			return;
		}
		// Turning a feature off first undoes what depends on it, before its settings are written
		// below.
		if (!value) {
			if ("default.status".equals(phoneNumberType)) {
				// Only the current profile is removed, and only when it is marked default; a
				// current id of -1 means no profile is running.
				if (hasDefaultStatus(context)) {
					int profileId = StatusHandlerUtils.getCurrentProfileId(context);
					if (profileId != -1) {
						Profile profile = DbHandler.getInstance(context).getProfile(profileId, false);
						if (null != profile && profile.isDefault()) {
							StatusHandlerUtils.startRemoveProfile(false, context, profileId);
						}
					}
				}
			}
			// Losing the responder removes whatever profile is current, default or not, then
			// disables every type 1 profile.
			if ("has.responder".equals(phoneNumberType)) {
				int profileId = StatusHandlerUtils.getCurrentProfileId(context);
				if (profileId != -1) {
					StatusHandlerUtils.startRemoveProfile(false, context, profileId);
				}
				DbHandler.getInstance(context).getProfileTable().disableProfilesByType(1);
			}
			// Sender profiles are type 2; they are disabled, but no running profile is stopped
			// here.
			if ("has.sender".equals(phoneNumberType)) {
				DbHandler.getInstance(context).getProfileTable().disableProfilesByType(2);
			}
		}
		// Runs for both on and off. Every setting key mapped to the feature is saved with the same
		// value, so one purchase can switch several flags.
		String[] typesToUpdate = DbHandler.getInstance(context).getSettingsTable().getAppConstsByFeature(phoneNumberType);
		// null for a feature the iabilling table does not map: nothing to turn on.
		if (typesToUpdate == null) return;
		for (String type : typesToUpdate) {
			SettingsHandler.getInstance(context).saveBoolean(type, value, true);
		}
	}

	/**
	 * Returns the success or failure message resource for a billing feature, or 0 for an empty or
	 * unknown name. Each name is matched exactly except the keyword subscription, which matches by
	 * prefix so any suffix after it still counts.
	 */
	public static int getBillingMessageRes(String phoneNumberType, boolean isPurchased) {
		if (TextUtils.isEmpty(phoneNumberType)) {
			return 0;
		}

		if (phoneNumberType.equals("mms")) {
			return isPurchased ? StringResources.billing_mms_sucess : StringResources.billing_mms_failed;
		} else if (phoneNumberType.equals("alarm")) {
			return isPurchased ? StringResources.billing_alarm_sucess : StringResources.billing_alrm_failed;
		} else if (phoneNumberType.equals("default.status")) {
			return isPurchased ? StringResources.billing_default_sucess
					: StringResources.billing_defult_failed;
		} else if (phoneNumberType.equals("tts")) {
			return isPurchased ? StringResources.billing_readsms_sucess
					: StringResources.billing_readsms_failed;
		} else if (phoneNumberType.equals("add.group")) {
			return isPurchased ? StringResources.billing_addgroup_sucess
					: StringResources.billing_addgroup_failed;
		} else if (phoneNumberType.equals("remove.ads")) {
			return isPurchased ? StringResources.billing_removeads_sucess
					: StringResources.billing_removeads_failed;
		} else if (phoneNumberType.equals("has.sender")) {
			return isPurchased ? StringResources.billing_addsender_sucess
					: StringResources.billing_addender_failed;
		} else if (phoneNumberType.equals("has.responder")) {
			return isPurchased ? StringResources.billing_addresponder_sucess
					: StringResources.billing_addresponder_failed;
		} else if (phoneNumberType.startsWith("keywordmarketingautoresponder")) {
			return isPurchased ? StringResources.billing_keyword_subscription_sucess
					: StringResources.billing_keyword_subscription_failed;
		}
		return 0;
	}

}
