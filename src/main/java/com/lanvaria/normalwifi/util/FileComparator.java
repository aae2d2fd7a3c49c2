/*
 * Orders SD card entries with directories before files and, within each group, by name using
 * case-sensitive String.compareTo.
 */
package com.lanvaria.normalwifi.util;

import com.lanvaria.normalwifi.bean.SDFileInfo;

import java.util.Comparator;

public class FileComparator implements Comparator<SDFileInfo>{
	
	public int compare(SDFileInfo first, SDFileInfo second) 
	{
		if (first.IsDirectory && !second.IsDirectory) 
    	{
    		// Only the sign matters to Comparator users; 1000 and -1000 act the same as 1 and -1.
    		return -1000;
    	} 
    	else if (!first.IsDirectory && second.IsDirectory) 
    	{
    		return 1000;
    	} 
    	else
    		return first.Name.compareTo(second.Name);
    } 

}
