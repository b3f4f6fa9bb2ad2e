/*
 * Shows one fixed layout, activity_author, and holds no state or logic of its own.
 */
package com.garberio.changetheworld.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garberio.changetheworld.R;

/**
 * Shows who made the app.
 */
public class AuthorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author);
	}
}
