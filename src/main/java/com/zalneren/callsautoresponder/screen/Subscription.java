/*
 * Edits the general subscription texts stored in the database under id -1. initialize binds every
 * field, title, arrow and tooltip view. initListeners then creates one ExpanderToggle per section
 * and wires clicks. initSubscription copies stored rows into the fields, and finally the section
 * named by the "open_type" extra is expanded. save gathers all seven sections into one list,
 * writes it with saveSubscriptions and closes the screen. restoreDefaultLegal writes the default
 * legal text at once. validateLink checks the privacy link and opens it in a viewer.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.SubscriptionData;
import com.zalneren.callsautoresponder.ui.ExpanderToggle;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

/**
 * Edits the seven subscription message sections. Each has a collapsible panel, a tooltip and text
 * fields. Section types 1 to 7 mean the same in openSection, initSubscription and
 * save.
 */
public class Subscription extends BaseActivity {

    private ImageView expandOptOutButton;
    private ImageView expandOptOutReplayButton;
    private ImageView expandOptInButton;
    private ImageView expandLegalButton;
    private ImageView expandSignatureButton;
    private ImageView expandHelpReplayButton;
    private ImageView expandPrivacyButton;

    private TextView optOutTitle;
    private TextView optOutReplayTitle;
    private TextView optInTitle;
    private TextView legalTitle;
    private TextView signatureTitle;
    private TextView helpReplayTitle;
    private TextView privacyTitle;

    private View optOutSettings;
    private View optOutReplaySettings;
    private View optInSettings;
    private View legalSettings;
    private View signatureSettings;
    private View helpReplaySettings;
    private View privacySettings;

    /**
     * Toggles stay null until initListeners runs. openSection reads them, so the toggles must
     * exist first.
     */
    ExpanderToggle optOutToggle;
    ExpanderToggle optOutReplayToggle;
    ExpanderToggle optInToggle;
    ExpanderToggle legalToggle;
    ExpanderToggle signatureToggle;
    ExpanderToggle helpReplayToggle;
    ExpanderToggle privacyToggle;

    private EditText optOutMsg;
    private EditText optOutReplayMsg;
    /**
     * Sections 2, 3 and 6 each have a keywords field alongside the message. Section 7 pairs the
     * privacy link with its message.
     */
    private EditText optOutReplayKeywords;
    private EditText optInKeywords;
    private EditText optInMsg;
    private EditText legalMsg;
    private EditText signatureMsg;
    private EditText helpReplayMsg;
    private EditText helpReplayKeywords;
    private EditText privacyLink;
    private EditText privacyMsg;

    /**
     * Not private, so tooltip listeners in the same package can reach these views.
     */
    ImageView optOutTooltip;
    ImageView optOutReplayTooltip;
    ImageView optInTooltip;
    ImageView legalTooltip;
    ImageView signatureTooltip;
    ImageView helpReplayTooltip;
    ImageView privacyTooltip;

    private Button saveButton;
    private Button cancelButton;
    private Button restoreButton;
    private Button validateButton;

    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        if (Logger.enabled) Logger.log("Subscription", "initialization Subscription");

        // -1 when the extra is absent. The check in initialize then skips openSection.
        int openType = getIntent().getIntExtra("open_type", -1);

        setContentView(LayoutRes.general_subscription);

        initToolbarWithIcon(StringResources.menu_subscription, DrawableRes.ic_home_white, false);

        optOutMsg = (EditText) findViewById(ViewIds.opt_out_msg);
        optOutReplayMsg = (EditText) findViewById(ViewIds.opt_out_replay_msg);
        optOutReplayKeywords = (EditText) findViewById(ViewIds.opt_out_replay_keywords);

        optInMsg = (EditText) findViewById(ViewIds.opt_in_msg);
        optInKeywords = (EditText) findViewById(ViewIds.opt_in_keywords);

        optOutTooltip = (ImageView) findViewById(ViewIds.opt_out_tooltip);
        optOutReplayTooltip = (ImageView) findViewById(ViewIds.opt_out_replay_tooltip);
        optInTooltip = (ImageView) findViewById(ViewIds.opt_in_tooltip);
        legalTooltip = (ImageView) findViewById(ViewIds.legal_tooltip);
        signatureTooltip = (ImageView) findViewById(ViewIds.signature_tooltip);
        helpReplayTooltip = (ImageView) findViewById(ViewIds.help_replay_tooltip);
        privacyTooltip = (ImageView) findViewById(ViewIds.privacy_tooltip);


        legalMsg = (EditText) findViewById(ViewIds.legal_msg);
        signatureMsg = (EditText) findViewById(ViewIds.signature_msg);
        helpReplayMsg = (EditText) findViewById(ViewIds.help_replay_msg);
        helpReplayKeywords = (EditText) findViewById(ViewIds.help_replay_keywords);
        privacyMsg = (EditText) findViewById(ViewIds.privacy_msg);
        privacyLink = (EditText) findViewById(ViewIds.privacy_link);

