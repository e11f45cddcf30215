// Stand-in for the maker's HTTP helper (com.bt.http): the form fields of a request, a plain string map.
package com.bt.http;

import java.util.LinkedHashMap;

public class HttpParams extends LinkedHashMap<String, String> {
}
