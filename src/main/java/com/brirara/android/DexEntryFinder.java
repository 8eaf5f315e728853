/*
 * Lists class names from the app's dex files that start with a given package prefix.
 * findClassNames reads the class loader's private path list and dex elements through reflection,
 * and collectMatchingEntries walks each element's DexFile entries. Any reflection failure,
 * including a class loader that is not a BaseDexClassLoader, surfaces as the unchecked
 * DexScanException.
 */
package com.brirara.android;

import android.content.Context;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class DexEntryFinder {

    /**
     * Elements whose dexFile field is null add nothing. The match is a plain case-insensitive
     * prefix, so the prefix com.bri also matches com.brirara.android.Foo.
     */
    private List<String> collectMatchingEntries(String aPackageName, Object aChild) throws IllegalAccessException, NoSuchFieldException {
        List<String> classes = new ArrayList<>();
        Field dexFileField = aChild.getClass().getDeclaredField("dexFile");
        dexFileField.setAccessible(true);
        Object dexFile = dexFileField.get(aChild);
        if (dexFile != null) {
            for (String className: Collections.list(((DexFile)dexFile).entries())) {
                if (className.toLowerCase().startsWith(aPackageName.toLowerCase())) {
                    classes.add(className);
                }
            }
        }
        return classes;
    }

    public Set<String> findClassNames(Context aContext, String aPackageName) {
        // A set, so a name found in several dex elements appears once.
        Set<String> result = new HashSet<>();
        ClassLoader loader = aContext.getClassLoader();
        try {
            // reads the dex elements of the class loader's path list through reflection
            Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathList = pathListField.get(loader);
            Field dexElementsField = pathList.getClass().getDeclaredField("dexElements");
            dexElementsField.setAccessible(true);
            Object[] dexElements = (Object[]) dexElementsField.get(pathList);
            for (Object child: dexElements) {
                result.addAll(collectMatchingEntries(aPackageName, child));
            }
        }
        catch (Exception exc) {
            throw new DexScanException(exc);
        }
        return result;
    }

    static class DexScanException extends RuntimeException {

        DexScanException(Exception aSrc) {
            super(aSrc);
        }

    }

}
