package com.brasavia.android.extra;

import android.content.Intent;

import com.brasavia.android.BrasaVia;

public class Email extends ExtraHandler {

	@Override
    public void handle(String anUrl) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The "mailto:" scheme and any query part such as a subject are stripped, leaving only
		// the single recipient address.
		final String[] aEmailList = { anUrl.replace("mailto:", "").split("\\?", 2)[0] };

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My subject");

		emailIntent.setType("plain/text");
		emailIntent
				.putExtra(android.content.Intent.EXTRA_TEXT, "My message body.");

		// Started from the shared BrasaVia instance rather than from this handler, which holds
		// no context of its own.
		BrasaVia.getInstance().startActivity(emailIntent);
    }

}
