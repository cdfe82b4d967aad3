// Stand-in for the Baichuan trade SDK (not served): what to do when the native app cannot open.
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeNONE
}
