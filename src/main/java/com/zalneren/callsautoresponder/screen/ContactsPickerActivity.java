/*
 * Lets the user choose contacts and returns the result to the caller with setResult. With no
 * "accountName" extra it lists device contacts that have a phone number; with one, it lists that
 * account's raw contacts. Both lists are narrowed by searchText. Queries run through
 * ListQueryHandler with token 1, and their cursor reaches ContactsAdapter in onListCursorLoaded.
 * Loading runs only once READ_CONTACTS is granted (request 15), on every resume and right after a
 * grant. A single number goes back under "contactPhoneNumber" through onContactClicked, and
 * selected ids go back under "contactsIds".
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalneren.callsautoresponder.data.BaseItem;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

public class ContactsPickerActivity extends ListSelectedActivity {

    private ListQueryHandler queryHandler;

    private ContactsAdapter contactsAdapter;

    /**
     * When empty, loadContacts queries the native contacts; otherwise it queries the raw contacts
     * of this account together with accountType.
     */
    String accountName;
    private String accountType;

    /**
     * Both query methods read this. The native query appends it to the filter URI, and the account
     * query turns it into a LIKE clause.
     */
    String searchText;
    /**
     * Contact ids kept as strings in insertion order; getSelectedIds copies them out in that same
     * order.
     */
    ArrayList<String> selectedIds = new ArrayList<>();

    private Button addContactsButton;
    private Button addGroupButton;
    private ImageButton clearSearchButton;
    EditText searchEdit;

    private View bottomButtons;

    private ListView contactListView;
    /**
     * Guards loadContacts; it is set from the permission check in initialize and again when the
     * request is granted.
     */
    private boolean permissionGranted = false;
    boolean pickContactNumber;

    /**
     * Looks up every phone row of the given contact id. A null cursor cancels the activity, and
     * exactly one number is returned at once. Otherwise a chooser is built from two parallel
     * arrays, where label[i] describes phones[i]. The finally block closes the cursor on every
     * path, including the early returns, and exceptions are only logged.
     */
    void onContactClicked(String contactId) {

        Logger.info("ContactsPickerActivity", "#### showChooseNumberDialog contactId=" + contactId);

        Cursor cursor = null;
        try {

            Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            ContentResolver resolver = appContext.getContentResolver();

            String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId;

            String[] fields = {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE
            };

            cursor = resolver.query(phonesUri, fields, selection, null, null);

            if (cursor == null) {
                cancelAndFinish();
                return;
            }

            int numbersCount = cursor.getCount();

            // Example: a contact whose only entry is a mobile number is returned without any
            // dialog.
            if (numbersCount == 1) {
                cursor.moveToFirst();
                String contactNumber = cursor.getString(0);
                returnContactNumber(contactNumber);
                return;
            }

            String[] phoneTypes = new String[numbersCount];
            String[] phones = new String[numbersCount];

            int index = 0;

            // A fresh cursor sits before the first row, so moveToNext visits row 0 first. For
            // example, number 12345 of mobile type becomes the label "12345 (" + the mobile type
            // string + ")", while the array entry keeps just 12345.
            while (cursor.moveToNext()) {
                String phone = cursor.getString(0);
                int type = cursor.getInt(1);

                Logger.debug("ContactsPickerActivity", "#### next phone=" + phone + " type=" + type);

                phoneTypes[index] = phone + " (" + appContext.getString(phoneTypeLabel(type)) +")";
                phones[index] = phone;

                index++;
            }

            showPhoneListDialog(phoneTypes, phones);
        } catch (Exception e) {

            Logger.error("ContactsPickerActivity", "#### showChooseNumberDialog exception=" + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Home, mobile and work each get their own string; every other type, custom ones included,
     * falls back to the "other" label.
     */
    private int phoneTypeLabel(int type) {

        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: return StringResources.home_phone_type;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: return StringResources.mobile_phone_type;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: return StringResources.work_phone_type;
        }

        return StringResources.other_phone_type;
    }

    /**
     * The dialog shows the labels, while ContactChoiceListener receives the bare numbers, so the
     * clicked index maps back to a number without its type suffix.
     */
    private void showPhoneListDialog(String[] phoneTypes, String[] phones) {
        Logger.debug("ContactsPickerActivity", "#### showPhoneListDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the dialog title
        builder.setTitle(StringResources.choose_number)
                // Specify the list array and the listener through which to receive
                // callbacks when an item is selected
                .setItems(phoneTypes, new ContactChoiceListener(this, phones));

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Puts the number under "contactPhoneNumber", the key BlockList.onActivityResult reads, and
     * closes the picker with RESULT_OK.
     */
    void returnContactNumber(String contactNumber) {
        Intent data = new Intent();
        data.putExtra("contactPhoneNumber", contactNumber);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Sends RESULT_CANCELED with an empty intent, which callers such as BlockList skip.
     */
    private void cancelAndFinish() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onListCursorLoaded() {

        // listCursor is the inherited field holding the latest query result.
        contactsAdapter.changeCursor(listCursor);
    }

    boolean isSelected(String id) {
        // False at once for an empty selection; otherwise it is a linear search, with ids compared
        // as strings.
        return !selectedIds.isEmpty() && selectedIds.contains(id);
    }


    @Override
    protected void onListItemClick(BaseItem item) {
        Logger.info("ContactsPickerActivity", "onListItemClick");
    }

    /**
     * The permission request and all view setup happen here, but no query starts. Loading is left
     * to onResume, which follows creation, and to the permission callback.
     */
    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        if (Logger.enabled) Logger.info("ContactsPickerActivity", "initialization");

        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.READ_CONTACTS;

        // The request code 15 must match the one checked in onRequestPermissionsResult.
        permissionGranted = requestPermissionsIfMissing(15, permissions, true);

        setContentView(LayoutRes.contact_list);
        initToolbarWithIcon(StringResources.choose_contacts, DrawableRes.ic_home_white, false);

        Intent intent = getIntent();

        accountName = intent.getStringExtra("accountName");
        accountType = intent.getStringExtra("accountType");
        pickContactNumber = intent.getBooleanExtra("pickContactNumber", false);

        View searchLayout = findViewById(ViewIds.search_layout);
        searchLayout.setVisibility(View.VISIBLE);

        searchEdit = (EditText) findViewById(ViewIds.searchEdit);
        clearSearchButton = (ImageButton) findViewById(ViewIds.cancelSearchButton);

        addContactsButton = (Button) findViewById(ViewIds.adds_btn);
        addGroupButton = (Button) findViewById(ViewIds.add_group);
        bottomButtons = findViewById(ViewIds.bottom_buttons);

        // The bottom button bar and the group button stay hidden on this screen.
        bottomButtons.setVisibility(View.GONE);
        addGroupButton.setVisibility(View.GONE);

        addContactsButton.setText(StringResources.btn_add);

        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        clearSearchButton.setOnClickListener(new ClearSearchClickListener(this));
        addContactsButton.setOnClickListener(new AddContactsClickListener(this));

        queryHandler = new ListQueryHandler(this, appContext, this);

        contactListView = (ListView) findViewById(ViewIds.contact_list);
        contactsAdapter = new ContactsAdapter(this, appContext);
        contactListView.setAdapter(contactsAdapter);

        super.initialize(savedInstanceState);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (Logger.enabled) Logger.info("ContactsPickerActivity", "onRequestPermissionsResult requestCode=" + requestCode);

        if (requestCode!=15) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // On a grant, contacts load at once. On a denial a snackbar is shown, and
        // permissionGranted stays false so later loadContacts calls do nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            loadContacts();
        } else {
            Snackbar.make(findViewById(android.R.id.content),
                    StringResources.read_contacts_denied, Snackbar.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume means the list is queried again each time the screen returns
        // to the foreground.
        loadContacts();
    }

    /**
     * Despite the parameter name, the array holds the selected contact ids, returned under
     * "contactsIds" with RESULT_OK.
     */
    void returnContactIds(String[] phones) {
        Intent data = new Intent();
        data.putExtra("contactsIds", phones);
        setResult(RESULT_OK, data);
        finish();
    }

    final String[] getSelectedIds() {

        // An empty selection yields null rather than an empty array.
        if (selectedIds!=null&&selectedIds.isEmpty()) return null;

        String[] phones = new String[selectedIds.size()];

        for (int i=0; i<selectedIds.size(); i++) {
            phones[i] = selectedIds.get(i);
        }

        return phones;
    }

    final void loadContacts() {
        if (!permissionGranted) return;

        // Chooses the data source from accountName alone; accountType is used only once the
        // account path is taken.
        if (TextUtils.isEmpty(accountName)) {
            queryNativeContacts();
        } else {
            queryRawContactsByAccount();
        }
    }

    /**
     * Without search text it queries the full contacts URI; with it, the encoded text is appended
     * to the filter URI and the provider does the matching. Only contacts with HAS_PHONE_NUMBER=1
     * are kept, sorted by upper-cased display name in localized ascending order.
     */
    private void queryNativeContacts() {
        if (Logger.enabled) Logger.info("ContactsPickerActivity", "query native Contacts _searchStr=" + searchText);

        Uri contentUri;

        if (TextUtils.isEmpty(searchText)) {
            contentUri = ContactsContract.Contacts.CONTENT_URI;
        } else {
            Uri baseUri = ContactsContract.Contacts.CONTENT_FILTER_URI;
            contentUri = Uri.withAppendedPath(baseUri, Uri.encode(searchText));
        }

        if (Logger.enabled) Logger.info("ContactsPickerActivity", "query native uri=" + contentUri.toString());

        String[] columnNames;

        StringBuilder where = new StringBuilder();

        where.append(ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1");

        columnNames = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.LOOKUP_KEY
        };

        queryHandler.startQuery(1, null,
                contentUri, columnNames, where.toString(), null, "Upper(display_name) COLLATE LOCALIZED ASC");
    }

    /**
     * Adds a substring match on the lower-cased display name. For example, searchText "O'Neil"
     * adds " AND display_name LIKE '%o''neil%'".
     */
    private void appendSearchFilter(StringBuilder where) {

        if (!TextUtils.isEmpty(searchText)) {
            where.append(" AND ");
            where.append(ContactsContract.Contacts.DISPLAY_NAME);
            // quotes in the search text are doubled so they stay inside the SQL literal
            where.append(" LIKE \'%" + searchText.toLowerCase().replace("'", "''") + "%\'");
        }
    }

    /**
     * The account is selected through URI query parameters rather than the WHERE clause. The WHERE
     * clause drops rows with DELETED set to 1 and adds the search filter, and only the id and
     * primary display name are fetched.
     */
    private void queryRawContactsByAccount() {

        if (Logger.enabled) Logger.info("ContactsPickerActivity", "queryRawContactsByAccount accountName=" +
                accountName + " accountType=" + accountType);

        Uri contentUri = ContactsContract.RawContacts.CONTENT_URI;

        contentUri = contentUri.buildUpon()
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .build();

        String[] columnNames;

        StringBuilder where = new StringBuilder();

        where.append(ContactsContract.RawContacts.DELETED)
                .append("<>1");

        appendSearchFilter(where);

        columnNames = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY};

        queryHandler.startQuery(1, null,
                contentUri, columnNames, where.toString(), null, "Upper(display_name) COLLATE LOCALIZED ASC");
    }

    @Override
    protected void onDeleteModeChanged(boolean toOn) {
        super.onDeleteModeChanged(toOn);
    }
}
