/*
 * Maps Android permission names to short display labels and joins them into one comma-separated
 * description.
 */
package com.netease.urs.android.accountmanager.library;

import android.Manifest;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ray.toolkit.pocketx.tool.Toolkits;

public class PermissionText {

    /**
     * A public, mutable static map that the static block fills once when the class loads.
     */
    public static HashMap<String, String> permissionTexts = new HashMap<String, String>();

    static {
        permissionTexts.put(Manifest.permission.CAMERA, "相机");
        // Both storage permissions map to the same label. A list that holds both therefore shows
        // that label twice.
        permissionTexts.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "SD卡");
        permissionTexts.put(Manifest.permission.READ_EXTERNAL_STORAGE, "SD卡");
        permissionTexts.put(Manifest.permission.READ_SMS, "短信");
        permissionTexts.put(Manifest.permission.WAKE_LOCK, "保持唤醒");
        permissionTexts.put(Manifest.permission.INTERNET, "网络");
        permissionTexts.put(Manifest.permission.READ_PHONE_STATE, "电话");
    }

    public static String getPermissionText(String permission) {
        String text = permissionTexts.get(permission);
        // An unknown permission, or one mapped to an empty label, shows its raw permission string.
        if(TextUtils.isEmpty(text)) {
            text = permission;
        }

        return text;
    }


    public static String describePermissions(List<String> permissions) {
        // A null list gives an empty string. Each entry keeps its order and is joined with "," by
        // Toolkits.concat.
        if(permissions == null) {
            return "";
        }

        List<String> permissionsText = new ArrayList<String>(permissions.size());
        for (String permission : permissions) {
            String text = getPermissionText(permission);
            permissionsText.add(text);
        }

        return Toolkits.concat(permissionsText, ",");
    }
}
