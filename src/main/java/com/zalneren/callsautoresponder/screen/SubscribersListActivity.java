/*
 * Lists the subscribers of one subscription. The subscription id comes from the intent extra
 * "subscription_id" and is -1 when absent. initialize builds the list and its SubscribersAdapter,
 * runs the parent's initialize, then starts an asynchronous query through ListQueryHandler. When
 * results arrive, onListCursorLoaded passes the inherited listCursor to the adapter. Clicks on
 * list items do nothing.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.BaseItem;
import com.zalneren.callsautoresponder.db.SubscribersContentProvider;
import com.zalneren.callsautoresponder.db.SubscribersTable;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

public class SubscribersListActivity extends ListSelectedActivity {

    private ListView contactList;

    private ListQueryHandler queryHandler;

    /**
     * When the extra is missing, -1 still goes into the query as the selection argument "-1".
     */
    private int subscriptionId = -1;

    private Button addButton;
    private Button addGroupButton;
    private SubscribersAdapter adapter;

    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        setContentView(LayoutRes.contact_list);

        initToolbarWithIcon(StringResources.status_info, DrawableRes.ic_home_white, true);

        subscriptionId = getIntent().getIntExtra("subscription_id", -1);

        if (Logger.enabled)
            Logger.log("SubscribersListActivity", "initialization subsribtionId=" + subscriptionId);

        addButton = (Button) findViewById(ViewIds.add_btn);
        addGroupButton = (Button) findViewById(ViewIds.add_group);

        TextView title = (TextView) findViewById(ViewIds.title);
        title.setText(StringResources.subscribers_title);

        queryHandler = new ListQueryHandler(this, appContext, this);

        contactList = (ListView) findViewById(ViewIds.contact_list);

        adapter = new SubscribersAdapter(this, appContext);

        contactList.setAdapter(adapter);

        // With false, list rows are not meant to contain focusable children.
        contactList.setItemsCanFocus(false);

        // The query starts only after the parent's initialization has run.
        super.initialize(savedInstanceState);
        startListQuery();

        return true;
    }

    @Override
    protected void onListCursorLoaded() {
        adapter.changeCursor(listCursor);
    }

    @Override
    protected void onListItemClick(BaseItem item) {

    }

    private void startListQuery() {
        if (Logger.enabled) Logger.log("SubscribersListActivity", "query subsribtionId=" + subscriptionId);

        // The one selection argument is the id as text: for id 12 it is "12". It is bound to
        // SUBSCRIBED_SELECTION.
        String[] args = {String.valueOf(subscriptionId)};

        // Upper-casing display_name makes the order ignore case, and COLLATE LOCALIZED orders
        // names by the device locale.
        String sortOrder = "Upper(display_name) COLLATE LOCALIZED ASC";

        // Token 1 and a null cookie identify this query to queryHandler.
        queryHandler.startQuery(1, null, SubscribersContentProvider.getContentUri(), SubscribersTable.COLUMNS, SubscribersTable.SUBSCRIBED_SELECTION, args, sortOrder);
    }


}
