package com.lanvaria.normalwifi.bean;

/**
 * An entry of a folder listing (FileComparator sorts them).
 */
public class SDFileInfo {
    public String Name;
    public boolean IsDirectory;
}
