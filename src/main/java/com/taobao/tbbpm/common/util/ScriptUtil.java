/*
 * Evaluates expressions with two engines: QLExpress through one shared runner, and MVEL with
 * compiled expressions cached by their source text. excuteScript runs the MVEL path and requires a
 * Boolean result; every failure comes back wrapped in an exception.
 */
package com.taobao.tbbpm.common.util;

import com.ql.util.express.ExpressRunner;
import com.ql.util.express.IExpressContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mvel2.MVEL;

/**
 * 表达式执行工具
 *
 */
public class ScriptUtil {

    // QL 表达式，采用 ql runner 运行
    public static ExpressRunner runner = new ExpressRunner();

    // mvel 表达式编译结果缓存
    public static Map<String, Object> cacheMvelExprMap = new ConcurrentHashMap<String, Object>();

    /**
     * Sample run: evaluates "flag" with flag bound to true and prints true.
     */
    public static void main(String[] args) {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("flag", true);

        try {
            System.out.println(excuteScript("flag", context));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Object excuteQLScript(String expr, IExpressContext<String, Object> context) {
        // Receives engine error messages, but the list is discarded and only a thrown exception
        // reports a failure.
        List<String> errorList = new ArrayList<String>();
        try {
            return runner.execute(expr, context, errorList, true, false);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static Object excuteMVELScript(String expr, Map<String, Object> context) {
        try {
            Object compileObject = null;
            // The source text is the cache key, so "a > 1" and "a>1" compile and cache separately;
            // two threads first seeing the same text may both compile it, and either result is
            // kept.
            if (cacheMvelExprMap.get(expr) == null) {
                compileObject = MVEL.compileExpression(expr);
                cacheMvelExprMap.put(expr, compileObject);
            } else
                compileObject = cacheMvelExprMap.get(expr);
            // Variables in the expression resolve against the context map.
            return MVEL.executeExpression(compileObject, context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean excuteScript(String expr, Map<String, Object> context) throws Exception {
        try {
            // A non-Boolean result raises ClassCastException and a null result raises
            // NullPointerException on unboxing; both end up wrapped in the checked Exception.
            return (Boolean) excuteMVELScript(expr, context);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
}
