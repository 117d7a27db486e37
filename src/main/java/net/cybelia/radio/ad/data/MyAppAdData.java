/*
 * An own app entry whose icon is a bundled resource id.
 */
package net.cybelia.radio.ad.data;

/**
 * An own app from R.xml.my_apps, with a bundled icon.
 */
public class MyAppAdData extends AbstractAdData {

	/**
	 * 0 when the XML entry has no icon attribute, since the parser defaults to 0.
	 */
	private int icon;

	public MyAppAdData(String name, String desc, int icon, String url) {
		super(name, desc, url);
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

}
