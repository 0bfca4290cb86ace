package com.wellero.americano.plimage;

import java.io.Serializable;

/**
 * One picture of the photo library or of a capture, with the filter chosen for it (one of
 * PLFilter.filterList). It travels between the screens inside intents and bundles.
 */
public class PLImage implements Serializable {

	/**
	 * The UID is fixed, so a PLImage serialized into an intent reads back as long as this field
	 * stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String displayName;
	private String dateTaken;
	private String realPath;
	private boolean selected;
	/**
	 * The default 0 is FILTER_ORIGINAL.
	 */
	private int filter;

	public void setId(String id) {
		this.id = id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDateTaken(String dateTaken) {
		this.dateTaken = dateTaken;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public String getRealPath() {
		return realPath;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public int getFilter() {
		return filter;
	}
}
