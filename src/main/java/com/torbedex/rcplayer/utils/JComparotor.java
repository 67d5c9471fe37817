/*
 * Orders FileBean, File, String and ShareFolder objects by name, ignoring case. Each name is
 * lowercased with the default locale and then compared lexicographically. Both arguments must be
 * of the same listed type, and any other pairing returns 0, meaning equal.
 */
package com.torbedex.rcplayer.utils;

import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.share.ShareFolder;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

public class JComparotor implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        int ret = 0;
        // FileBean compares its title field, File its getName(), String itself and ShareFolder its
        // name field. Example: "beta" and "Alpha" lowercase to "beta" and "alpha", so a positive
        // result puts "Alpha" first.
        if (o1 instanceof FileBean && o2 instanceof FileBean) {
            FileBean fb1 = (FileBean) o1;
            FileBean fb2 = (FileBean) o2;
            String title1 = fb1.title.toLowerCase(Locale.getDefault());
            String title2 = fb2.title.toLowerCase(Locale.getDefault());
            ret = title1.compareTo(title2);
        } else if (o1 instanceof File && o2 instanceof File) {
            File file1 = (File) o1;
            File file2 = (File) o2;
            String title1 = file1.getName().toLowerCase(Locale.getDefault());
            String title2 = file2.getName().toLowerCase(Locale.getDefault());
            ret = title1.compareTo(title2);
        } else if (o1 instanceof String && o2 instanceof String) {
            String str1 = (String) o1;
            String str2 = (String) o2;
            String title1 = str1.toLowerCase(Locale.getDefault());
            String title2 = str2.toLowerCase(Locale.getDefault());
            ret = title1.compareTo(title2);
        } else if (o1 instanceof ShareFolder && o2 instanceof ShareFolder){
        	ShareFolder folder1 = (ShareFolder) o1;
            ShareFolder folder2 = (ShareFolder) o2;
            String title1 = folder1.name.toLowerCase(Locale.getDefault());
            String title2 = folder2.name.toLowerCase(Locale.getDefault());
            ret = title1.compareTo(title2);
        }
        // A mixed pair such as a File and a String also lands here with 0.
        return ret;
    }
}
