/*
 * A LitePal row naming a recording group, which Voice rows refer to by that name.
 */
package net.cybelia.radio.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * A group of recordings. Voices name their group by this name in their tag.
 */
public class VoiceTag extends LitePalSupport {

    private String name;

    /**
     * LitePal needs the no-argument constructor to build rows when it reads them.
     */
    public VoiceTag() {
    }

    public VoiceTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Copies only the name, not the row id, so saving the copy adds a new row.
     */
    @Override
    public VoiceTag clone() {
        // Saving two copies gives two rows with the same name, since nothing here checks for
        // duplicates.
        return new VoiceTag(name);
    }

}
