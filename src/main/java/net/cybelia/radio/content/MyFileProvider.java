/*
 * Declares a second FileProvider subclass with only a no-argument constructor, so all of its
 * behaviour is inherited from androidx FileProvider.
 */
package net.cybelia.radio.content;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {

    public MyFileProvider() {
        super();
    }

}
