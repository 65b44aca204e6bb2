package com.apptimize;

import java.util.HashMap;

final class QueryParams extends HashMap<String,Object>
{
    final StringBuilder s;

    QueryParams(StringBuilder s)
    {
        this.s = s;
        String s0 = "format".intern();
        String s1 = "json".intern();
        this.put(s0, s1);
        String s2 = "query".intern();
        String s3 = this.s.toString();
        this.put(s2, s3);
    }
}
