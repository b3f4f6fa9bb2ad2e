/*
 * Binds petition rows from a cursor. Each bind reads a Petition from the current row through
 * PetitionCursor, shows its title and percentage, and loads its image with Picasso at the view's
 * size or at dimension fallbacks. The first time each cursor position is bound, its two texts fade
 * from base_dark to black over one second. animateds remembers which positions have already played
 * the fade.
 */
package com.garberio.changetheworld.ui.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.util.Property;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberio.changetheworld.R;
import com.garberio.changetheworld.model.bean.Petition;
import com.garberio.changetheworld.model.cursor.PetitionCursor;
import com.squareup.picasso.Picasso;

public class PetitionsAdapter extends CursorAdapter {

	private final Property<TextView, Integer> colorProperty;
	private LayoutInflater mInflater;
	private int calculatedHeight;
	private Resources resources;
	private int calculatedWidth;
	/**
	 * Never cleared, so a position that has animated stays marked across rebinding and cursor
	 * swaps.
	 */
	private SparseBooleanArray animateds;

	public PetitionsAdapter(Context context) {
		this(context, null, true);
	}

	public PetitionsAdapter(Context context, Cursor c) {
		this(context, c, true);
	}

	public PetitionsAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mInflater = LayoutInflater.from(context);
		calculatedHeight = context.getResources().getDimensionPixelOffset(R.dimen.row_height);
		calculatedWidth = context.getResources().getDimensionPixelOffset(R.dimen.row_min_width);
		resources = context.getResources();

		animateds = new SparseBooleanArray();
		// Exposes text color as an int property so ObjectAnimator can read the start color and
		// write each frame.
		colorProperty = new Property<TextView, Integer>(int.class, "textColor") {
			@Override
			public Integer get(TextView object) {
				return object.getCurrentTextColor();
			}

			@Override
			public void set(TextView object, Integer value) {
				object.setTextColor(value);
			}
		};
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.row_petition, parent, false);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
		TextView textPercentage = (TextView) view.findViewById(R.id.textPercentage);

		// Animates only the first bind of each position, so scrolling back or reusing a view does
		// not replay the fade.
		if (!animateds.get(cursor.getPosition())) {
			colorAnimate(textTitle);
			colorAnimate(textPercentage);
			animateds.put(cursor.getPosition(), true);
		}

		PetitionCursor pcursor = new PetitionCursor();
		Petition petition = pcursor.readCursor(cursor);

		textTitle.setText(petition.getTitle());
		// A percentage of 42 is shown as "42%".
		textPercentage.setText(petition.getPercentage() + "%");

		int width;
		// Before layout the view measures 0, so the row_min_width and row_height dimensions stand
		// in for the real size.
		if (imageView.getWidth() > 0) {
			width = imageView.getWidth();
		} else {
			width = calculatedWidth;
		}
		int height = imageView.getHeight() > 0 ? imageView.getHeight() : calculatedHeight;

		// centerInside fits the image within width by height without cropping.
		Picasso.with(context).load(petition.getImage_url()).resize(width, height).centerInside().into(imageView);
	}

	private void colorAnimate(TextView text) {
		// Sets the start color first, because ofInt with a single value animates from the
		// property's current value to black.
		text.setTextColor(resources.getColor(R.color.base_dark));

		ObjectAnimator colorAnimator = ObjectAnimator.ofInt(text, colorProperty, Color.BLACK);
		colorAnimator.setDuration(1000);
		// ArgbEvaluator blends each color channel separately; plain int interpolation would carry
		// across channels and give wrong intermediate colors.
		colorAnimator.setEvaluator(new ArgbEvaluator());
		colorAnimator.setInterpolator(new DecelerateInterpolator(0.4f));
		colorAnimator.start();
	}
}
