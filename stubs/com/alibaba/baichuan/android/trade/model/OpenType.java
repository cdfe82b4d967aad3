// Stand-in for the Baichuan trade SDK (not served): open in the native app.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
