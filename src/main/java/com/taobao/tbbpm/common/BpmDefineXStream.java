/*
 * Builds the two XStream configurations that turn process-definition XML into objects, one for bpm
 * documents and one for register-node documents. The second is the first with RegisterTaskConfig
 * added. Both are created once during class initialization and then shared by every caller through
 * the getters. Two helpers run before parsing: one validates a document against an XSD, the other
 * detects the declared encoding without consuming the stream.
 */
package com.taobao.tbbpm.common;

import com.taobao.tbbpm.define.ActionHandleConverter;
import com.taobao.tbbpm.define.Monitor;
import com.taobao.tbbpm.define.ParameterDefine;
import com.taobao.tbbpm.define.RegisterTaskConfig;
import com.taobao.tbbpm.define.Timeout;
import com.taobao.tbbpm.define.Transition;
import com.taobao.tbbpm.define.impl.Action;
import com.taobao.tbbpm.define.impl.AutoTaskNode;
import com.taobao.tbbpm.define.impl.BpmDefine;
import com.taobao.tbbpm.define.impl.BreakNode;
import com.taobao.tbbpm.define.impl.ContinueNode;
import com.taobao.tbbpm.define.impl.DecisionNode;
import com.taobao.tbbpm.define.impl.EndNode;
import com.taobao.tbbpm.define.impl.JavaActionHandle;
import com.taobao.tbbpm.define.impl.JoinNode;
import com.taobao.tbbpm.define.impl.LoopProcessNode;
import com.taobao.tbbpm.define.impl.MVELActionHandle;
import com.taobao.tbbpm.define.impl.MachineNode;
import com.taobao.tbbpm.define.impl.NoopNode;
import com.taobao.tbbpm.define.impl.NoteNode;
import com.taobao.tbbpm.define.impl.QLActionHandle;
import com.taobao.tbbpm.define.impl.ScriptTaskNode;
import com.taobao.tbbpm.define.impl.SplitNode;
import com.taobao.tbbpm.define.impl.SpringBeanActionHandle;
import com.taobao.tbbpm.define.impl.StartNode;
import com.taobao.tbbpm.define.impl.SubBpmNode;
import com.taobao.tbbpm.define.impl.TimerTaskNode;
import com.taobao.tbbpm.define.impl.TransactionNode;
import com.taobao.tbbpm.define.impl.UserTaskNode;
import com.taobao.tbbpm.define.impl.WaitTaskNode;
import com.taobao.tbbpm.define.impl.WorkflowUser;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * 流程定义 XML 与对象之间的转换配置
 */
public class BpmDefineXStream {

    /**
     * 所有带 XStream 注解的定义类
     */
    private static final Class<?>[] DEFINE_CLASSES = new Class<?>[] { BpmDefine.class, Transition.class,
            ParameterDefine.class, Monitor.class, Timeout.class, Action.class, JavaActionHandle.class,
            SpringBeanActionHandle.class, MVELActionHandle.class, QLActionHandle.class, WorkflowUser.class,
            StartNode.class, EndNode.class, AutoTaskNode.class, ScriptTaskNode.class, DecisionNode.class,
            JoinNode.class, SplitNode.class, NoopNode.class, NoteNode.class, SubBpmNode.class,
            TransactionNode.class, LoopProcessNode.class, BreakNode.class, ContinueNode.class,
            UserTaskNode.class, WaitTaskNode.class, TimerTaskNode.class, MachineNode.class };

    /**
     * 读 XML 声明的最大字节数
     */
    private static final int DECLARATION_LIMIT = 1024;

    /**
     * Captures the value of a quoted encoding attribute, in single or double quotes; for example,
     * encoding='GBK' yields GBK.
     */
    private static final Pattern ENCODING_PATTERN = Pattern.compile("encoding\\s*=\\s*[\"']([^\"']+)[\"']");

    /**
     * Static fields are initialized in textual order, so DEFINE_CLASSES above is already filled
     * when createBpmXStream reads it; moving these lines higher would pass it null.
     */
    private static final XStream bpmXStream = createBpmXStream();

    private static final XStream registerNodeXStream = createRegisterNodeXStream();

    /**
     * 流程定义 &lt;bpm&gt; 的 XStream
     */
    public static XStream getBpmXStream() {
        return bpmXStream;
    }

    /**
     * 自定义节点 &lt;registerTaskConfig&gt; 的 XStream
     */
    public static XStream getRegisterNodeXStream() {
        return registerNodeXStream;
    }

    private static XStream createBpmXStream() {
        XStream x = new XStream();
        // Reads the XStream annotations on every class in DEFINE_CLASSES, which map element and
        // attribute names to these classes.
        x.processAnnotations(DEFINE_CLASSES);
        x.registerConverter(new ActionHandleConverter());
        // Allows every type in com.taobao.tbbpm and its subpackages to be deserialized; the double
        // star matches nested packages.
        x.allowTypesByWildcard(new String[] { "com.taobao.tbbpm.**" });
        return x;
    }

    private static XStream createRegisterNodeXStream() {
        // Starts from a full bpm configuration, so register-node documents accept every bpm
        // element as well as RegisterTaskConfig.
        XStream x = createBpmXStream();
        x.processAnnotations(RegisterTaskConfig.class);
        return x;
    }

    /**
     * 用 xsd 校验 xml, 不符合时抛出带流程 code 的异常; 两个流都会被关闭
     */
    public static void validateXml(InputStream xsdStream, InputStream xmlStream, String code) throws Exception {
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = factory.newSchema(new StreamSource(xsdStream));
            Validator validator = schema.newValidator();
            validator.validate(new StreamSource(xmlStream));
        } catch (SAXException e) {
            // newSchema also throws SAXException, so a broken XSD is reported with this same
            // message; IOException passes through unwrapped.
            throw new RuntimeException("bpm define " + code + " is not valid against bpm.xsd: " + e.getMessage(), e);
        } finally {
            xsdStream.close();
            xmlStream.close();
        }
    }

    /**
     * 取 XML 声明中的 encoding, 没有声明时为 UTF-8; 读后流回到原位置
     */
    public static String getXMLEncoding(BufferedInputStream in) throws IOException {
        // The 1024-byte mark limit matches the most this method reads, so reset can always return
        // to the start.
        in.mark(DECLARATION_LIMIT);
        byte[] head = new byte[DECLARATION_LIMIT];
        int len = 0;
        try {
            int n;
            // A single read may return fewer bytes than asked for, so the loop keeps reading until
            // 1024 bytes are in or the stream ends.
            while (len < head.length && (n = in.read(head, len, head.length - len)) > 0) {
                len += n;
            }
        } finally {
            // Resetting in finally puts the stream back at its start even when a read throws.
            in.reset();
        }
        // ISO-8859-1 maps each byte to one char, so an ASCII declaration can be read whatever the
        // real encoding is; in UTF-16 the interleaved zero bytes keep "<?xml" from matching, and
        // the result is UTF-8.
        String text = new String(head, 0, len, "ISO-8859-1");
        int start = text.indexOf("<?xml");
        int end = text.indexOf("?>");
        // For <?xml version="1.0" encoding="GBK"?> start is 0 and end is just before ?>, so the
        // match gives GBK. A declaration missing from the first 1024 bytes falls through to UTF-8.
        if (start >= 0 && end > start) {
            Matcher m = ENCODING_PATTERN.matcher(text.substring(start, end));
            if (m.find()) {
                return m.group(1);
            }
        }
        return "UTF-8";
    }
}
