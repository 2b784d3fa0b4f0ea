package com.zz.sdk2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

/**
 * The login screen's account field, whose list can be dropped down whatever is typed.
 */
public class LAutoCompleteTextView extends AutoCompleteTextView {

	public LAutoCompleteTextView(Context context) {
		super(context);
	}

	public LAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Clears the adapter's filter, so every saved account is listed, and shows the list.
	 */
	public void showDropDownForce() {
		ListAdapter adapter = getAdapter();
		// With no adapter yet there is nothing to show.
		if (adapter == null) {
			return;
		}
		if (adapter instanceof Filterable) {
			((Filterable) adapter).getFilter().filter(null);
		}
		showDropDown();
	}
}
