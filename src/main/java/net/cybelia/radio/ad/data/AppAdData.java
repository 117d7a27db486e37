/*
 * A downloaded third-party app entry, which adds an icon URL and can translate its own text in
 * place.
 */
package net.cybelia.radio.ad.data;

import android.content.Context;

import net.cybelia.radio.data.ITranslate;
import net.cybelia.radio.util.TranslateUtils;

/**
 * A third-party app from the downloaded list, with the icon as an image URL.
 */
public class AppAdData extends AbstractAdData implements ITranslate {

	/**
	 * A URL to load, not a resource id.
	 */
	private String image;

	public AppAdData(String name, String desc, String image, String url) {
		super(name, desc, url);
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	/**
	 * The downloaded name and description are shown translated like the app's own pages.
	 */
	@Override
	public void translate(Context context) {
		// Overwrites the fields, so calling translate twice translates text that is already
		// translated.
		name = TranslateUtils.translate(context, name);
		desc = TranslateUtils.translate(context, desc);
	}

}
