/*
 * Lists the profiles of one type, loaded from ProfileContentProvider through a CursorLoader, and
 * lets the user add or edit a profile, delete it, or make its status the default. newInstance
 * stores the type and add-text resource as arguments for onCreate, which also casts the host
 * activity to SetProfile and registers as its refresh listener. A refresh passes through refresh,
 * reQuery, a ReQueryRunnable posted on the root view, restartLoader, onCreateLoader,
 * onLoadFinished and swapCursor, which hands the new cursor to the adapter. Loader id 11 links
 * initLoader, restartLoader, destroyLoader and onCreateLoader. onDestroy unregisters and clears
 * host and self, so any later reQuery returns early.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.ProfileContentProvider;
import com.zalneren.callsautoresponder.db.ProfileTable;
import com.zalneren.resources.ColorRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.MenuRes;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

public class ProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks, Refreshable {

    final Handler handler = new Handler();
    /**
     * String resource id for the add profile text.
     */
    private int resId = -1;
    protected boolean is24Hour;
    /**
     * Set in onCreate from the activity cast and cleared in onDestroy; it also owns the
     * selectedItemIds that setItemChecked edits.
     */
    SetProfile host;
    boolean pending = false;
    /**
     * database handler
     */
    DbHandler profileDb;
    UiUtils profileStore;
    /**
     * Profile type from the "type" argument; it is the single selection argument of the loader
     * query and is passed to the add screen.
     */
    int type;
    /**
     * The fragment's ListView.
     */
    private ListView listView;
    protected ProfileCursorAdapter adapter;
    /**
     * context
     */
    Context context;
    private TextView addView;
    private View rootView;
    /**
     * Row highlighted while its context menu is open; clearSelection restores its background.
     */
    protected View selectedView;
    Profile profile;

    /**
     * Refers to this fragment until onDestroy. reQuery treats null as a closed fragment, and
     * ReQueryRunnable passes it as the loader callbacks.
     */
    ProfileFragment self;

    //------------------------Loader callbacks
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Raw Loader callback; the data is a Cursor because onCreateLoader only creates
        // CursorLoaders.
        swapCursor(loader, (Cursor) data);
    }
    //------------------------------------------Loader callbacks

    /**
     * Returns a new instance of this fragment for the given profile type and add text resource.
     */
    public static ProfileFragment newInstance(int type, int resId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("resId", resId);
        fragment.setArguments(args);
        return fragment;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logger.enabled) {
            Logger.log("ProfileFragment", "onCreate");
        }
        self = this;

        context = getContext();

        // Throws ClassCastException if the hosting activity is not a SetProfile.
        host = (SetProfile) getActivity();
        host.addProfileRefreshListener(this);
        profileDb = DbHandler.getInstance(context);

        profileStore = new UiUtils(context);

        is24Hour = DateFormat.is24HourFormat(context);

        Bundle bundle = getArguments();
        // Requires arguments set through newInstance; the defaults apply only to missing keys.
        this.type = bundle.getInt("type", 0);
        this.resId = bundle.getInt("resId", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Logger.enabled) {
            Logger.log("ProfileFragment", "onCreateView");
        }
        rootView = inflater.inflate(LayoutRes.profile_fragment, container,
                false);
        listView = (ListView) rootView.findViewById(ViewIds.profiles_list);
        addView = (TextView) rootView.findViewById(ViewIds.add_profile);
        // The text is replaced only for a non-negative resource id; -1 keeps the layout's own
        // text.
        if (resId > -1) {
            addView.setText(resId);
        }
        addView.setOnClickListener(new AddProfileClickListener(this));
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // The first call builds loader 11 through onCreateLoader; later calls with the same id
        // reuse the existing loader.
        getLoaderManager().initLoader(11, null, this);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (Logger.enabled) {
            Logger.log("ProfileFragment", "onConfigurationChanged");
        }
        // Rebuilds the adapter after a configuration change; initLoader with the same id reuses
        // the existing loader and delivers its last cursor to the new adapter.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        getLoaderManager().initLoader(11, null, this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.enabled) {
            Logger.log("ProfileFragment", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        }
        // Request code 11 goes to the host's onRemoveAddsDialogResult; other codes, including 4
        // from openProfileSettings, go to the default handling.
        if (requestCode == 11) {
            host.onRemoveAddsDialogResult(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected ProfileCursorAdapter createAdapter() {
        return new ProfileCursorAdapter(this, context);
    }

    protected void reQuery() {
        // If any of these is null, the view or the fragment is gone, so no reload is started.
        if (context == null || rootView == null || self == null) {
            if (Logger.enabled) {
                Logger.log("ProfileFragment", "reQuery: after close. return.");
            }
            return;
        }
        if (Logger.enabled) {
            Logger.log("ProfileFragment", "reQuery: starting an async query");
        }
        // Posting to the root view queues the loader restart on the UI thread instead of running
        // it inside the caller.
        rootView.post(new ReQueryRunnable(this));
    }

    void openProfileSettings(int id) {
        Intent i = new Intent(context, Settings.class);
        i.putExtra("profile_id", id);
        startActivityForResult(i, 4);
    }

    /**
     * highlight or clear the background of a layout item
     */
    void setGreyBackground(View targetView, boolean isAdd) {
        // true paints the highlight colour; false restores the plain light background.
        if (isAdd) {
            //noinspection deprecation
            targetView.setBackgroundColor(getResources().getColor(
                    ColorRes.selected_light_bg));
        } else {
            targetView.setBackgroundResource(ColorRes.light_bg);
        }

    }

    @Override
    public void refresh() {
        if (Logger.enabled) {
            Logger.log("ProfileFragment", "onRefresh");
        }
        reQuery();
    }

    protected String getProfileName(Profile profile) {
        // The base version shows the profile's status name; subclasses can override it.
        return profile.getStatus().getName();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (Logger.enabled) {
            Logger.log("ProfileFragment",
                    "onCreateContextMenu currentType=" + type + " id=" + v.getId());
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        Profile profile = (Profile) adapter.getItem(position);
        // Only profiles that are not the default, not working now and not active get a highlighted
        // row and a menu; for the others no menu items are inflated.
        if (!profile.isDefault() && !profile.isWorkingNow() && !profile.isActive()) {
            info.targetView.setBackgroundColor(getResources().getColor(
                    ColorRes.selected_light_bg));
            selectedView = info.targetView;
            MenuInflater inflater = this.host.getMenuInflater();
            // The variant with a default option is used only when default statuses exist, statuses
            // can be added and deleted, and the profile's status has type 1.
            if (AppConfig.hasDefaultStatus(context)
                    && AppConfig.canAddDeleteStatuses(context)
                    && profile.getStatus().getType() == 1) {
                inflater.inflate(MenuRes.profile_menu_with_default, menu);
            } else {
                inflater.inflate(MenuRes.profile_menu, menu);
            }
            if (Logger.enabled) {
                Logger.log("ProfileFragment", "Profile has send errors = " + profile.needsSyncFlag());
            }
        } else {
            if (Logger.enabled) {
                Logger.log("ProfileFragment", "context menu cannot be shown");
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // A context item selection is offered to each fragment of the activity in turn; a fragment
        // not visible to the user returns false so the visible one handles it.
        boolean parentSelected = getUserVisibleHint();
        if (Logger.enabled) {
            Logger.log("ProfileFragment",
                    "onContextItemSelected parent selected=" + parentSelected);
        }
        if (!parentSelected) {
            return false;
        }
        if (Logger.enabled) {
            Logger.log("ProfileFragment",
                    "onContextItemSelected id=" + item.getItemId());
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // The highlight is cleared before acting, whichever item was chosen.
        info.targetView.setBackgroundResource(ColorRes.light_bg);
        Profile profile = (Profile) adapter.getItem(info.position);
        if (item.getItemId() == ViewIds.useAsDefault) {
            // Marks the status as default, then reloads so the order and flags follow;
            // notifyDataSetChanged meanwhile redraws rows with the current cursor.
            profileDb.getProfileTable().setDefaultProfileStatus(profile.getStatusId());
            reQuery();
            adapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == ViewIds.editProfile) {
            editProfile(profile.getProfileId(), profile.getStatus().getStatusId(), profile.getStatus().getType());
            return true;
        } else if (item.getItemId() == ViewIds.deleteProfile) {
            deleteProfile(profile.getProfileId(), profile.getRunId());
            return true;
        }
        return super.onContextItemSelected(item);

    }

    /**
     * edit profile
     */
    final void editProfile(long itemId, int statusId, int type) {
        if (Logger.enabled) {
            Logger.log(
                    "ProfileFragment",
                    "editProfile id=" + itemId + " type=" + type);
        }
        // Opening the edit screen is left to the host, keyed by status type, profile id and status
        // id.
        host.openSetScreenForStatus(type, (int) itemId, statusId);
    }

    /**
     * delete profile
     */
    private void deleteProfile(long itemId, int runId) {
        if (Logger.enabled) {
            Logger.log("ProfileFragment", "deleteProfile id=" + itemId);
        }
        // A profile that is currently running is stopped first; then its row and its sent-message
        // records for this run are deleted, and the list reloads.
        if (StatusHandlerUtils.getCurrentProfileId(context) == itemId) {
            StatusHandlerUtils.startRemoveProfile(false, context,
                    (int) itemId);
        }
        profileDb.getProfileTable().deleteProfile(context, (int) itemId);
        profileDb.getSendingMessagesTable().deleteSentMessageForRun((int) itemId, runId);
        reQuery();
    }

    public void clearSelection(Menu menu) {
        // Acts only when a row is highlighted: it reloads the list and restores that row's
        // background.
        if (selectedView != null) {
            reQuery();
            selectedView.setBackgroundResource(ColorRes.light_bg);
            selectedView = null;
        }
    }

    protected void setItemChecked(int position, boolean isChecked) {
        if (Logger.enabled) {
            Logger.log(
                    "ProfileFragment",
                    "checkDeleteItem position=" + position + " isChecked="
                            + isChecked);
        }
        // Without an adapter the view has not been created, so nothing is recorded.
        if (adapter == null) {
            return;
        }
        long itemId = adapter.getItemId(position);
        // A negative id means there is no item at that position.
        if (itemId < 0) {
            if (Logger.enabled) {
                Logger.log(
                        "ProfileFragment",
                        "checkDeleteItem null item");
            }
            return;
        }
        if (Logger.enabled) {
            Logger.log(
                    "ProfileFragment",
                    "checkDeleteItem isChecked=" + isChecked + " position="
                            + position + " itemId=" + itemId);
        }
        if (isChecked) {
            // The contains check keeps the same id from being added twice.
            if (!host.selectedItemIds.contains(itemId)) {
                host.selectedItemIds.add(itemId);
            }
        } else {
            host.selectedItemIds.remove(itemId);
        }
    }

    @Override
    public void onDestroy() {
        if (Logger.enabled) {
            Logger.log("ProfileFragment", "onDestroy");
        }
        // Destroys loader 11 and unregisters from the host before clearing the references, so the
        // host stops calling refresh on this fragment.
        getLoaderManager().destroyLoader(11);
        host.removeProfileRefreshListener(this);
        host = null;
        listView = null;
        selectedView = null;
        // With self cleared, any later reQuery returns without posting.
        self = null;
        super.onDestroy();
    }

    /**
     * The base fragment adds no extra rows; subclasses can override this.
     */
    protected int getExtraCount() {
        return 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (Logger.enabled) {
            Logger.log("ProfileFragment", "onCreateLoader id=" + id);
        }
        // Only id 11 is served; other ids get null.
        if (id != 11) {
            return null;
        }
        Loader<Cursor> loader = createCursorLoader();
        // forceLoad starts the query immediately.
        loader.forceLoad();
        return loader;
    }

    @NonNull
    private Loader<Cursor> createCursorLoader() {
        Loader<Cursor> loader;
        // The profile type is the single selection argument for both where clauses.
        String[] selectionArgs = new String[]{String.valueOf(type)};
        // With default statuses, default rows are included and sorted first by is_default
        // descending. Otherwise default rows are left out and the provider's own order applies.
        if (AppConfig.hasDefaultStatus(context)) {
            loader = new CursorLoader(getContext()
                    , ProfileContentProvider.getContentUri()
                    , ProfileTable.allColumns
                    , ProfileTable.whereTypeNotTemporary
                    , selectionArgs
                    , "is_default desc");
        } else {
            loader = new CursorLoader(getContext()
                    , ProfileContentProvider.getContentUri()
                    , ProfileTable.allColumns
                    , ProfileTable.whereTypeNotDefaultNotTemporary
                    , selectionArgs
                    , null);
        }
        return loader;
    }

    public void swapCursor(Loader<Cursor> loader, Cursor cursor) {
        if (Logger.enabled) {
            Logger
                    .log("ProfileFragment", "onLoadFinished cursor size is "
                            + (cursor == null ? "NULL" : cursor.getCount()));
        }
        // A null cursor also reaches the adapter, which empties the list.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (Logger.enabled) {
            Logger.log("ProfileFragment",
                    "onLoaderReset");
        }
        // Detaches the cursor the loader is about to close, so the list no longer reads from it.
        adapter.changeCursor(null);
    }
}
