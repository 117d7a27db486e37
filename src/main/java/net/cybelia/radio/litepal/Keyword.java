/*
 * A LitePal row that stores a search keyword with its last-used time.
 */
package net.cybelia.radio.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * A search keyword. updatedAt (ms) is set at construction and renewed on each search, so the
 * history lists the latest first.
 */
public class Keyword extends LitePalSupport {

    private String keyword;

    private long updatedAt;

    /**
     * LitePal needs the no-argument constructor to build rows when it reads them.
     */
    public Keyword() {
    }

    /**
     * Stamps the current time, so a new keyword sorts as the most recent.
     */
    public Keyword(String keyword) {
        this.keyword = keyword;
        updatedAt = System.currentTimeMillis();
    }

    public String getKeyword() {
        return keyword;
    }

}
