// Stand-in for the Facebook SDK 3.x HttpMethod enum.
package com.facebook;

public enum HttpMethod {
	GET, DELETE
}
