/*
 * Fills one ImageView with a picture loaded by Picasso.
 */
package com.garberio.changetheworld.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.garberio.changetheworld.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the image at the intent's data large.
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		// Picasso loads off the main thread and sets the view when it is done, so the screen
		// appears before the picture.
		Picasso.with(this).load(getIntent().getData()).into((ImageView) findViewById(R.id.image));
	}
}
