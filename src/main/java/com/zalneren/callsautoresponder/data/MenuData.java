/*
 * Holds one menu entry: its texts, an optional icon and image as encoded bytes, a category, a
 * checked state and billing data (sku and appFeature). Entries form a tree through a children list
 * that is created on the first child. Images are decoded into drawables only when asked for.
 * resolveLeftImage prefers an image id stored in the menu table over the one given at
 * construction.
 */
package com.zalneren.callsautoresponder.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class MenuData {

	/**
	 * The int ids in this class start at -1, which stands for not set.
	 */
	private int menuId = -1;
	private int groupId = -1;
	private String name = null;
	private String subname = null;
	/**
	 * Encoded image bytes, decoded with BitmapFactory on demand; null means no icon.
	 */
	private byte[] leftIcon = null;
	private int leftImageId = -1;
	private byte[] image = null;
	private int categoryId = -1;
	private String category = null;
	private boolean checked = false;
	private String extra = null;
	private String link = null;
	private boolean isStatic = false;
	private String sku = null;
	private String appFeature = null;
	private boolean visible = false;

	/**
	 * Created on the first addChild, so it stays null for a leaf.
	 */
	private List<MenuData> children = null;

	public MenuData() {
	}

	public MenuData(int menuId, String name, String subname, byte[] leftIcon, int leftImageId, byte[] image,
			String extra, String link, int categoryId, String category, boolean checked, boolean isStatic, int groupId,
			String sku, String appFeature, boolean visible) {
		this.menuId = menuId;
		this.name = name;
		this.subname = subname;
		this.leftIcon = leftIcon;
		this.leftImageId = leftImageId;
		this.category = category;
		this.extra = extra;
		this.link = link;
		this.categoryId = categoryId;
		setChecked(checked);
		this.image = image;
		this.isStatic = isStatic;
		this.groupId = groupId;
		this.sku = sku;
		this.setAppFeature(appFeature);
		this.visible = visible;
	}

	/**
	 * Short form: menuId, groupId, subname, the byte images, category and billing fields keep
	 * their unset defaults.
	 */
	public MenuData(String name, int leftImageId, int categoryId, boolean checked, boolean isStatic, String extra) {
		this.name = name;
		this.leftImageId = leftImageId;
		this.categoryId = categoryId;
		setChecked(checked);
		setStatic(isStatic);
		this.extra = extra;
	}

	public void addChild(MenuData child) {
		if (children == null) {
			children = new ArrayList<MenuData>();
		}
		children.add(child);
	}

	/**
	 * Returns null rather than an empty list when no child was added; hasChildren covers both
	 * cases.
	 */
	public List<MenuData> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return children != null && children.size() > 0;
	}

	public int getId() {
		return menuId;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public String getSubname() {
		return subname;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}

	/**
	 * Decodes the bytes anew on each call; a null image gives null.
	 */
	public BitmapDrawable getImageDrawable() {
		if (image == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		return new BitmapDrawable(bitmap);
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public byte[] getImage() {
		return image;
	}

	public String getCategory() {
		return category;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	// Image id stored in the db for this menu name; falls back to the default left image
	public int resolveLeftImage(Context context) {
		// A negative id from the table means no stored image for this name, so the constructor's
		// leftImageId is used instead, which is -1 if it was never set.
		int id = DbHandler.getInstance(context).getMenuTable().getImageIdByName(name);
		if (id < 0) {
			return leftImageId;
		}
		return id;
	}

	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public String toString() {
		// Byte arrays appear by length only; checked, extra, groupId and children are left out.
		StringBuilder sb = new StringBuilder("MenuData : ");
		sb.append(" id:");
		sb.append(menuId);
		sb.append(" name:");
		sb.append(name);
		sb.append(" subname:");
		sb.append(subname);
		sb.append(" left icon length:");
		sb.append(leftIcon == null ? "null" : leftIcon.length);
		sb.append(" left image:");
		sb.append(leftImageId);
		sb.append(" img length:");
		sb.append(image == null ? "null" : image.length);
		sb.append(" category id:");
		sb.append(categoryId);
		sb.append(" category :");
		sb.append(category);
		sb.append(" link:");
		sb.append(link);
		sb.append(" static:");
		sb.append(isStatic);
		sb.append(" sku:");
		sb.append(sku);
		sb.append(" appFeature=");
		sb.append(appFeature);
		sb.append(" visible=");
		sb.append(visible);

		return sb.toString();
	}

	public String getExtra() {
		return extra;
	}

	public byte[] getLeftIcon() {
		return leftIcon;
	}

	public void setLeftIcon(byte[] leftIcon) {
		this.leftIcon = leftIcon;
	}

	/**
	 * Returns null for missing icon bytes, for bytes that do not decode, and when decoding or
	 * scaling throws, so callers must handle null rather than an exception.
	 */
	public BitmapDrawable getLeftImageDrawable(int width, int height) {
		if (leftIcon == null) {
			return null;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(leftIcon, 0, leftIcon.length);
			// Scales only when both sizes are positive; passing 0 for either keeps the decoded
			// size.
			if (bitmap != null && width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}

			if (bitmap != null) {
				return new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
			if (Logger.DEBUG) {
				Logger.error("MenuData", "getLeftImgDrawable exception " + e.getMessage());
			}
		}

		return null;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getAppFeature() {
		return appFeature;
	}

	public void setAppFeature(String appFeature) {
		this.appFeature = appFeature;
	}

}
