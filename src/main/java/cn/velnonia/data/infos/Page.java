package cn.velnonia.data.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a longer list: the page number (from 0), the page size, how many items there are in
 * all, and the items of this page.
 */
public class Page<T> {

    private int pageNo = 0;
    private int pageSize = 20;
    private int totalCount = 0;
    private List<T> result = new ArrayList<T>();

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public int getTotalPages() {
        return (totalCount + pageSize - 1) / pageSize;
    }

    public boolean isHasPre() {
        return pageNo > 0;
    }

    public boolean isHasNext() {
        return pageNo + 1 < getTotalPages();
    }
}
