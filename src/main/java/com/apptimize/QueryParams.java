package com.apptimize;

import java.util.HashMap;

final class QueryParams extends HashMap<String,Object>
{
    final StringBuilder s;

    QueryParams(StringBuilder s)
    {
        this.s = s;
        String s0 = "".intern();
        String s1 = "".intern();
        this.put(s0, s1);
        String s2 = "".intern();
        String s3 = this.s.toString();
        this.put(s2, s3);
    }
}
