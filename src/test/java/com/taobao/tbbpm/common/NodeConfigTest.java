/*
 * Checks NodeConfig in two ways. A register-task file is read, written back to XML and read again,
 * and the two written forms must match. The singleton node configuration must name only classes
 * that load, with numeric widths. Comparing written output with written output means only content
 * must survive, not the source file's layout.
 */
package com.taobao.tbbpm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taobao.tbbpm.define.RegisterTaskConfig;
import com.taobao.tbbpm.define.impl.AutoTaskNode;
import com.taobao.tbbpm.define.impl.JavaActionHandle;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class NodeConfigTest {

    @Test
    public void registerTaskConfigReadsWritesAndReadsBack() throws Exception {
        RegisterTaskConfig rc = NodeConfig
                .getRegisterTaskConfig(getClass().getResourceAsStream("/define/registerTask.xml"));
        assertEquals(2, rc.getAutoTasks().size());
        // Index 1 is the second of the two auto tasks; its Java action's first var carries a
        // default value.
        AutoTaskNode audit = rc.getAutoTasks().get(1);
        assertEquals("审计", audit.getName());
        assertEquals("ok", ((JavaActionHandle) audit.getAction().getActionHandle()).getVars().get(0).getDefaultValue());

        String xml = NodeConfig.writeRegisterTaskConfig(rc);
        // The written XML is encoded and read back as UTF-8, so the non-ASCII names survive.
        RegisterTaskConfig again = NodeConfig.getRegisterTaskConfig(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(xml, NodeConfig.writeRegisterTaskConfig(again));
        assertEquals("spring-bean", again.getAutoTasks().get(0).getAction().getType());
    }

    /** Every class named in nodeConfig.xml exists; each process node but note has a generator. */
    @Test
    public void configuredClassesExist() throws Exception {
        NodeConfig config = NodeConfig.getInstance();
        assertEquals("12", config.getConstants().get("font-size"));
        assertEquals(3, config.getGroups().size());
        for (NodeConfig.Group g : config.getGroups()) {
            for (NodeConfig.Node n : g.getNodes()) {
                // Class.forName throws ClassNotFoundException and parseInt throws
                // NumberFormatException, so either one fails the test without an assertion.
                Class.forName(n.getDefineClass());
                Class.forName(n.getGraph().getSvgFigureClass());
                Integer.parseInt(n.getGraph().getWidth());
                // Only nodes in groups of type "process" must name an engine class; note nodes are
                // expected to have none.
                if (!"process".equals(g.getType())) {
                    continue;
                }
                if (n.getDefineClass().endsWith("NoteNode")) {
                    assertNull(n.getEngineClass());
                } else {
                    Class.forName(n.getEngineClass());
                }
            }
        }
    }
}
