package com.minonia.mct.ui.adapters;

/**
 * One content category on the select-content screen: its key (e.g. "photos.sync"), its title and icon, its
 * summary, its count and size, and whether it is chosen for the transfer. A category with a type is shown for
 * information only and can't be chosen.
 */
public class MctSelection {

	/** Why an item can or can't be selected for transfer. */
	public enum SelectionType {
		INFO, NOT_FOUND, NON_TRANSFERABLE, PERMISSION_DENY, TRANSFERRED
	}

	private final String id;
	private final String title;
	private final int icon;
	private final String summary;
	private final int count;
	private final long size;
	private final SelectionType type;
	private boolean selected;

	/** A category that can be chosen; it starts chosen. */
	public MctSelection(String id, String title, int icon, String summary, int count, long size) {
		this(id, title, icon, summary, count, size, null, true);
	}

	/** A category shown for information only (not chosen, not choosable). */
	public MctSelection(String id, String title, int icon, SelectionType type) {
		this(id, title, icon, null, 0, 0, type, false);
	}

	/** A copy, so that a dialog can change it and be cancelled. */
	public MctSelection(MctSelection other) {
		this(other.id, other.title, other.icon, other.summary, other.count, other.size, other.type, other.selected);
	}

	private MctSelection(String id, String title, int icon, String summary, int count, long size, SelectionType type,
			boolean selected) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.summary = summary;
		this.count = count;
		this.size = size;
		this.type = type;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public String getSummary() {
		return summary;
	}

	public int getCount() {
		return count;
	}

	public long getSize() {
		return size;
	}

	public SelectionType getType() {
		return type;
	}

	public boolean isSelected() {
		return selected;
	}

	/** Only a category without a type can be chosen. */
	public void setSelected(boolean selected) {
		this.selected = selected && type == null;
	}
}
