// Stand-in for the Baichuan trade SDK (not served): a successful open; the app reads no fields.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