        optOutTitle = (TextView) findViewById(ViewIds.opt_out_title);
        optOutReplayTitle = (TextView) findViewById(ViewIds.opt_out_replay_title);
        optInTitle = (TextView) findViewById(ViewIds.opt_in_title);
        legalTitle = (TextView) findViewById(ViewIds.legal_title);
        signatureTitle = (TextView) findViewById(ViewIds.signature_title);
        helpReplayTitle = (TextView) findViewById(ViewIds.help_replay_title);
        privacyTitle = (TextView) findViewById(ViewIds.privacy_title);

        expandOptOutButton = (ImageView) findViewById(ViewIds.expand_opt_out_settings);
        expandOptOutReplayButton = (ImageView) findViewById(ViewIds.expand_opt_out_replay_settings);
        expandOptInButton = (ImageView) findViewById(ViewIds.expand_opt_in_settings);
        expandLegalButton = (ImageView) findViewById(ViewIds.expand_legal_settings);
        expandSignatureButton = (ImageView) findViewById(ViewIds.expand_signature_settings);
        expandHelpReplayButton = (ImageView) findViewById(ViewIds.expand_help_replay_settings);
        expandPrivacyButton = (ImageView) findViewById(ViewIds.expand_privacy_settings);

        optOutSettings = findViewById(ViewIds.opt_out_settings);
        optOutReplaySettings = findViewById(ViewIds.opt_out_replay_settings);
        optInSettings = findViewById(ViewIds.opt_in_settings);
        legalSettings = findViewById(ViewIds.legal_settings);
        signatureSettings = findViewById(ViewIds.signature_settings);
        helpReplaySettings = findViewById(ViewIds.help_replay_settings);
        privacySettings = findViewById(ViewIds.privacy_settings);

        saveButton = (Button) findViewById(ViewIds.btn_save);
        cancelButton = (Button) findViewById(ViewIds.btn_cancel);
        restoreButton = (Button) findViewById(ViewIds.btn_restore);
        validateButton = (Button) findViewById(ViewIds.btn_validate);

        // initListeners must run before openSection, because that method looks up the toggles
        // created here.
        initListeners();

        // Stored text is filled in only after every field has been looked up above.
        initSubscription();

        if (openType > -1) {
            openSection(openType);
        }

