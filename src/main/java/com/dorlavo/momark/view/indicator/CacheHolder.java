/*
 * Wraps a private HashMap that each instance creates empty.
 */
package com.dorlavo.momark.view.indicator;

import java.util.HashMap;
import java.util.Map;

public class CacheHolder {

    private Map cache = new HashMap();

    public CacheHolder() {
    }
}
