/*
 * Lets the user pick a video, image or audio item and hands the pick back to whatever started this
 * screen. initialize wires a listener object, built with this activity, to each of the three
 * views. openChooser starts a system picker for a MIME type under a given request code.
 * onActivityResult then returns the picked URI and a type number in the activity's own launch
 * intent and finishes, so every picker result, success or not, ends this screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

public class AttachmentsChooser extends BaseActivity {
    private static final String TAG = "AttachmentsChooser";

    private View videoAttachment;
    private View imageAttachment;
    private View audioAttachment;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }

    @Override
	protected boolean initialize(Bundle savedInstanceState) {
        if (Logger.enabled)
            Logger.log(TAG, "initialization");

		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(LayoutRes.attachment_chooser);

        videoAttachment = findViewById(ViewIds.video_att);
        imageAttachment = findViewById(ViewIds.image_att);
        audioAttachment = findViewById(ViewIds.audio_att);
        videoAttachment.setOnClickListener(new AttachmentsVideoListener(this));
        imageAttachment.setOnClickListener(new AttachmentsImageListener(this));
        audioAttachment.setOnClickListener(new AttachmentsAudioListener(this));
        return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.enabled)
            Logger.log(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + data);

        // A cancelled pick or a result without an intent takes the else branch, which passes on
        // only the result code.
        if (resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            // The attachment type equals the request code; unknown codes give -1
            int type = -1;
            switch (requestCode) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
            }
            // Reusing the launch intent sends back any extras the caller put in it, along with
            // ExtraType and the URI; for example request code 2 gives ExtraType 2, and request
            // code 7 gives -1.
            Intent intent = getIntent();
            intent.putExtra("ExtraType", type);
            intent.setData(selectedImageUri);
            setResult(resultCode, intent);
            finish();
        } else {
            setResult(resultCode);
            finish();
        }
	}

    void openChooser(String type, String cooserTitle, int requestCode) {
        if (Logger.enabled)
            Logger.log(TAG, "openCooserByType type " + type + " cooserTitle " + cooserTitle + " requestCode " + requestCode);
        if ("video/*".equals(type)) {
            final Intent cam_intent = new Intent(Intent.ACTION_PICK);
            cam_intent.setType(type);
            try {
                // If no app handles the intent, the exception is only logged and this screen stays
                // open with no result set.
                startActivityForResult(cam_intent, requestCode);
            } catch (ActivityNotFoundException e) {
                if (Logger.enabled)
                    Logger.logException(TAG, "ActivityNotFoundException ", e);
            }
        } else if ("audio/*".equals(type)) {
            final Intent cam_intent = new Intent(Intent.ACTION_GET_CONTENT);
            cam_intent.setType(type);
            try {
                startActivityForResult(cam_intent, requestCode);
            } catch (ActivityNotFoundException e) {
                if (Logger.enabled)
                    Logger.logException(TAG, "ActivityNotFoundException ", e);
            }
        } else {
            final Intent cam_intent = new Intent(Intent.ACTION_PICK);
            cam_intent.setType(type);
            try {
                startActivityForResult(Intent.createChooser(cam_intent, cooserTitle), requestCode);
            } catch (ActivityNotFoundException e) {
                if (Logger.enabled)
                    Logger.logException(TAG, "ActivityNotFoundException ", e);
            }
        }
     }

}
