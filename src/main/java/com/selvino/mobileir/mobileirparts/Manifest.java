/*
 * Declares two custom permission names as string constants in the nested permission class, so
 * other code can refer to them by field.
 */
package com.selvino.mobileir.mobileirparts;

//manifest类
public final class Manifest {
    public static final class permission {
        //小米推送权限
        public static final java.lang.String MIPUSH_RECEIVE = "com.selvino.mobileir.mobileirpin.permission.MIPUSH_RECEIVE";
        //谷歌推送权限
        public static final java.lang.String C2D_MESSAGE = "com.selvino.mobileir.mobileirpin.permission.C2D_MESSAGE";
    }
}
