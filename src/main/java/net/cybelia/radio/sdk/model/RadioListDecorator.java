/*
 * Collects one page of local radios through its setters and copies it into the SDK's list types.
 * transform and transformByCategory carry the page number, the counts and the radios, while
 * transformById carries the radio list alone.
 */
package net.cybelia.radio.sdk.model;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import java.util.List;

/**
 * 本地广播分页结果
 */
public class RadioListDecorator {

    private int currentPage;
    private int totalCount;
    private int totalPage;
    private List<Radio> radios;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setRadios(List<Radio> radios) {
        this.radios = radios;
    }

    /**
     * Fields that were never set reach the result as their defaults, 0 for the counts and null for
     * the radios, so all setters should run before any transform call.
     */
    public RadioList transform() {
        RadioList list = new RadioList();
        list.setCurrentPage(currentPage);
        list.setTotalCount(totalCount);
        list.setTotalPage(totalPage);
        list.setRadios(radios);
        return list;
    }

    public RadioListByCategory transformByCategory() {
        RadioListByCategory list = new RadioListByCategory();
        list.setCurrentPage(currentPage);
        list.setTotalCount(totalCount);
        list.setTotalPage(totalPage);
        list.setRadios(radios);
        return list;
    }

    /**
     * No paging values are set on this result.
     */
    public RadioListById transformById() {
        RadioListById list = new RadioListById();
        list.setRadios(radios);
        return list;
    }
}
