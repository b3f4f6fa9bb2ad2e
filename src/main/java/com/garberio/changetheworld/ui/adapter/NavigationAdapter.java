/*
 * Lists NavigationObject entries for navigation. PETITIONS entries use row_navigation and all
 * other types use row_navigation_extra. The petition at the selected position is drawn bold, and
 * UPDATE entries get the baseSelector background. setPositionSelected stores the index and
 * triggers a redraw.
 */
package com.garberio.changetheworld.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garberio.changetheworld.R;

import java.util.List;

public class NavigationAdapter extends ArrayAdapter<NavigationObject> {

	/**
	 * -1 never matches a list position, so no row is bold until setPositionSelected is called.
	 */
	private static final int POSITION_INVALID = -1;
	private final LayoutInflater layoutInflater;
	private int positionSelected = POSITION_INVALID;

	public NavigationAdapter(Context context, List<NavigationObject> objects) {
		super(context, R.layout.row_navigation, objects);
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the layout resource id that getView inflates directly, not a small index.
	 */
	@Override
	public int getItemViewType(int position) {
		int layoutId = R.layout.row_navigation;
		int layoutExtraId = R.layout.row_navigation_extra;

		if (isPetition(position)) {
			return layoutId;
		} else {
			return layoutExtraId;
		}
	}

	private boolean isPetition(int position) {
		return getItem(position).getType() == NavigationTypes.PETITIONS;
	}

	private boolean isUpdate(int position) {
		return getItem(position).getType() == NavigationTypes.UPDATE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);

		// A new view is inflated on every call and its root is cast to TextView, so both row
		// layouts need a TextView root.
		TextView txt = (TextView) layoutInflater.inflate(getItemViewType(position), parent, false);

		if (txt != null) {
			if (isPetition(position)) {
				// Only petition rows show selection, in bold.
				if (positionSelected == position) {
					txt.setTypeface(null, Typeface.BOLD);
				}
			} else if (isUpdate(position)) {
				txt.setBackgroundColor(getContext().getResources().getColor(R.color.baseSelector));
			}
			txt.setText(getItem(position).getName());
		}

		return txt;
	}

	public void setPositionSelected(int positionSelected) {
		this.positionSelected = positionSelected;
		// Redraws the list so the bold style moves to the new row.
		notifyDataSetChanged();
	}
}
