package net.cybelia.radio.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideRoundBitmapTransformationTest {

	@Test
	public void cornersBecomeTransparentAndTheMiddleStays() {
		GlideRoundBitmapTransformation transformation = new GlideRoundBitmapTransformation(RuntimeEnvironment.getApplication(), 20);
		Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		Resource<Bitmap> result = transformation.transform(
				BitmapResource.obtain(source, Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool()), 100, 100);
		assertEquals(0, Color.alpha(result.get().getPixel(1, 1)));
		assertEquals(Color.RED, result.get().getPixel(50, 50));
		assertEquals(Color.RED, result.get().getPixel(50, 1));
	}
}
