/*
 * Path building and directory creation on java.io.File. The list form of createFile makes each
 * entry relative to the root, while the array form nests each name under the previous one.
 */
package com.elvilia.logview.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 文件是否存在
     * @param path
     * @return
     */
    public static boolean fileExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取文件
     * @param parent
     * @param children
     * @return
     */
    public static File getFile(String parent, String... children) {
        File file = new File(parent);
        // Each child is resolved against the result so far, so getFile("a", "b", "c") gives a/b/c.
        // With no children the parent alone is returned.
        for (String s : children) {
            file = new File(file, s);
        }
        return file;
    }
    
    /**
     * 获取文件的绝对路径
     * @param parent
     * @param children
     * @return
     */
    public static String getFilePath(String parent, String... children) {
        return getFile(parent, children).getAbsolutePath();
    }

    /**
     * 在root根目录下创建子文件夹
     * @param fileRootPath 根目录
     * @param lists 相对根目录子文件
     * @return 是否成功创建(使用mkdirs())
     */
    public static boolean createFile(String fileRootPath, ArrayList<String> lists) {
        boolean create = false;
        File fileRoot = new File(fileRootPath);
        // A missing root returns false, and so does an empty list.
        if (!fileRoot.exists()) {
            return create;
        }
        for (String s : lists) {
            File fileChild = new File(fileRoot, s);
            // Entries containing a separator need mkdirs to create the intermediate levels. Plain
            // names use mkdir, which also returns false when the directory already exists, and
            // that ends the loop.
            if (s.contains("/") || s.contains("\\")) {
                create = fileChild.mkdirs();
            } else {
                create = fileChild.mkdir();
            }
            if (!create) {
                break;
            }
        }
        return create;
    }

    /**
     * 在root根目录下逐级创建子文件夹
     * @param root
     * @param childrenPath
     * @return
     */
    public static boolean createFile(String root, String[] childrenPath) {
        File fileRoot = new File(root);
        if (!fileRoot.exists()) {
            return false;
        }
        if (childrenPath.length < 1) {
            return false;
        }
        File fileChild = null;
        for (String s : childrenPath) {
            fileChild = new File(fileRoot, s);
            // Existing levels are reused, and the mkdir result is not checked. The method returns
            // true once the root exists and the array is non-empty.
            if (!fileChild.exists()) {
                fileChild.mkdir();
            }
            fileRoot = fileChild;
        }
        return true;
    }

    public static void main(String[] args) {
        ArrayList<String> list = new ArrayList<>();
        list.add("aa/bb");
        list.add("bd");
        list.add("bd/a/d/d");
        // On a second run the first entry already exists, so mkdirs returns false and No! is
        // printed.
        boolean create = FileUtils.createFile("C:/Users/Administrator/Desktop/current_task", list);
        if (create) {
            System.out.println("ok!");
        } else {
            System.out.println("No!");
        }
    }
}
