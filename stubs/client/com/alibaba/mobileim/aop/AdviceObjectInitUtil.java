// Stand-in for the OpenIM SDK's com.alibaba.mobileim.aop.AdviceObjectInitUtil (the SDK is not served by any registry).
package com.alibaba.mobileim.aop;

/**
 * Looks up the app's customisation object for a point; the stand-in has none.
 */
public class AdviceObjectInitUtil {

    public static Object initAdvice(PointCutEnum pointCut, Object pointCutObject) {
        return null;
    }
}
