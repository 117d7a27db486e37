/*
 * Generates display names made of a localized prefix followed by six random letters or digits,
 * drawn from a new java.util.Random on each call.
 */
package net.cybelia.radio.util;

import android.content.Context;

import java.util.Random;

import net.cybelia.radio.R;

public class UserUtils {

    public static String getRandomUser(Context context) {
        return new StringBuffer()
                .append(context.getString(R.string.prefix_random_user))
                .append(getRandomString(6))
                .toString();
    }

    public static String getRandomString(final int length) {
        final String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        return getRandomString(base, length);
    }

    /**
     * Characters are picked independently and may repeat. A length of 0 or less gives an empty
     * string, and an empty base makes nextInt throw IllegalArgumentException.
     */
    public static String getRandomString(final String base, final int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
}
