/*
 * Holds paging values together with a URL split at its query mark.
 */
package com.jalvador.hawes.data.objects;

public class ParsedUrl {
    public int pageIndex;
    public int pageSize;
    public String baseUrl;
    public String queryString;
    public String url;


    public ParsedUrl() {}

    public ParsedUrl(int inpageindex, int inpagesize, String inurl) {
        this.pageIndex = inpageindex;
        this.pageSize = inpagesize;
        this.url = inurl;

        String[] splitarr = this.url.split("\\?");
        if(splitarr.length == 2) {
            this.baseUrl = splitarr[0];
            this.queryString = splitarr[1];
        } else {
            this.baseUrl = this.url;
            this.queryString = this.url;
        }
    }


}
