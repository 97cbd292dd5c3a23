/*
 * Finds resource ids by name and type inside the app's own package with getIdentifier; a name not
 * found gives 0.
 */
package com.garretix.sdk.activitis;

import android.content.Context;

/**
 * 按名称查找应用包中的资源id
 */
public class ResourcesIdFactoryUtils {

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
