// Stand-in for the Facebook SDK 3.x GraphMultiResult (a {"data":[...]} answer).
package com.facebook.model;

public interface GraphMultiResult extends GraphObject {
	GraphObjectList<GraphObject> getData();
}
