package com.jalvador.hawes.data;

/**
 * The reply handler of the requests whose screens tell it apart from the plain handler
 * (RemotesFragment checks instanceof): the same parse, under its own type.
 */
public class ApiResult extends HawesResponseHandler {
}
