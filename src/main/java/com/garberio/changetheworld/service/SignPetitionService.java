/*
 * Runs on the IntentService worker thread: it posts the signature as JSON, then marks matching
 * rows signed through the ContentResolver. The database changes only on a 2xx answer. Refusals are
 * logged through Dog, other failures are only printed, and no result is sent back.
 */
package com.garberio.changetheworld.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.garberio.changetheworld.R;
import com.garberio.changetheworld.config.Dog;
import com.garberio.changetheworld.model.bean.SignatureRequest;
import com.garberio.changetheworld.model.cursor.PetitionCursor;
import com.valdevan.rarest.util.MimeTypes;

import harvest.HarvestPetition;
import harvest.HarvestResult;
import harvest.Harvester;

/**
 * Sends the SignatureRequest in "EXTRA_SIGNATURE" to the site. Once the site accepts it, every
 * stored row of that petition is marked signed.
 */
public class SignPetitionService extends IntentService {

	public SignPetitionService() {
		super("SignPetitionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SignatureRequest signatureRequest = (SignatureRequest) intent.getSerializableExtra("EXTRA_SIGNATURE");
		try {
			// The petition id travels in the path, not in the JSON body.
			String url = getString(R.string.base_url) + "/api/petitions/" + Uri.encode(signatureRequest.getPetitionId()) + "/signatures";
			HarvestPetition petition = new HarvestPetition(url, signatureRequest.toJSONObject().toString(), MimeTypes.JSON);
			HarvestResult result = new Harvester(petition).executePostRequest();

			if (result.isSuccess()) {
				ContentValues values = new ContentValues();
				values.put(PetitionCursor.SIGNED, 1);
				// The filter is the petition id alone, so the petition's rows under every list
				// type and language are marked.
				getContentResolver().update(PetitionCursor.CONTENT_URI, values, PetitionCursor.PETITION_ID + "=?",
						new String[]{signatureRequest.getPetitionId()});
			} else {
				Dog.i("SIGN", "Refused: " + result.getStatusCode() + " " + result.getResponse());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
