package com.brirara.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Detects changes of the SDK classes by hashing their method and field names.
 */
final class TamperingDetector {

    private static final String TAG = TamperingDetector.class.getSimpleName();

    /**
     * False return value can be explained by different conditions:
     * - no changes made
     * - first check, when no previous result is stored.
     * For any exception thrown we consider the app as 'tampered'
     */
    boolean isTampered(Context context) {
        try {
            Set<String> classNames = new DexEntryFinder().findClassNames(context, TamperingDetector.class.getPackage().getName());

            //excluded from the check
            classNames.remove(LegacyChallengeWebViewClient.class.getCanonicalName());

            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            // Unloadable classes are removed first. Otherwise loadClass in the collectors would
            // throw, and the catch would report the app as tampered.
            removeMissingClasses(classNames, classLoader);

            //Collect all method and field names in the library, which should stay unchanged
            List<String> methodSignatures = collectMethodNames(classNames, classLoader);
            // Sorting is needed because neither the set nor getDeclaredMethods guarantees an
            // order. Without it the hash could change between runs.
            Collections.sort(methodSignatures);

            List<String> fieldSignatures = collectFieldNames(classNames, classLoader);
            Collections.sort(fieldSignatures);

            // Only member names are hashed, so changes to method bodies or signatures keep the
            // same hash. Methods come before fields with no separator, and getBytes uses the
            // default charset.
            String comparableHash = StringUtils.sha256HexOf(concatAll(methodSignatures) + concatAll(fieldSignatures));

            String prefKey = getPreferenceKey();
            SharedPreferences prefs = AppUtils.getPreferences(context);
            String previousComparableHash = prefs.getString(prefKey, null);
            if (previousComparableHash == null) {
                // apply() writes asynchronously, and this first run reports not tampered.
                prefs.edit().putString(prefKey, comparableHash).apply();
                return false;
            }
            return !comparableHash.equals(previousComparableHash);
        } catch (Exception ex) {
            Log.e(TAG, "Can not make tampering checks. In this case tampered status considered as 'tampered'", ex);
            return true;
        }
    }

    /**
     * Preference key for given SDK version and platform's SDK version.
     */
    private String getPreferenceKey() {
        // e.g. "tamperingDetectionResult-7.3.22-30" on API level 30.
        return "tamperingDetectionResult-7.3.22-" + Build.VERSION.SDK_INT;
    }

    private String concatAll(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String item : list) {
            sb.append(item);
        }
        return sb.toString();
    }

    private List<String> collectFieldNames(Set<String> classNames, ClassLoader classLoader) throws ClassNotFoundException {
        List<String> fieldSignatures = new ArrayList<String>();
        for (String className : classNames) {
            Class<?> clazz = classLoader.loadClass(className);

            // R classes are skipped for fields only; their methods are still collected.
            if (clazz.getName().contains(".R$")) {
                //exclude all R classes
                continue;
            }

            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                // Fields containing "this$" are synthetic references to an enclosing instance.
                if (f.getName().contains("this$")) {
                    continue;
                }
                String signature = String.format("%s.%s", clazz.getName(), f.getName());
                fieldSignatures.add(signature);
            }
        }
        return fieldSignatures;
    }

    private List<String> collectMethodNames(Set<String> classNames, ClassLoader classLoader) throws ClassNotFoundException {
        List<String> methodSignatures = new ArrayList<String>();
        for (String className : classNames) {
            Class<?> clazz = classLoader.loadClass(className);

            Method[] declaredMethods = clazz.getDeclaredMethods();

            for (Method m : declaredMethods) {

                if (m.getName().startsWith("access$")) {
                    //exclude methods generated by javac compiler
                    continue;
                }
                // Overloads produce identical entries, so adding or removing an overload that
                // shares an existing name does not change the hash.
                String methodSignature = String.format("%s.%s", clazz.getName(), m.getName());
                methodSignatures.add(methodSignature);
            }
        }
        return methodSignatures;
    }

    //drop classes that can't be loaded
    private void removeMissingClasses(Set<String> classNames, ClassLoader classLoader) {
        Set<String> unavailableClasses = new HashSet<String>();
        for (String className : classNames) {
            try {
                classLoader.loadClass(className);
            } catch (ClassNotFoundException e) {
                //class can't be loaded (missing class or missing dependency)
                Log.d(TAG, "Removed from tampering detection: " + className);
                unavailableClasses.add(className);
            }
        }
        classNames.removeAll(unavailableClasses);
    }
}
