/*
 * Static file helpers over java.io: reading a window of lines, writing text or bytes, listing,
 * creating and deleting files and folders, and splitting path strings. The write methods first
 * call createFile, which builds missing parent folders through getParentPath and
 * createDirectories, so callers can write to a path whose folders do not exist yet. Methods that
 * check their path string with TextUtils.isEmpty stop on an empty or null path before any disk
 * access.
 */
package com.dorritix.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtil {
    /**
     * Return whether the external storage is mounted.
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isExternalStorageMounted() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static List<String> readLines(String fileName, int offset, int maxLines) throws IOException {
        String charsetName = "utf-8";
        if (TextUtils.isEmpty(fileName)) return Collections.emptyList();
        if (TextUtils.isEmpty(charsetName)) charsetName = "utf-8";
        File file = new File(fileName);
        List<String> content = new ArrayList<>();
        if (!file.isFile()) {
            return content;
        }
        BufferedReader reader = null;
        try {
            InputStreamReader is = new InputStreamReader(new FileInputStream(file), charsetName);
            reader = new BufferedReader(is);
            String line;
            int lineNumber = 0;
            // 因为readLine是顺序读取，没法随机访问，所以只能全部读，跳过前面我们已经读过的
            while ((line = reader.readLine()) != null && content.size() < maxLines) {
                // Lines before offset are still read but dropped; lineNumber counts from 0, so
                // offset 0 keeps the very first line and maxLines 0 returns nothing.
                if (lineNumber >= offset) {
                    content.add(line);
                }
                lineNumber++;
            }
            return content;
        } finally {
            // A failure while closing is only printed, so a completed read still returns its
            // lines.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * write the string to file
     * @param append 是否在后面追加
     */
    public static boolean writeText(String filePath, String content, boolean append) throws IOException {
        // Returns false without touching disk when path or content is empty, so an empty string
        // never truncates a file. Otherwise it returns true once written, and open or write errors
        // propagate as IOException.
        if (TextUtils.isEmpty(filePath)) return false;
        if (TextUtils.isEmpty(content)) return false;

        FileWriter writer = null;
        try {
            // Only the parent folders matter here; the boolean result is ignored because it is
            // also false when the file already exists, and FileWriter opens or creates the file
            // itself, truncating it unless append is set.
            createFile(filePath);
            writer = new FileWriter(filePath, append);
            writer.write(content);
            writer.flush();
        } finally {
            if (writer != null) try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;

    }

    /**
     * 将byte数组写入文件
     * @param bytes byte数组
     * @param fullFilePath 文件全路径
     * @return 成功返回true, 反则false
     */
    public static boolean writeBytes(byte[] bytes, String fullFilePath){
        // Makes parent folders first, then the stream replaces any existing content. Any
        // exception, including one from a null array or null path, is logged and reported as
        // false.
        createFile(fullFilePath);
        try (FileOutputStream out = new FileOutputStream(fullFilePath)) {
            out.write(bytes);
            return true;
        }catch (Exception e){
            Log.e("wocao", "Error on write File:" + e);
            return false;
        }
    }

    /**
     * 获取某目录下所有文件
     *
     * @param path 文件名
     * @return 文件列表
     */
    public static List<String> listFileNames(String path) {
        // Returns bare names, not full paths, of the regular files directly inside path, in
        // FileSortComparator order; subfolders are sorted along with them but then dropped. A path
        // that is empty, missing or not a folder yields an empty list, because listFiles returns
        // null there.
        if (TextUtils.isEmpty(path)) return Collections.emptyList();
        File f = new File(path);
        File[] files = f.listFiles();
        if (files == null) return Collections.emptyList();
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new FileSortComparator());
        List<String> filenames = new ArrayList<>();
        for (File file : fileList) {
            if (file.isFile()) {
                filenames.add(file.getName());
            }
        }
        return filenames;
    }

    /**
     * An empty path returns false; otherwise the work is done by the File overload.
     */
    public static boolean createFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        return createFile(new File(filePath));
    }

    /**
     * 只创建文件本身，但是会创建这个文件依赖的所有parent文件夹
     */
    public static boolean createFile(File target) {
        // True only when the file was newly created. An existing file, a null target or a failed
        // parent folder creation all give false, so false alone does not mean the file is absent.
        if (target == null || !createDirectories(FileUtil.getParentPath(target.getAbsolutePath())))  return false;
        if (!target.exists()) {
            try {
                return target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 只创建文件夹，但是会创建这个文件夹依赖的所有parent文件夹
     * @param dirPath 文件夹
     */
    public static boolean createDirectories(String dirPath) {
        // True when the folder already exists or mkdirs built it along with its missing parents; a
        // regular file already at that path makes mkdirs fail, giving false.
        if (TextUtils.isEmpty(dirPath)) return false;

        File dir = new File(dirPath);
        return dir.exists() && dir.isDirectory() ? true : dir.mkdirs();
    }

    /**
     * 简单获取文件名，不管给的路径对不对，都是倒数两个分隔符中间的
     getFileNameWithoutExtension("/data/Dir/1/2/3/1234.txt")="1234"
     getFileNameWithoutExtension("/data/Dir/1/2/3/1234")="1234"
     getFileNameWithoutExtension("/data/Dir/1/2/3/.txt")=""
     getFileNameWithoutExtension("/data/Dir/1/2/3/")=""
     getFileNameWithoutExtension(".txt")=""
     getFileNameWithoutExtension("xxx")="xxx"
     */
    public static String getFileNameWithoutExtension(final String filePath) {
        // An empty or null path is returned unchanged.
        if (TextUtils.isEmpty(filePath)) return filePath;

        int extensionIndex = filePath.lastIndexOf(".");
        int separatorIndex = filePath.lastIndexOf(File.separator);
        if (separatorIndex == -1) return extensionIndex == -1 ? filePath : filePath.substring(0, extensionIndex);
        if (extensionIndex == -1) return filePath.substring(separatorIndex + 1);

        // A dot that sits before the last separator belongs to a folder name and is ignored. For
        // example, "/data/a.b/c" has its dot at index 7 and its separator at 9, so the result is
        // "c".
        return separatorIndex < extensionIndex ? filePath.substring(separatorIndex + 1, extensionIndex) : filePath.substring(separatorIndex + 1);
    }

    /**
     * Returns everything before the last separator, so "/data/Dir/a.txt" gives "/data/Dir". A bare
     * name gives "", and "/a" also gives "" because the separator is at index 0; createDirectories
     * treats "" as failure, so createFile cannot make a file directly under the root.
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) return path;
        int lastSeparatorIndex = path.lastIndexOf(File.separator);
        return (lastSeparatorIndex == -1) ? "" : path.substring(0, lastSeparatorIndex);
    }

    /**
     * An empty path counts as already deleted and returns true.
     */
    public static boolean deletePath(String path) {
        if (TextUtils.isEmpty(path)) return true;

        return deleteRecursively(new File(path));
    }

    /**
     * Delete a File or Folder and all its descendants
     * @param file the file or folder to delete
     * @return true if the deletion was successful
     * @throws NullPointerException if file is null
     */
    public static boolean deleteRecursively(final File file) {
        // A missing path counts as success and a plain file is deleted directly; anything that is
        // neither a file nor a folder gives false.
        if (file != null) {
            if (!file.exists()) {
                return true;
            }
            if (file.isFile()) {
                return file.delete();
            }
            if (!file.isDirectory()) {
                return false;
            }

            File[] files = file.listFiles();
            if (files == null) return true;
            // Child results are not checked. If any child remains, the final delete of the still
            // non-empty folder returns false, which is how a failure below shows up.
            for (File child : files) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    FileUtil.deletePath(child.getAbsolutePath());
                }
            }
            return file.delete(); // delete empty directory
        } else {
            throw new NullPointerException("file is null");
        }
    }
    /**
     * Deletes only the regular files directly inside dirPath that pass filter, or all of them when
     * filter is null; subfolders and their contents stay.
     */
    public static void deleteFilesMatching(String dirPath, FilenameFilter filter) {
        if (TextUtils.isEmpty(dirPath)) return;

        File dir = new File(dirPath);
        if (!dir.exists()) return;
        // If dirPath is itself a file it is deleted, and the method then stops at the next check
        // because the path is no longer a folder.
        if (dir.isFile()) dir.delete();
        if (!dir.isDirectory()) return;

        File[] files = filter == null ? dir.listFiles() : dir.listFiles(filter);
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
