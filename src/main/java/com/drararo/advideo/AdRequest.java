package com.drararo.advideo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request to the ad server: type 1 asks for the ad list, type 2 sends feedback.
 */
class AdRequest {
	int type;
	String url;
	String query;
	String adId;
	byte score;
	String deviceInfo;
	String deviceId;
	String cooId;
	String longitude;
	String latitude;
	String address;

	AdRequest(Context context) {
		// cooId is read here; the caller sets the other fields.
		cooId = AdsUtil.getCooId(context);
	}

	/** The fields in a fixed order: the type, the score, then each text as UTF-8 ("" for none). */
	byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Four bytes big-endian, then one byte for the score; readers depend on this order.
		out.writeInt(type);
		out.writeByte(score);
		for (String text : new String[] { url, query, adId, deviceInfo, deviceId, cooId, longitude, latitude, address }) {
			// writeUTF puts a 2-byte length first, so a text longer than 65535 encoded bytes
			// throws.
			out.writeUTF(text == null ? "" : text);
		}
		out.close();
		return bytes.toByteArray();
	}
}
