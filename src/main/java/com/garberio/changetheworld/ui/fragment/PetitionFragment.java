/*
 * Shows a single petition. A CursorLoader queries the URI and selection passed in the fragment
 * arguments, and the first row is turned into a Petition that fills the title, author, progress,
 * description and image views. The loaded petition is kept in a field that the options menu and
 * the image click both read, so they behave differently before and after loading. onLoadFinished
 * invalidates the menu so the sign item is checked again. The arguments must carry a "URI"
 * parcelable and an "_id" string, which is used as the selection clause.
 */
package com.garberio.changetheworld.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.UserManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garberio.changetheworld.R;
import com.garberio.changetheworld.model.bean.Petition;
import com.garberio.changetheworld.model.cursor.PetitionCursor;
import com.garberio.changetheworld.ui.activity.ImageActivity;
import com.garberio.changetheworld.ui.activity.SignPetitionActivity;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PetitionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	private TextView textTitle;
	private TextView textAutor;
	private TextView textProgress;
	private TextView textProgressMax;
	private TextView textDescription;
	private ImageView image;
	private TextView textPercentage;
	/**
	 * Null until the first load finishes, and the menu and click handlers check it before use.
	 */
	private Petition petition;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ly_petition, null);

		// The views are looked up before loadData, because the loader may deliver a cursor at once
		// and its callback writes into them.
		getViews(v);

		setUpRefresh(v);

		loadData();

		setHasOptionsMenu(true);

		return v;
	}

	private void setUpRefresh(View v) {

	}

	private void getViews(View v) {
		textTitle = (TextView) v.findViewById(R.id.textTitle);
		textAutor = (TextView) v.findViewById(R.id.textAutor);
		textProgress = (TextView) v.findViewById(R.id.textProgress);
		textProgressMax = (TextView) v.findViewById(R.id.textProgressMax);
		textDescription = (TextView) v.findViewById(R.id.textDescription);

		image = (ImageView) v.findViewById(R.id.image);

		textPercentage = (TextView) v.findViewById(R.id.textPercentage);

		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

		// Spins indeterminately until changeProgress receives a goal other than -1.
		progressBar.setIndeterminate(true);

		image.setOnClickListener(this);
	}

	private void loadData() {
		// Uses loader id 10 with the fragment arguments. initLoader reuses an existing loader with
		// this id, so a recreated view gets the last cursor again instead of running a new query.
		getLoaderManager().initLoader(10, getArguments(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		// The "_id" argument goes in as the raw selection, with no projection, selection arguments
		// or sort order.
		Uri itemUri = arguments.getParcelable("URI");
		CursorLoader loader = new CursorLoader(getActivity(), itemUri, null, arguments.getString("_id"), null, null);

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only the first row is read, and a null or empty cursor leaves the views untouched.
		if (data != null && data.moveToFirst()) {
			petition = new PetitionCursor().readCursor(data);

			changeProgress(petition.getSignature_count(), petition.getGoal());
			changeAuthor(petition.getCreator_name(), petition.getOrganization_name());
			String url = petition.getImage_url();

			// Protocol-relative URLs get a scheme: a URL starting with "//" gets "http:" in front,
			// and full http or https URLs are kept as they are.
			if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
				url = "http:" + url;
			}

			int width = 0;
			int height = 0;

			// Before layout the view reports a size of 0, so Picasso resizes to 300 by 150 pixels
			// instead, and centerCrop fills that box without stretching the image.
			if (image != null) {
				if (image.getWidth() > 0) {
					width = image.getWidth();
				} else {
					width = 300;
				}
				if (image.getHeight() > 0) {
					height = image.getHeight();
				} else {
					height = 150;
				}

				Picasso.with(getActivity()).load(url).resize(width, height).centerCrop().into(image);
			}

			if (petition.getOverview() != null) {
				// The overview is HTML, and LinkMovementMethod makes its links tappable.
				textDescription.setText(Html.fromHtml(petition.getOverview()));
				textDescription.setMovementMethod(LinkMovementMethod.getInstance());
			}

			textTitle.setText(petition.getTitle());


			// Rebuilds the menu so the sign item reflects whether this petition is already signed.
			getActivity().supportInvalidateOptionsMenu();

		}
	}

	private void changeProgress(int progress, int max) {
		// A goal of -1 skips all progress updates and leaves the bar indeterminate.
		if (max != -1) {
			// The pattern groups thousands, so 12345 renders as "12,345" using the default
			// locale's separators.
			NumberFormat formatter = new DecimalFormat("#,###.##");

			String pluralProgress = formatter.format(progress) + " <b>votes</b>";
			String maxProgress = formatter.format(max) + " <b>goal</b>";

			textProgress.setText(Html.fromHtml(pluralProgress));
			textProgressMax.setText(Html.fromHtml(maxProgress));

			// porc is the bar position as a percentage of the goal: 250 of 1000 gives 25.0, which
			// is truncated to 25 for the bar. The label text comes from the petition's own
			// percentage instead.
			double porc = ((double) progress / (double) max) * 100;


			textPercentage.setText(petition.getPercentage() + "%");

			progressBar.setIndeterminate(false);
			progressBar.setProgress((int) porc);
			progressBar.setMax(100);

		}

	}

	private void changeAuthor(String creator_name, String organization_name) {
		// Falls back to the organization name when there is no creator name.
		if (creator_name != null) {
			textAutor.setText(creator_name);
		} else {
			textAutor.setText(organization_name);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.petition_menu_fragment, menu);

		// Application restrictions need API 18. On older devices, or when the bundle has no
		// "allow_sign" key, the sign item keeps the state set by the menu resource.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			UserManager um = (UserManager) getActivity().getSystemService(Context.USER_SERVICE);
			Bundle mRestrictionsBundle = um.getApplicationRestrictions(getActivity().getPackageName());
			if (mRestrictionsBundle != null && mRestrictionsBundle.containsKey("allow_sign")) {
				boolean isSignEnabled = mRestrictionsBundle.getBoolean("allow_sign");

				MenuItem itemSign = menu.findItem(R.id.menu_sign);
				if (itemSign != null) {
					if (petition != null) {
						// Once a petition is loaded, the item shows only if signing is allowed and
						// the petition is not yet signed.
						itemSign.setEnabled(isSignEnabled && !petition.isSigned());
						itemSign.setVisible(isSignEnabled && !petition.isSigned());
					} else {
						itemSign.setEnabled(isSignEnabled);
						itemSign.setVisible(isSignEnabled);
					}
				}
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Runs after creation and on every invalidate. Once a petition is loaded, a signed one
		// hides the sign item, and a restriction that creation applied stays.
		MenuItem item = menu.findItem(R.id.menu_sign);
		if (item != null && petition != null) {
			item.setEnabled(item.isEnabled() && !petition.isSigned());
			item.setVisible(item.isVisible() && !petition.isSigned());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled by returning true.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menu_sign:
			openSignActivity();
			break;
		}
		return true;
	}

	private void openSignActivity() {
		if (getArguments() != null) {
			boolean embbeded = true;
			if (embbeded) {
				// Passes the petition URI from the arguments to SignPetitionActivity under the
				// "url" extra.
				Intent intentSign = new Intent(getActivity(), SignPetitionActivity.class);
				intentSign.putExtra("url", (Parcelable) getArguments().getParcelable("URI"));
				startActivity(intentSign);
			} else {
				Intent petitionIntent = new Intent(Intent.ACTION_VIEW);
				String url = petition.getUrl();
				petitionIntent.setData(Uri.parse(url));
				startActivity(petitionIntent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the image URL as stored, not the scheme-prefixed one used for loading, and only
		// after a petition with an image URL has loaded.
		if (v.getId() == R.id.image && petition != null && petition.getImage_url() != null) {
			Intent openImage = new Intent(getActivity(), ImageActivity.class);
			openImage.setData(Uri.parse(petition.getImage_url()));
			startActivity(openImage);
		}
	}
}
