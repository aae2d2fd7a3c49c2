package com.lanvaria.normalwifi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One day group of files ("yyyy-MM-dd"). Groups are equal when their dates are.
 */
public class DateBean {
    public String date;
    public List<FileInfo> itemList = new ArrayList<>();

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DateBean)) return false;
        String other = ((DateBean) o).date;
        return date == null ? other == null : date.equals(other);
    }

    @Override
    public int hashCode() {
        return date == null ? 0 : date.hashCode();
    }
}
