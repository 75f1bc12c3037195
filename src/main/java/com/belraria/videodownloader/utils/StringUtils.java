/*
 * Looks up a string resource by its name at runtime. A name with no matching resource gives id 0,
 * on which getString throws Resources.NotFoundException.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;

public class StringUtils {
    public static String getRsString(Context ctx, String name) {
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }
}
