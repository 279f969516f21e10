/*
 * Loads definitions from the class path through BpmDefineFactory and checks their node graphs,
 * attributes and caching for each definition type. Broken definitions must fail with a message
 * that names both the fault and the code. Written XML must read back to the same definition.
 */
package com.taobao.tbbpm.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.tbbpm.define.impl.AutoTaskNode;
import com.taobao.tbbpm.define.impl.BpmDefine;
import com.taobao.tbbpm.define.impl.JavaActionHandle;
import com.taobao.tbbpm.define.impl.MVELActionHandle;
import com.taobao.tbbpm.define.impl.QLActionHandle;
import com.taobao.tbbpm.define.impl.ScriptTaskNode;
import com.taobao.tbbpm.define.impl.SpringBeanActionHandle;
import com.taobao.tbbpm.define.impl.UserTaskNode;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Loading .bpm files from the class path (define/*.bpm) and writing definitions back as XML.
 */
public class BpmDefineFactoryTest {

    /**
     * Codes are dotted class-path names, as in "define.simpleProcess".
     */
    private static IBpmDefine load(String code) throws Exception {
        return BpmDefineFactory.loadBpmDefine(code, BpmDefineConfig.LOAD_FROM_FILE);
    }

    /**
     * Loads a code that must fail and gives the exception's message; fail throws, so the final
     * return is never reached.
     */
    private static String failure(String code) {
        try {
            load(code);
        } catch (Exception e) {
            return e.getMessage();
        }
        fail(code + " loaded");
        return null;
    }

    @Test
    public void loadsEachTypeLinkedAndCached() throws Exception {
        BpmDefine process = (BpmDefine) load("define.simpleProcess");
        assertEquals("简单流程", process.getName());
        // The simple process has 8 nodes, and the "if" decision keeps its two targets in order,
        // the first being "mvel".
        assertEquals(8, process.getAllNodes().size());
        assertEquals(1, process.getParamVars().size());
        INode decision = process.getNode("if");
        assertEquals(2, decision.getToNodes().size());
        assertSame(process.getNode("mvel"), decision.getToNodes().get(0));
        assertEquals(2, process.getNode("join").getFromNodes().size());
        // The start node has a null list of incoming nodes, not an empty one.
        assertNull(process.getStartNode().getFromNodes());
        // Loading the same code again must return the same object, so definitions are cached.
        assertSame(process, load("define.simpleProcess"));

        // declared GBK: the encoding comes from the XML declaration
        IBpmDefine workflow = load("define.simpleWorkflow");
        assertEquals("审批", workflow.getName());
        UserTaskNode approve = (UserTaskNode) workflow.getNode("approve");
        assertEquals("经理审批", approve.getName());
        assertEquals("managers", approve.getUser().getGroupId());
        // The due time is kept as its raw expression text.
        assertEquals("2:DAY", approve.getDueTime().getTimeExpress());
        assertEquals(1, workflow.getUserNodes().size());

        BpmDefine stateMachine = (BpmDefine) load("define.simpleStateMachine");
        // A state-machine node is found by its tag, and "paid" leads straight to the end node.
        assertEquals("paid", stateMachine.getNodeByTag("paid").getId());
        assertSame(stateMachine.getEndNode(), stateMachine.getNode("paid").getToNodes().get(0));
        // a state machine may go back to an earlier state
        stateMachine = (BpmDefine) load("define.loopStateMachine");
        // Unlike a process, the state machine is accepted even though "decide" leads back to
        // "draft".
        assertSame(stateMachine.getNode("draft"), stateMachine.getNode("decide").getToNodes().get(1));
    }

    @Test
    public void rejectsBrokenDefinitionsNamingTheCode() {
        // Each pair is a code and a fragment its failure message must hold.
        String[][] cases = { { "define.cycleProcess", "cycle found" },
                { "define.lateCycleProcess", "cycle found in define.lateCycleProcess process,check node : check" },
                { "define.twoDefaults", "more than one default outgoing" },
                { "define.noTag", "tag cannot be null" }, { "define.badSchema", "bpm.xsd" },
                { "define.badDueTime", "configure error" },
                { "define.noHandle", "should have actionHandle defination" } };
        for (String[] c : cases) {
            String message = failure(c[0]);
            // The message is also the assertion text, so a failing case shows what was actually
            // thrown.
            assertTrue(message, message.contains(c[1]) && message.contains(c[0]));
        }
    }

    /** A cycle inside a container is found after a branch that reaches the container's end. */
    @Test
    public void rejectsCyclesInsideContainers() {
        // Container cycles must be reported with these exact messages, naming the container kind
        // and the node.
        assertEquals("cycle found in transaction node,check node : check", failure("define.transactionCycle"));
        assertEquals("cycle found in loop process,check node : check", failure("define.loopCycle"));
    }

    @Test
    public void writtenXmlReadsBackEqual() throws Exception {
        IBpmDefine define = load("define.simpleProcess");
        // The definition is written in GBK and read back from GBK bytes; both sides are then
        // compared as convertToXml output.
        String xml = BpmDefineFactory.toXml(define, "GBK");
        IBpmDefine read = BpmDefineFactory.getBpmDefine(new ByteArrayInputStream(xml.getBytes("GBK")), "GBK");
        assertEquals(BpmDefineFactory.convertToXml(define), BpmDefineFactory.convertToXml(read));
        // A second round trip goes through the plain-XML path of getBpmDefinefromXml.
        read = BpmDefineFactory.getBpmDefinefromXml(BpmDefineFactory.convertToXml(read));
        assertEquals(BpmDefineFactory.convertToXml(define), BpmDefineFactory.convertToXml(read));

        assertEquals("简单流程", read.getName());
        assertEquals("r", read.getReturnVars().get(0).getName());
        // The first transition of "if" keeps its expression, priority and g as strings.
        Transition yes = read.getNode("if").getTransitionList().get(0);
        assertEquals("a > 1", yes.getExpression());
        assertEquals("1", yes.getPriority());
        assertEquals("10,20", yes.getG());

        // Each action kind must survive the round trip with its handle type and settings: the Java
        // method and its parameters, the bean name, and the MVEL and QL expressions.
        IAction java = ((AutoTaskNode) read.getNode("java")).getAction();
        assertEquals(IAction.JAVA_ACTION, java.getType());
        JavaActionHandle jh = (JavaActionHandle) java.getActionHandle();
        assertEquals("twice", jh.getMethod());
        assertEquals("a", jh.getMethodParameter().get(0).getContextVarName());
        assertEquals("q", jh.getReturnParameter().getName());

        IAction bean = ((AutoTaskNode) read.getNode("bean")).getAction();
        assertEquals("calc", ((SpringBeanActionHandle) bean.getActionHandle()).getBean());
        IAction mvel = ((ScriptTaskNode) read.getNode("mvel")).getAction();
        assertEquals("r = a + 1", ((MVELActionHandle) mvel.getActionHandle()).getExpression());
        IAction ql = ((ScriptTaskNode) read.getNode("ql")).getAction();
        assertEquals("r = a", ((QLActionHandle) ql.getActionHandle()).getExpression());
    }
}
