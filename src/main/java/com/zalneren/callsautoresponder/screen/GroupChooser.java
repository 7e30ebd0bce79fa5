/*
 * Lists contact groups from ContactsHandler in one of two modes chosen by intent extras. In the
 * general mode (status_id and list_type both 0), tapping a row opens GroupContactsActivity, rows
 * get delete check boxes, and the button is labelled for adding a group. In the other mode rows
 * use a different layout and enabled items are highlighted. Loading waits for the READ_CONTACTS
 * permission. reloadGroups refills the adapter on start, after a permission grant, after a group
 * is created and on every resume except the first; pickGroupAndClose returns the selected group's
 * id and name as the result.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.BaseItem;
import com.zalneren.callsautoresponder.data.ContactGroupData;
import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

public class GroupChooser extends ListSelectedActivity {

	private ListView listView;
	private ContactsHandler groupStore;
	private View topButtonsLayout;
	private Button addButton;
	private Button addGroupButton;
	/**
	 * True only when both the status_id and list_type extras are 0 or absent. It decides the
	 * title, button label, row layout, delete check boxes and whether a tap opens the group
	 * screen.
	 */
	boolean isGeneral;
	private boolean skipResumeRefresh=false;


	@Override
	protected void onListItemClick(BaseItem data) {
		// only the general group list opens the group contacts screen
		if(isGeneral){
			ContactGroupData groupData = (ContactGroupData) data;
			Intent intent = new Intent(appContext, GroupContactsActivity.class);
			intent.putExtra("groupId", selectedId);
			intent.putExtra("groupName", groupData.getGroupName());
			intent.putExtra("accountName", groupData.getAccountName());
			intent.putExtra("accountType", groupData.getAccountType());
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (Logger.enabled) Logger.log("GroupChooser", "onRequestPermissionsResult requestCode="+requestCode);
		switch (requestCode) {
			case 15: // If request is cancelled, the result arrays are empty.
				// Only the first result is read, since READ_CONTACTS is the sole permission
				// requested under code 15.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					reloadGroups(null);
				} else {
					Snackbar.make(findViewById(android.R.id.content), StringResources.read_contacts_denied, Snackbar.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		// initViews already loads the groups, so the first onResume skips the reload. Later
		// resumes reload through reQuery.
		skipResumeRefresh = true;
		setContentView(LayoutRes.contact_list);

		groupStore = ContactsHandler.getInstance(appContext);
		
		Intent intent = getIntent();
		// Missing extras default to 0, so a launch without them opens the general mode.
		int type = intent.getIntExtra("status_id", 0);
		int group_type = intent.getIntExtra("list_type", 0);
		this.isGeneral = type == 0 && group_type == 0;
		initToolbarWithIcon(isGeneral?StringResources.group_management_title:StringResources.contact_group_title, DrawableRes.ic_home_white, isGeneral);

		listView = (ListView) findViewById(ViewIds.contact_list);
		addButton = (Button) findViewById(ViewIds.adds_btn);
		addGroupButton = (Button) findViewById(ViewIds.add_group);
		topButtonsLayout = findViewById(ViewIds.top_buttons);
		if(isGeneral){
			addButton.setText(StringResources.btn_add_group);
		}else{
			addButton.setText(StringResources.btn_add);
		}
		// The separate add-group button stays hidden in both modes, and addButton takes the
		// matching label instead.
		addGroupButton.setVisibility(View.GONE);

		selectedItems = new DeletableListAdapter(this, this, LayoutRes.group_item);

		listView.setAdapter(selectedItems);
		listView.setEnabled(true);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setItemsCanFocus(false);
		// When the permission is already held the groups load now; otherwise they load in
		// onRequestPermissionsResult once code 15 is granted.
		if(requestPermissionsIfMissing(15, new String[]{Manifest.permission.READ_CONTACTS}, true))
			reloadGroups(savedInstanceState);
		addButton.setOnClickListener(new GroupChooserAddClickListener(GroupChooser.this));
		// The base initialize runs only after the adapter, list and listeners are in place.
		super.initialize(savedInstanceState);
		return true;
	}
	
	@Override
	protected boolean highlightsEnabledItems() {
		// Enabled items are highlighted only outside the general mode.
		return !isGeneral;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!skipResumeRefresh)
			reQuery();
		// Cleared after every resume, so only the first resume after initialize skips the reload.
		skipResumeRefresh = false;
	}

	/**
	 * Puts the group whose id is selectedId on the starting intent as GroupId and GroupName with
	 * RESULT_OK. If no loaded item has that id, the result is RESULT_CANCELED. The activity
	 * finishes in both cases.
	 */
	final void pickGroupAndClose(){
		if (Logger.enabled) Logger.log("GroupChooser", "pickGroupAndClose");
		
		ContactGroupData data = (ContactGroupData) selectedItems.findItemById(selectedId);
		if (data!=null) {
			Intent intent = getIntent();
			intent.putExtra("GroupId", selectedId);
			intent.putExtra("GroupName", data.getGroupName());
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	public void createGroup(String groupName, String accountName, String accountType) {
		// A name that already exists shows dialog 48 and creates nothing. A failed insert shows
		// dialog 49, and only a successful one reloads the list.
		if( groupStore.hasGroupWithName(groupName) ){
			showMessageDialogWithClose(48, StringResources.warning_title, StringResources.err_same_group_exist);
		}else{
			boolean result = groupStore.addNewContactGroup(groupName, accountName, accountType);
			if (Logger.enabled) Logger.log("GroupChooser", "result="+result);
			if(result){
				reloadGroups(null);
			}else{
				showMessageDialogWithClose(49, StringResources.warning_title, StringResources.err_create_group);
			}
		}
	}

	private void reloadGroups(Bundle savedInstanceState) {
		boolean general = isGeneral;
		loadItems(savedInstanceState, groupStore.getContactsGroupList(general));
		selectedItems.notifyDataSetChanged();
	}

	@Override
	protected ListItemHolder createViewHolder() {
		return new GroupChooserRowHolder(this);
	}

	@Override
	protected ListItemHolder inflateViewHolder(LayoutInflater inflater, View rowView, ViewGroup parent) {
		GroupChooserRowHolder viewHolder = (GroupChooserRowHolder)super.inflateViewHolder(inflater, rowView, parent);
		viewHolder.rowView = rowView.findViewById(ViewIds.title_layout);
		viewHolder.nameText = (TextView) rowView.findViewById(ViewIds.account_label);
		viewHolder.detailText = (TextView) rowView.findViewById(ViewIds.account_name);
		viewHolder.bindViews(rowView);
		return viewHolder;
	}

	@Override
	public void showItemData(ListItemHolder holder, BaseItem data) {
		if (Logger.enabled) Logger.log("GroupChooser", "showCustomData isGeneral="+isGeneral+" data="+data.toString());
		GroupChooserRowHolder viewHolder = (GroupChooserRowHolder) holder;
		// The title layout shows the account label and name only for items whose isDeleted returns
		// true, and is hidden for all others.
		if (data.isDeleted()) {
			ContactGroupData item = (ContactGroupData) data;
			viewHolder.nameText.setText(item.getAccountLabel());
			viewHolder.detailText.setText(item.getAccountName());
			viewHolder.rowView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rowView.setVisibility(View.GONE);

		}
	}

	@Override
	protected void checkDeleteItem(int pos, boolean checked) {

		BaseItem keywordListItem = null;
		// A position outside the adapter can make getItem throw. That is logged and handled like a
		// missing item.
		try{
			keywordListItem = selectedItems.getItem(pos);
		}catch(Exception e){
			if (Logger.enabled) Logger.log("GroupChooser", "checkDeleteItem exception : "+e.getMessage());
		}
		
		if (keywordListItem == null) {
			if (Logger.enabled) Logger.log("GroupChooser", "checkDeleteItem null item");
			return;
		}

		if (Logger.enabled) Logger.log("GroupChooser", "checkDeleteItem isChecked="+checked+" position="+pos+" item="+keywordListItem);
		if(checked){
			// The contains check keeps each id at most once, so checking the same row again adds
			// no duplicate.
			if(!selectedItemIds.contains(keywordListItem.getId())){
				selectedItemIds.add(keywordListItem.getId());
			}
		}else{
			selectedItemIds.remove(keywordListItem.getId());
		}
	}

	@Override
	protected boolean processDelete() {
		ContactsHandler store = ContactsHandler.getInstance(appContext);
		// Deletes every group whose id checkDeleteItem collected, and reports success without
		// checking the outcome.
		store.deleteGroup(selectedItemIds);
		return true;
	}

	@Override
	protected int getRowLayoutId() {
		return isGeneral ? LayoutRes.simple_deleted_list_title_item : LayoutRes.group_item;
	}

	@Override
	protected boolean hasDeleteCheckBox(){
		// Delete check boxes appear only in the general mode.
		return isGeneral ? true : false;
	}

	@Override
	protected void onListCursorLoaded() {
	}

	@Override
	protected void onDeleteModeChanged(boolean enabled) {
		super.onDeleteModeChanged(enabled);
		if (enabled) {
			// The top buttons are hidden while delete mode is on and come back when it ends.
			topButtonsLayout.setVisibility(View.GONE);
		} else {
			topButtonsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void reQuery() {
		reloadGroups(null);
	}

	@Override
	protected ArrayList<Long> getAllItemIds() {
		// Uses the same isGeneral flag that reloadGroups passes to getContactsGroupList, so the
		// ids match the listed groups' mode.
		return groupStore.getContactGroupIds(isGeneral);
	}
}
