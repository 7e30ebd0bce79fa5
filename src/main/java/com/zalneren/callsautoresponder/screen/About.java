/*
 * Shows the app version and, depending on AppConfig, a web-link button, a click handler on the
 * about image and a debug panel with turn-off and flush-log buttons. Debug mode is started after a
 * dialog collects a user name, email and bug description; startDebugMode then stores the debug
 * settings, logs those details and queues them to the server as a "bug" message. A static
 * reference to the live screen, set in initialize and cleared in onDestroy, lets notifyAboutUi
 * post a snackbar from any thread. Dialog ids 43 and 81, activity result 16 and permission request
 * 111 all route into the same debug start and stop steps.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.service.FlushLogToFileService;
import com.zalneren.callsautoresponder.service.ServerRequestService;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

public class About extends BaseActivity {
    String aboutUrl = null;

    private TextView versionText;
    private Button cancelButton3;
    private Button visitWebButton;
    private ImageView aboutImage;
    private View debugLayout;

    /**
     * Kept so a newer snackbar can dismiss the one already shown.
     */
    Snackbar snackbar;
    /**
     * Read by startDebugMode and set to null at its end, so each debug session starts from fresh
     * input.
     */
    String debugUserName;
    String debugUserEmail;
    String bugDescription;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if (Logger.enabled) Logger.log("About", "onRequestPermissionsResult requestCode=" + requestCode);
        switch (requestCode) {
            // Only a granted first permission turns debug mode off; a denial or an empty result
            // does nothing further.
            case 111: {
                if (grantResults.length > 0 
                    && grantResults [0] == PackageManager.PERMISSION_GRANTED) {
                	turnOffDebugMode();
                } 
            } break;
            default:
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (Logger.enabled) Logger.log("About", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);    	
        // Request 16 starts debug mode whatever the result code, and the result is not passed on
        // to the superclass.
        if (requestCode == 16) {
            startDebugMode();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean initialize(Bundle savedInstanceState) {
    	// Published for notifyAboutUi before the layout is built.
    	instance = this;
        handler3 = new Handler();
        
        // Sets maxRetries to 7.
        onFirebaseLoginFailed();

        setContentView(LayoutRes.about);
        Logger.log("About", "initialization About");
        
        initToolbarWithIcon(StringResources.app_label, DrawableRes.ic_home_white, false);
        
        versionText = (TextView) findViewById(ViewIds.about_version_number);
        versionText.setText(CallsAutoresponderApplication.getVersionName(this));

        aboutUrl = getResources().getString(StringResources.about_url);
        cancelButton3 = (Button) findViewById(ViewIds.btn_cancel);
        visitWebButton = (Button) findViewById(ViewIds.btn_visit_web);
        debugLayout = findViewById(ViewIds.debug_layout);


        // disable browser showing
        if (!AppConfig.showLinks(appContext)) {
            visitWebButton.setVisibility(View.GONE);
        }
        
        // The about image gets a click handler only when keywords are enabled.
        if (AppConfig.hasKeywords(appContext)) {
            onFirebaseLoginSuccess();
        }

        // Wires the version text and the close and visit buttons, then shows or hides the debug
        // panel.
        getNewInVersionString();
        runFirebaseUIAuth();
        updateDebugLayout();
        return true;
    }
       
    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    private void onFirebaseLoginSuccess() {
    	if (Logger.enabled) Logger.log("About", "initInsertPromocodeProcess");
        aboutImage = (ImageView) findViewById(ViewIds.about_image);
        aboutImage.setOnClickListener(new AboutClickListener(this));
    }

	private void getNewInVersionString() {
		versionText.setOnClickListener( new VersionClickListener(this)
		);
	}
    
    private void runFirebaseUIAuth() {
    	cancelButton3.setOnClickListener(new AboutCloseListener(this));
        visitWebButton.setOnClickListener(new AboutVisitWebClickListener(this));
	}

	/**
	 * A non-cancelable promo-code dialog: back and outside taps do not close it, so it closes
	 * through its two buttons.
	 */
	final void runFirebaseUIAuthLogout() {
    	View findTitle = getLayoutInflater().inflate(LayoutRes.insert_promocode, null);
        final EditText promoCodeEditText = (EditText) findTitle.findViewById(ViewIds.promo_code);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(StringResources.insert_promocode_title);
        b.setView(findTitle);
        b.setCancelable(false);
        b.setPositiveButton(StringResources.btn_assign,
                new PromocodeConfirmListener(this, promoCodeEditText));
        b.setNegativeButton(StringResources.btn_cancel,
                new PromocodeCancelListener(this));
        b.setOnCancelListener(new AboutCancelListener2(this));
        b.create().show();
	}   
	
	/**
	 * The three fields are handed to DebugModeStartListener for the OK button.
	 */
	final void showDebugDialog() {
		View findTitle = getLayoutInflater().inflate(LayoutRes.start_debug_mode, null);
		final EditText nameEdit = (EditText) findTitle.findViewById(ViewIds.debug_user_name);	
		final EditText emailEdit = (EditText) findTitle.findViewById(ViewIds.debug_user_email);
		final EditText descEdit = (EditText) findTitle.findViewById(ViewIds.bug_description);	
		
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(StringResources.debug_on_title);
		b.setView(findTitle);
		b.setCancelable(false);
		b.setPositiveButton(StringResources.btn_ok,
				new DebugModeStartListener(this, nameEdit, emailEdit,
						descEdit));
		b.setNegativeButton(StringResources.btn_cancel,
				new AboutCancelButtonListener(this));
		b.setOnCancelListener(new AboutCancelListener(this));
		b.create().show();
	
	}

	/**
	 * Called again after each debug on or off change, so the panel follows the stored server-log
	 * setting.
	 */
	private void updateDebugLayout() {
		if (AppConfig.sendServerLogEnabled(appContext)) {
			debugLayout.setVisibility(View.VISIBLE);
			((Button)findViewById(ViewIds.btn_debug_turn_off)).setOnClickListener(new AboutButtonClickListener(this));
			((Button)findViewById(ViewIds.btn_flash_log_to_file)).setOnClickListener(new AboutStoragePermissionListener(this));
		} else {
			debugLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the debug state and queues a log flush before finishDebugOff calls stopDebugMode.
	 */
	final void turnOffDebugMode() {
		CallsAutoresponderApplication.updateDebugState(appContext);
		FlushLogToFileService.enqueueFlushLog(appContext);
		finishDebugOff();
	}

	final void finishDebugOff() {
		CallsAutoresponderApplication.stopDebugMode(appContext, SettingsHandler.getInstance(appContext));
		snackbar = Snackbar.make(findViewById(android.R.id.content), StringResources.debug_turned_off, Snackbar.LENGTH_SHORT);
		snackbar.show();
		updateDebugLayout();
	}

	final void startDebugMode() {
		// The last five digits of the current millisecond time are appended to the name, e.g. a
		// time ending in 54321 turns "user" into "user54321".
		String merged = String.valueOf(System.currentTimeMillis());
		String last5 = merged.substring(merged.length()-5, merged.length());
		
		debugUserName = debugUserName + last5;  // append the last digits of the current time to the user name
		// The first three saves pass false and the last two pass true as the third argument; all
		// five run before Logger.init and updateDebugState.
		settings.saveBoolean("send_server_log", true, false);
		settings.saveBoolean("db_server_log", true, false);		
		settings.saveString("debug_user_name", debugUserName, false);
		settings.saveBoolean("send_log_by_wifi", false, true);
		settings.saveLong("debug_mode_start_time", System.currentTimeMillis(), true);
		
        Logger.init(this);
		
        StringBuilder info = new StringBuilder();
        info.append("appVersion="); info.append(CallsAutoresponderApplication.getVersionName(appContext)); info.append(" ");
        info.append("userName="); info.append(debugUserName); info.append(" ");
        info.append("userEmail="); info.append(debugUserEmail); info.append(" ");
        info.append("bugDescription="); info.append(bugDescription); info.append(" ");
		Logger.log("Start Debug Mode", info.toString());
        CallsAutoresponderApplication.updateDebugState(appContext);
		
		// Sends the same info line logged above to the server as a "bug" message.
		ServerRequestService.enqueueMessage(appContext, "bug", info.toString());  
		updateDebugLayout();
		if (snackbar != null) {
			snackbar.dismiss();
		}
		snackbar = Snackbar.make(findViewById(android.R.id.content), StringResources.debug_turned_on, Snackbar.LENGTH_SHORT);
		snackbar.show();
		// Cleared so a later debug start does not reuse this input.
		debugUserName = null;
		debugUserEmail = null;
		bugDescription = null;
	}

    @Override
    protected void onPositiveDialogClick(int id) {
        Logger.log("About", "doPositiveClick id=" + id);

        switch (id) {
        // Positive on id 81 creates the debug notification channel and opens its system settings;
        // negative on 81 starts debug mode without that step.
        case 81:
            NotificationHandler.getInstance(appContext).createDebugNotificationChannel();
            showNotificationChannelSettings("debug_channel");
            break;
        default:
            super.onPositiveDialogClick(id);
        }
    }	

 	
   @Override
     protected void onNegativeDialogClick(int id) {
         switch (id) {
         // 43 opens the debug dialog so details are collected before debug mode starts.
         case 43:
             showDebugDialog();
             break;
         case 81:
            startDebugMode();
            break;         
         default:
             super.onNegativeDialogClick(id);
         }
     }

	/**
	 * Replaces any shown snackbar with the already-in-debug notice.
	 */
	final void showDebugAlreadyMessage() {
		if (snackbar != null) {
			snackbar.dismiss();
		}
		snackbar = Snackbar.make(findViewById(android.R.id.content), StringResources.show_debug_already, Snackbar.LENGTH_SHORT);
		snackbar.show();
	}    
	 
	long lastActionTime;	
	int maxRetries;
	 
	Handler handler3;

	protected void onFirebaseLoginFailed() {
		maxRetries = 7;
	}
	/**
	 * The live screen or null: set in initialize, cleared in onDestroy and read by notifyAboutUi.
	 */
	private static About instance = null;

	/**
	 * AboutSnackbarRunnable runs on the UI thread, so callers may be on any thread.
	 */
	private void postToUi(final int stringId) {
		runOnUiThread( new AboutSnackbarRunnable(this, stringId)
		);
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The request is dropped silently when no About screen is alive.
     */
    public static void notifyAboutUi(int id) {
        if (instance != null) {
        	instance.postToUi(id);
        }
    }
}
