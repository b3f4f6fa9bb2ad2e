/*
 * Shows a signature form for one petition and sends a filled SignatureRequest to
 * SignPetitionService. onCreate binds the views, then setData starts a CursorLoader on the "url"
 * Uri from the launch extras. onLoadFinished stores the petition, shows its title, and closes the
 * screen if it is already signed. onStart connects the Google API client that the locate-address
 * action uses. The address result comes back through onActivityResult and fills in the matching
 * fields.
 */
package com.garberio.changetheworld.ui.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garberio.changetheworld.R;
import com.garberio.changetheworld.model.bean.Petition;
import com.garberio.changetheworld.model.bean.SignatureRequest;
import com.garberio.changetheworld.model.cursor.PetitionCursor;
import com.garberio.changetheworld.service.SignPetitionService;
import com.garberio.changetheworld.ui.animations.NopeAnimation;
import com.google.android.gms.identity.intents.Address;
import com.google.android.gms.identity.intents.UserAddressRequest;
import com.google.android.gms.identity.intents.model.UserAddress;

public class SignPetitionActivity extends BaseTrackersActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Request code given to the address request and matched in onActivityResult to recognise its
	 * reply.
	 */
	private static final int REQUET_CODE_ADDR = 2414;

	private EditText editMail;
	private EditText editFirstName;
	private EditText editAddress;
	private EditText editCity;
	private EditText editPostalCode;
	private EditText editPhone;
	private CheckBox checkHidden;
	private TextView textLegal;
	private EditText editReason;
	private TextView textName;
	/**
	 * Set by onLoadFinished and null until a row arrives; while null, confirming does nothing and
	 * the sign item keeps its default visibility.
	 */
	private Petition petition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_sign_petition);
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		findViews();
		setData();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// locateAddr passes this client to Address.requestUserAddress, so the address request
		// needs it connected first.
		getGoogleApiClient().connect();
	}

	private void findViews() {
		editMail = (EditText) findViewById(R.id.editMail);
		editFirstName = (EditText) findViewById(R.id.editFirstName);
		editAddress = (EditText) findViewById(R.id.editAddress);
		editCity = (EditText) findViewById(R.id.editCity);
		editPostalCode = (EditText) findViewById(R.id.editPostalCode);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editReason = (EditText) findViewById(R.id.editReason);
		checkHidden = (CheckBox) findViewById(R.id.checkHidden);
		textLegal = (TextView) findViewById(R.id.textLegal);
		textName = (TextView) findViewById(R.id.tvPetitionName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.sign_activity, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem sign = menu.findItem(R.id.action_confirm_sign);
		// Hides the confirm item for a petition that is already signed.
		if (sign != null && petition != null) {
			sign.setVisible(!petition.isSigned());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.action_locate_addr:
				locateAddr();
				break;

			case R.id.action_confirm_sign:
				// Submits only after the petition has loaded and every required field has text.
				if (petition != null && check()) {
					try {
						SignatureRequest signatureRequest = new SignatureRequest();
						signatureRequest.setPetitionId(petition.getId());
						signatureRequest.setPetitionUrl(petition.getUrl());
						signatureRequest.setFirst_name(editFirstName.getText().toString());
						signatureRequest.setMail(editMail.getText().toString());
						signatureRequest.setAddress(editAddress.getText().toString());
						signatureRequest.setPostalCode(editPostalCode.getText().toString());
						signatureRequest.setPhone(editPhone.getText().toString());
						signatureRequest.setCity(editCity.getText().toString());
						signatureRequest.setReason(editReason.getText().toString());
						signatureRequest.setHidden(checkHidden.isChecked());

						Intent intentSign = new Intent(this, SignPetitionService.class);
						// The request travels as an intent extra under "EXTRA_SIGNATURE", so
						// SignatureRequest must be a type putExtra accepts, such as Parcelable or
						// Serializable.
						intentSign.putExtra("EXTRA_SIGNATURE", signatureRequest);
						startService(intentSign);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	/**
	 * Checks fields in form order (first name, mail, address, postal code, phone, city, reason)
	 * and stops at the first empty one, so only that field is animated. For example, with mail and
	 * city both empty, only mail is flagged. The hidden checkbox is not checked.
	 */
	private boolean check() {
		boolean res = checkCampo(editFirstName);
		if (res)
			res = checkCampo(editMail);
		if (res)
			res = checkCampo(editAddress);
		if (res)
			res = checkCampo(editPostalCode);
		if (res)
			res = checkCampo(editPhone);
		if (res)
			res = checkCampo(editCity);
		if (res)
			res = checkCampo(editReason);

		return res;
	}

	/**
	 * TextUtils.isEmpty tests only for null or zero length, so text made only of spaces passes.
	 */
	private boolean checkCampo(EditText edit) {
		boolean res = false;
		if (TextUtils.isEmpty(edit.getText())) {
			NopeAnimation.load(edit).start();
		} else {
			res = true;
		}
		return res;
	}

	private void locateAddr() {
		UserAddressRequest request = UserAddressRequest.newBuilder()
				.build();
		// The picked address is delivered to onActivityResult with REQUET_CODE_ADDR.
		Address.requestUserAddress(getGoogleApiClient(), request, REQUET_CODE_ADDR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and the presence of an address extra decide whether fields are
		// filled; resultCode is not read.
		if (requestCode == REQUET_CODE_ADDR && data != null) {

			Bundle extras = data.getExtras();
			if (extras != null) {
				final UserAddress addr = (UserAddress) extras.get("com.google.android.gms.identity.intents.EXTRA_ADDRESS");
				if (addr != null) {
					fillEditsWithAddress(addr);
				}
			}
		}
	}

	/**
	 * Copies each non-empty address part into its field and leaves the rest untouched, so a
	 * partial address does not clear typed values. The full name goes into the first-name field.
	 */
	private void fillEditsWithAddress(UserAddress addr) {

		String address = addr.getAddress1();
		if (!TextUtils.isEmpty(address)) {
			editAddress.setText(address);
		}

		String postal = addr.getPostalCode();
		if (!TextUtils.isEmpty(postal)) {
			editPostalCode.setText(postal);
		}

		String city = addr.getLocality();
		if (!TextUtils.isEmpty(city)) {
			editCity.setText(city);
		}

		String phoneNumber = addr.getPhoneNumber();
		if (!TextUtils.isEmpty(phoneNumber)) {
			editPhone.setText(phoneNumber);
		}

		String mail = addr.getEmailAddress();
		if (!TextUtils.isEmpty(mail)) {
			editMail.setText(mail);
		}

		String name = addr.getName();
		if (!TextUtils.isEmpty(name)) {
			editFirstName.setText(name);
		}
	}

	private void setData() {
		// The legal text is HTML, and LinkMovementMethod makes its links tappable.
		textLegal.setText(Html.fromHtml(getString(R.string.signature_license)));
		textLegal.setMovementMethod(LinkMovementMethod.getInstance());
		// The launch extras become the loader arguments, so the activity must be started with a
		// Uri under "url" for onCreateLoader to read.
		getLoaderManager().initLoader(20, getIntent().getExtras(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader cl = new CursorLoader(this);
		Uri uri = bundle.getParcelable("url");
		cl.setUri(uri);
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// Reads only the first row; an empty cursor leaves petition as it was.
		if (cursor != null && cursor.moveToFirst()) {
			PetitionCursor petitionCursor = new PetitionCursor();
			petition = petitionCursor.readCursor(cursor);
			if (petition != null) {
				textName.setText(petition.getTitle());
				if (petition.isSigned()) {
					// A petition that is already signed closes the form.
					finish();
				}
			}
		}
	}

	/**
	 * The cursor is not kept past onLoadFinished, so there is nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
	}
}
