/*
 * Orders files by String.compareTo on their bare names, so the order is case-sensitive and ignores
 * the parent path.
 */
package com.dorritix.util;

import java.io.File;
import java.util.Comparator;

/**
 * 按文件名排序（日期命名的日志文件由旧到新）
 */
public class FileSortComparator implements Comparator<File> {
    @Override
    public int compare(File f1, File f2) {
        return f1.getName().compareTo(f2.getName());
    }
}
