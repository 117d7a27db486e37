/*
 * Declares a single callback that receives an Android Context so that an implementer can apply
 * localized text.
 */
package net.cybelia.radio.data;

import android.content.Context;

public interface ITranslate {

    void translate(Context context);

}
