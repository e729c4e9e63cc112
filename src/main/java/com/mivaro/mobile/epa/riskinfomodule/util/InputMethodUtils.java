/*
 * Collects the package name of each input method the system reports and returns them as a JSON
 * array string such as ["pkg.a","pkg.b"].
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;

import java.util.List;

public class InputMethodUtils {
    private static String inputMethods;

    /**
     * Any failure, a null context included, returns an empty string instead of a JSON array. A
     * package that provides several input methods appears once for each of them.
     */
    public static String getInputMethodPackages(Context context) {
    	try {
    		JSONArray array = new JSONArray();
        	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        	List<InputMethodInfo> list = imm.getInputMethodList();
        	for (InputMethodInfo info:list) {
        		array.put(info.getPackageName());
        	}
        	return array.toString();
    	} catch(Exception e) {
    		return "";
    	}
    }

    public static String getInputMethods() {
        return inputMethods;
    }
}
