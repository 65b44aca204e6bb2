/*
 * Parameter map presetting format to json plus the query text.
 */
package com.apptimize;

import java.util.HashMap;

final class QueryParams extends HashMap<String,Object>
{
    final StringBuilder query;

    QueryParams(StringBuilder query)
    {
        this.query = query;
        this.put("format", "json");
        // The query text is captured here; later appends to the StringBuilder don't change this
        // entry.
        this.put("query", this.query.toString());
    }
}
