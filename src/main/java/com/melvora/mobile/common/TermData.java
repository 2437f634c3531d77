package com.melvora.mobile.common;

import android.content.Context;

import com.google.gson.Gson;
import com.melvora.mobile.R;
import com.melvora.mobile.data.TermText;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the terms of use shipped as the raw resource legacy_terms (JSON read into TermText).
 */
public class TermData {
	private Context ctx;

	public TermData(Context context) {
		ctx = context;
	}

	public String getNextBusTerm() {
		try (InputStreamReader reader = new InputStreamReader(
				ctx.getResources().openRawResource(R.raw.legacy_terms), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, TermText.class).terms;
		} catch (IOException e) {
			return "";
		}
	}
}
