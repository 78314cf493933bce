// Stand-in for the Facebook SDK's HttpMethod, so the app builds and runs here.
package com.facebook;

public enum HttpMethod {
    GET
}