        return true;
    }

    // section types follow the subscription data types (1 = opt-out ... 7 = privacy policy)
    private void openSection(int type) {
        // A type outside 1–7 leaves this null, so an open_type of 9 expands nothing.
        ExpanderToggle expandedToggle = null;

        switch (type) {
            case 1:
                expandedToggle = optOutToggle;
                break;
            case 2:
                expandedToggle = optOutReplayToggle;
                break;
            case 3:
                expandedToggle = optInToggle;
                break;
            case 4:
                expandedToggle = legalToggle;
                break;
            case 5:
                expandedToggle = signatureToggle;
                break;
            case 6:
                expandedToggle = helpReplayToggle;
                break;
            case 7:
                expandedToggle = privacyToggle;
                break;
        }

        // Toggling only when collapsed means asking for an already open section never closes it.
        if (expandedToggle != null && !expandedToggle.isExpanded()) {
            expandedToggle.toggle();
        }
    }

    private void initSubscription() {
        if (Logger.enabled) Logger.log("Subscription", "initSubscription");

        // Rows are read with id -1, the same id that save and restoreDefaultLegal write with.
        ArrayList<SubscriptionData> dataList = database.getGeneralSubscriptionTable().getSubscriptionData(-1);

        // Fields whose type has no row keep their layout text. If two rows share a type, the later
        // one wins.
        for (SubscriptionData subData : dataList) {
            if (subData.getType() == 1) {
                optOutMsg.setText(subData.getMessage());
            } else if (subData.getType() == 2) {
                optOutReplayKeywords.setText(subData.getKeywords());
                optOutReplayMsg.setText(subData.getMessage());
            } else if (subData.getType() == 3) {
                optInKeywords.setText(subData.getKeywords());
                optInMsg.setText(subData.getMessage());
            } else if (subData.getType() == 4) {
                legalMsg.setText(subData.getMessage());
            } else if (subData.getType() == 5) {
                signatureMsg.setText(subData.getMessage());
            } else if (subData.getType() == 6) {
                helpReplayKeywords.setText(subData.getKeywords());
                helpReplayMsg.setText(subData.getMessage());
            } else if (subData.getType() == 7) {
                // Section 7 keeps the privacy link in the keywords slot of SubscriptionData,
                // matching how save writes it.
                privacyLink.setText(subData.getKeywords());
                privacyMsg.setText(subData.getMessage());
            }
        }
    }

    private void initListeners() {
        if (Logger.enabled) Logger.log("Subscription", "initListeners");

        // Each toggle links an arrow image to its settings panel. All seven are built the same way
        // with false.
        optOutToggle = new ExpanderToggle(expandOptOutButton, optOutSettings, false);
        optOutReplayToggle = new ExpanderToggle(expandOptOutReplayButton, optOutReplaySettings, false);
        optInToggle = new ExpanderToggle(expandOptInButton, optInSettings, false);
        legalToggle = new ExpanderToggle(expandLegalButton, legalSettings, false);
        signatureToggle = new ExpanderToggle(expandSignatureButton, signatureSettings, false);
        helpReplayToggle = new ExpanderToggle(expandHelpReplayButton, helpReplaySettings, false);
        privacyToggle = new ExpanderToggle(expandPrivacyButton, privacySettings, false);

        // The arrow and the title share one toggle, so clicking either flips the same panel.
        expandOptOutButton.setOnClickListener(optOutToggle);
        optOutTitle.setOnClickListener(optOutToggle);

        expandOptOutReplayButton.setOnClickListener(optOutReplayToggle);
        optOutReplayTitle.setOnClickListener(optOutReplayToggle);

        expandOptInButton.setOnClickListener(optInToggle);
        optInTitle.setOnClickListener(optInToggle);

        expandLegalButton.setOnClickListener(legalToggle);
        legalTitle.setOnClickListener(legalToggle);

        expandSignatureButton.setOnClickListener(signatureToggle);
        signatureTitle.setOnClickListener(signatureToggle);

        expandHelpReplayButton.setOnClickListener(helpReplayToggle);
        helpReplayTitle.setOnClickListener(helpReplayToggle);

        expandPrivacyButton.setOnClickListener(privacyToggle);
        privacyTitle.setOnClickListener(privacyToggle);

        // Each tooltip listener is given this activity.
        optOutTooltip.setOnClickListener(new OptOutTooltipListener(this));

        optOutReplayTooltip.setOnClickListener(new OptOutReplayTooltipListener(this));

        optInTooltip.setOnClickListener(new OptInTooltipListener2(this));

        legalTooltip.setOnClickListener(new LegalTooltipListener(this));

        signatureTooltip.setOnClickListener(new SignatureTooltipListener(this));

        helpReplayTooltip.setOnClickListener(new HelpReplayTooltipListener(this));

        privacyTooltip.setOnClickListener(new PrivacyTooltipListener(this));

        // Each of the four bottom buttons has its own listener class, each given this activity.
        saveButton.setOnClickListener(new SubscriptionActionListener(this));
        cancelButton.setOnClickListener(new SubscriptionCloseListener(this));
        restoreButton.setOnClickListener(new SubscriptionSecondaryListener(this));
        validateButton.setOnClickListener(new SubscriptionPrimaryListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Protected so the button listeners in this package can call it.
     */
    protected void validateLink() {
        if (Logger.enabled) Logger.log("Subscription", "validateLink");

        String link = privacyLink.getText().toString();
        // An empty link shows dialog 52 and stops before any Intent is built.
        if (TextUtils.isEmpty(link)) {
            showMessageDialogWithClose(52, StringResources.error, StringResources.empty_pp_link);
            return;
        }

        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            showMessageDialogWithClose(53, StringResources.error, StringResources.wrong_pp_link);
            privacyLink.setText(StringResources.link_start);
            return;
        }

        // ACTION_VIEW with the parsed Uri lets any app that handles the link open it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(i);
    }

    protected void restoreDefaultLegal() {
        if (Logger.enabled) Logger.log("Subscription", "restoreDefaultLegal");

        String defValue = getResources().getString(StringResources.legal_msg_default);
        // The default is written to the database at once as type 4 with id -1, separate from save.
        // Edits in other sections stay unsaved.
        database.getGeneralSubscriptionTable().saveSubscriptionData(new SubscriptionData(4, -1, defValue));
        // The field is set from the same resource, so it matches what was just stored.
        legalMsg.setText(StringResources.legal_msg_default);
    }

    protected void save() {
        if (Logger.enabled) Logger.log("Subscription", "save");

        // The list holds types 1 to 7 in order, each with id -1. Empty fields are saved as empty
        // strings.
        ArrayList<SubscriptionData> list = new ArrayList<SubscriptionData>();

        SubscriptionData data = new SubscriptionData(1, -1, optOutMsg.getText().toString());
        list.add(data);

        data = new SubscriptionData(2, -1, optOutReplayKeywords.getText().toString(), optOutReplayMsg.getText().toString());
        list.add(data);

        data = new SubscriptionData(3, -1, optInKeywords.getText().toString(), optInMsg.getText().toString());
        list.add(data);

        data = new SubscriptionData(4, -1, legalMsg.getText().toString());
        list.add(data);

        data = new SubscriptionData(5, -1, signatureMsg.getText().toString());
        list.add(data);

        data = new SubscriptionData(6, -1, helpReplayKeywords.getText().toString(), helpReplayMsg.getText().toString());
        list.add(data);

        data = new SubscriptionData(7, -1, privacyLink.getText().toString(), privacyMsg.getText().toString());
        list.add(data);

        // All seven sections go to the table in a single call.
        database.getGeneralSubscriptionTable().saveSubscriptions(list);

        // The screen closes right after saving, so edits are not reloaded here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
