// stubs/: a plain stand-in for the vrlib panorama library's FilterType (not served by any registry).
// The app names no filter type, so there are none.
package com.martin.ads.vrlib.filters.advanced;

public enum FilterType {
}
