/*
 * HTTP verbs an ApiRequest can use; each request class picks one.
 */
package com.gartevik.demolisher.net.request;

public enum HttpMethod {
    GET,
    PUT,
    POST,
    DELETE,
    PATCH
}
