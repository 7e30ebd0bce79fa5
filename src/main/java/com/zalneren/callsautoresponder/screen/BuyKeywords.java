/*
 * Lists the active keyword billing entries, in their show order, and starts a purchase for the
 * tapped one. Rows are read from the keyword billing content provider by a CursorLoader with id 1.
 * The loader callbacks hand each cursor to KeywordListAdapter, which is laid out by a column
 * flexbox manager. The adapter reports taps back through onItemSelected, which calls the inherited
 * launchPurchase.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.KeywordBillingContentProvider;
import com.zalneren.callsautoresponder.db.KeywordBillingTable;
import com.zalneren.callsautoresponder.ui.KeywordListAdapter;
import com.zalneren.callsautoresponder.ui.KeywordSelectListener;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

public class BuyKeywords extends KeywordBillingActivity implements LoaderManager.LoaderCallbacks, KeywordSelectListener {

    private RecyclerView keywordsList;
    private KeywordListAdapter keywordAdapter;
    private DbHandler subscriptionDao;

    /**
     * The raw LoaderCallbacks interface delivers an Object, so it is cast to the Cursor that
     * onCreateLoader's CursorLoader produces.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        onCursorLoaded(loader, (Cursor) o);
    }

    /**
     * Selects only rows matching WHERE_ACTIVE, with no selection arguments, sorted by
     * ORDER_BY_SHOW_ORDER, and returns the table's COLUMNS projection.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.debug("BuyKeywords", "onCreateLoader");
        return new CursorLoader(this,
                KeywordBillingContentProvider.getContentUri(),
                KeywordBillingTable.COLUMNS, KeywordBillingTable.WHERE_ACTIVE,
                null, KeywordBillingTable.ORDER_BY_SHOW_ORDER);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        Logger.debug("BuyKeywords", "onLoadFinished");
        keywordAdapter.swapCursor(data);
    }

    /**
     * Called when a previously created loader is being reset, thus making its data unavailable.
     * The application should at this point remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        Logger.debug("BuyKeywords", "onLoaderReset");
        // Swapping in null drops the adapter's reference to the cursor that is being reset.
        keywordAdapter.swapCursor(null);
    }

    @Override
    protected boolean initialize(Bundle savedInstanceState) {
        // The base initialize runs first here, before the layout and list are set up.
        super.initialize(savedInstanceState);
        Logger.info("BuyKeywords", "initialization");

        subscriptionDao = DbHandler.getInstance(this);

        Intent intent = getIntent();

        boolean showSpecialDialog = intent.getBooleanExtra("showSpecialDialog", false);

        setContentView(LayoutRes.keyword_subscriptions);
        initToolbarWithIcon(StringResources.title_buy_keyword, DrawableRes.ic_home_white, false);

        keywordsList = (RecyclerView) findViewById(ViewIds.keywords_billing_list_v2);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(appContext);
        // With a column direction, SPACE_BETWEEN spreads the keyword items vertically across the
        // available height.
        layoutManager.setFlexDirection(FlexDirection.COLUMN);
        layoutManager.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        keywordsList.setLayoutManager(layoutManager);

        // The adapter starts with no cursor and receives one in onCursorLoaded; passing this also
        // registers the activity as the selection listener.
        keywordAdapter = new KeywordListAdapter(this, null, this);
        keywordsList.setAdapter(keywordAdapter);

        // The loader starts only after the adapter is attached, so the first callback can swap its
        // cursor in.
        getLoaderManager().initLoader(1, null, this);

        return true;
    }

    @Override
    public void onItemSelected(KeywordBillingData keywordBillingData) {
        Logger.info("BuyKeywords", "onItemClick");
        // Every selected keyword is bought with the "subs" product type.
        launchPurchase(keywordBillingData, "subs");
    }

    @Override
    protected void refreshBilling() {

    }
}
