// Stand-in for afinal's image loader: display hands on to Glide, with the configured loading and failure images.
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FinalBitmap {

	private final Context mContext;
	private int mLoadingImage;
	private int mLoadfailImage;

	private FinalBitmap(Context context) {
		mContext = context;
	}

	/**
	 * Builds a new loader each call; afinal's create returns one shared FinalBitmap.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		mLoadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		mLoadfailImage = resId;
		return this;
	}

	public void display(ImageView imageView, String uri) {
		Glide.with(mContext).load(uri).placeholder(mLoadingImage).error(mLoadfailImage).into(imageView);
	}
}
