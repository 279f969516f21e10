/*
 * Runs ScriptUtil's three entry points over small contexts: MVEL expressions on a map, conditions
 * that must yield a boolean, and QL scripts on an IExpressContext. It also checks that bad scripts
 * throw.
 */
package com.taobao.tbbpm.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ql.util.express.DefaultContext;
import com.ql.util.express.IExpressContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ScriptUtilTest {

    @Test
    public void evaluatesMvelQlAndConditions() throws Exception {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("a", 2);
        context.put("b", 3);
        // With a = 2 and b = 3, a * b gives 6 and the two comparisons give true and false.
        assertEquals(6, ScriptUtil.excuteMVELScript("a * b", context));
        assertTrue(ScriptUtil.excuteScript("a < b", context));
        assertFalse(ScriptUtil.excuteScript("a > b", context));

        IExpressContext<String, Object> ql = new DefaultContext<String, Object>();
        ql.put("a", 2);
        // The QL assignment returns 3 and also stores r = 3 in the context; running it again with
        // r already bound gives the same 3.
        assertEquals(3, ScriptUtil.excuteQLScript("r = a + 1", ql));
        assertEquals(3, ql.get("r"));
        assertEquals(3, ScriptUtil.excuteQLScript("r = a + 1", ql));
    }

    @Test
    public void reportsBadScripts() {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("a", 2);
        try {
            // a + 1 yields a number rather than a boolean, so the condition call must throw.
            ScriptUtil.excuteScript("a + 1", context);
            fail("not a condition");
        } catch (Exception expected) {
        }
        try {
            // Malformed MVEL and QL with an unbound variable are both expected to surface as
            // RuntimeException.
            ScriptUtil.excuteMVELScript("a +* )", context);
            fail("bad mvel");
        } catch (RuntimeException expected) {
        }
        try {
            ScriptUtil.excuteQLScript("unknownVar + 1", new DefaultContext<String, Object>());
            fail("bad ql");
        } catch (RuntimeException expected) {
        }
    }
}
