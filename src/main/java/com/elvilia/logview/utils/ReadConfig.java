/*
 * Loads key-value settings from properties files into one static map that every getter reads.
 * pramsInit must run before any lookup; otherwise each getter sees an empty map and returns null
 * or its default. Files are read from the config folder under the working directory, default first
 * and config second.
 */
package com.elvilia.logview.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * 读取配置文件类
 */
public class ReadConfig {

    private static ResourceBundle res = null;

    private static BufferedInputStream inputStream;

    /**
     * Entries are only added or overwritten, never removed, so calling pramsInit again keeps keys
     * that were dropped from the files.
     */
    private static Map<String, String> prams = new HashMap<>();

    public static void main(String[] args) {
        pramsInit();
        System.out.println(getStringOrDef("11", "con.view.root1"));
        for (String s : prams.keySet()) {
            System.out.println(s + "  " + prams.get(s));
        }
    }

    public static void pramsInit() {
        // Order matters: a key present in both files takes the config value because that file is
        // loaded last.
        initDefault("default");
        initDefault("config");
    }

    public static String getString(String key) {
        return prams.get(key);
    }

    /**
     * A missing key or unparseable text yields def, and unparseable text also prints a stack
     * trace. So "abc" with def 5 gives 5.
     */
    public static int getIntOfDef(String key, int def) {
        int value = def;
        String s = prams.get(key);
        try {
            if (s != null) {
                value = Integer.parseInt(s);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static double getDoubleOfDef(String key, double def) {
        double value = def;
        String s = prams.get(key);
        try {
            if (s != null) {
                value = Double.parseDouble(s);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getStringOrDef(String key, String def) {
        if (prams.containsKey(key)) {
            return prams.get(key);
        }
        return def;
    }

    private static void initDefault(String name) {
        String path = System.getProperty("user.dir");
        String proFilePath = path + "/config/" + name + ".properties";
        // A missing file is skipped silently, leaving earlier values in place.
        if (FileUtils.fileExist(proFilePath)) {
            try {
                inputStream = new BufferedInputStream(new FileInputStream(proFilePath));
                res = new PropertyResourceBundle(inputStream);
                for (String s : res.keySet()) {
                    prams.put(s, res.getString(s));
                }
                inputStream.close();
                ResourceBundle.clearCache();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
