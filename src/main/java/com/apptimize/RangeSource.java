package com.apptimize;

import java.util.List;

// A model node that owns allocation ranges (a variant of a test)
interface RangeSource {
    List<Range> getRanges();
}
