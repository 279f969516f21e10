/*
 * Loads the test definitions from files, renders them to SVG with GraphManager and parses the
 * text, so assertions can look up elements by tag and attribute. Functions opened on a manager
 * before draw (past trace, active node, node messages and sub-process) change the styles, events
 * and hidden groups checked here. The expected coordinates and path strings follow the layout in
 * the svg test definitions. Changing those files or the drawing code means updating the literals.
 */
package com.taobao.tbbpm.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Draws the definitions under src/test/resources/svg and reads the SVG back with the JDK's parser.
 */
public class GraphManagerTest {

	private static GraphManager manager(String code) throws Exception {
		// LOAD_FROM_FILE reads the definition from files, not from the database.
		return GraphFactory.getGraphManager(BpmDefineFactory.loadBpmDefine(code, BpmDefineConfig.LOAD_FROM_FILE));
	}

	private static Document parse(String svg) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(svg)));
	}

	/** Elements of the tag whose attribute equals the value (null: any value). */
	private static List<Element> find(Document doc, String tag, String attr, String value) {
		List<Element> found = new ArrayList<Element>();
		NodeList list = doc.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// The attribute must be present. With a null value any value matches, which is how
			// paths selects every path of one class.
			if (e.hasAttribute(attr) && (value == null || value.equals(e.getAttribute(attr)))) {
				found.add(e);
			}
		}
		return found;
	}

	private static Element one(Document doc, String tag, String attr, String value) {
		List<Element> found = find(doc, tag, attr, value);
		// Exactly one match is required, and the failure message names the tag, attribute and
		// value searched.
		assertEquals(tag + " " + attr + "=" + value, 1, found.size());
		return found.get(0);
	}

	private static List<String> texts(Document doc) {
		List<String> texts = new ArrayList<String>();
		NodeList list = doc.getElementsByTagName("text");
		for (int i = 0; i < list.getLength(); i++) {
			texts.add(list.item(i).getTextContent());
		}
		return texts;
	}

	private static List<String> paths(Document doc, String cls) {
		List<String> d = new ArrayList<String>();
		for (Element e : find(doc, "path", "class", cls)) {
			d.add(e.getAttribute("d"));
		}
		return d;
	}

	/** Each "id=tag" names the figure element drawn for the node, and the node's name is drawn. */
	private static void assertFigures(Document doc, String... figures) {
		for (String f : figures) {
			// The split gives p[0] as the id and p[1] as the tag, so ids may not contain '='.
			String[] p = f.split("=");
			one(doc, p[1], "id", p[0]);
		}
	}

	@Test
	public void drawsProcessWorkflowAndStateMachine() throws Exception {
		Document doc = parse(manager("svg.process").draw());
		assertFigures(doc, "start=circle", "check=path", "tx=rect", "sub=rect", "work=rect", "join=path", "end=circle");
		// The arrow marker is defined once even though every transition uses it.
		assertEquals(1, find(doc, "marker", "id", "mk1").size());
		// ends sit 4 px outside the node borders, through the bend point of check -> work
		assertEquals(Arrays.asList("M54,105 L86,105", "M144,94 L176,82", "M115,134 L115,200L196,200",
				"M344,82 L376,94", "M294,173 L377,122", "M434,105 L466,105"), paths(doc, "st1"));
		// the visible note's folded figure (shadow and body); nothing of the invisible one
		assertEquals(2, find(doc, "path", "d", "M380,180 L455,180 L480,190 L480,220 L380,220 z").size());
		// The texts come in drawing order: node names, then the visible note, then the transition
		// labels yes and no.
		assertEquals(Arrays.asList("start", "check", "tx", "sub", "work", "join", "end", "note", "yes", "no"),
				texts(doc));
		// without openShowSubBpmFunction no sub-process is embedded
		assertTrue(find(doc, "text", "id", "showSubBpm_sub").isEmpty());

		doc = parse(manager("svg.workflow").draw());
		assertFigures(doc, "start=circle", "approve=rect", "end=circle");
		// A workflow with three nodes draws its two transitions in the plain st1 class.
		assertEquals(2, paths(doc, "st1").size());
		assertEquals(Arrays.asList("start", "approve", "end"), texts(doc));

		doc = parse(manager("svg.state").draw());
		assertFigures(doc, "start=circle", "paid=rect", "end=circle");
		assertEquals(2, paths(doc, "st1").size());
		// State-machine labels differ from the node ids: the start and end circles show "new" and
		// "done", and the transition is labelled "pay".
		assertEquals(Arrays.asList("new", "paid", "done", "pay"), texts(doc));
	}

	/** A bend point inside the start node: the line starts at the node's centre. */
	@Test
	public void bendPointInsideNodeDraws() throws Exception {
		// The path starts at the centre (130,100), goes through the bend point (150,100) and ends
		// at the far node's border.
		assertEquals(Arrays.asList("M130,100 L150,100L296,100"), paths(parse(manager("svg.bendInside").draw()), "st1"));
	}

	@Test
	public void pastTraceColoursTransitionsAndGreysNodesOff() throws Exception {
		GraphManager manager = manager("svg.process");
		manager.openPastTraceFunction(Arrays.asList(new String[] { "start", "check" }, new String[] { "check",
				"work" }));
		Document doc = parse(manager.draw());
		// The two traced transitions are drawn with st2 and keep the same geometry as in the
		// untraced drawing. The other four switch to st3, and none stay st1.
		assertEquals(Arrays.asList("M54,105 L86,105", "M115,134 L115,200L196,200"), paths(doc, "st2"));
		assertEquals(4, paths(doc, "st3").size());
		assertTrue(paths(doc, "st1").isEmpty());
		for (String id : new String[] { "tx", "sub", "work" }) {
			// tx and sub lie off the trace and are greyed. work is reached by check -> work and
			// keeps its fill.
			assertEquals(id, !"work".equals(id),
					one(doc, "rect", "id", id).getAttribute("style").startsWith("fill:#CCCCCC;"));
		}
		assertFalse(one(doc, "circle", "id", "start").getAttribute("style").startsWith("fill:#CCCCCC;"));
		// start is on the trace and keeps its colour, while end is not reached and is greyed.
		assertTrue(one(doc, "circle", "id", "end").getAttribute("style").startsWith("fill:#CCCCCC;"));
	}

	/** Style of the arrow over the work node: the second group there, after its shadow. */
	private static String arrow(Document doc) {
		List<Element> g = find(doc, "g", "transform", "translate(190,165)");
		// Two groups share this translation: the shadow comes first and the arrow second, so index
		// 1 holds the arrow.
		assertEquals(2, g.size());
		return ((Element) g.get(1).getElementsByTagName("path").item(0)).getAttribute("style");
	}

	@Test
	public void activeNodeFlashesGreenOrRedOnError() throws Exception {
		GraphManager manager = manager("svg.process");
		manager.openActiveNodeFunction("work");
		Document doc = parse(manager.draw());
		// The active node gets two animate elements, which make it flash.
		assertEquals(2, doc.getElementsByTagName("animate").getLength());
		assertTrue(arrow(doc).startsWith("fill:#5FBF5F;"));

		// The true argument marks the active node as in error, which turns the arrow red instead
		// of green.
		manager.openActiveNodeFunction(true, "work");
		doc = parse(manager.draw());
		assertTrue(arrow(doc).startsWith("fill:red;"));
	}

	@Test
	public void nodeMsgOnlyOnFiguresWithTheShowMsgEvent() throws Exception {
		GraphManager manager = manager("svg.workflow");
		Map<String, NodeMsgPanel> msgs = new HashMap<String, NodeMsgPanel>();
		for (String id : new String[] { "approve", "start" }) {
			NodeMsgPanel panel = new NodeMsgPanel();
			panel.addLine("by u1");
			panel.addLine("at 10:00");
			msgs.put(id, panel);
		}
		manager.openShowNodeMsgFunction(msgs);
		Document doc = parse(manager.draw());
		Element rect = one(doc, "rect", "id", "approve");
		// Only a figure with the showMsg event gets the mouse handlers, and the message box and
		// text groups start hidden.
		assertEquals("showNodeMsg('approve')", rect.getAttribute("onmouseover"));
		assertEquals("hideNodeMsg('approve')", rect.getAttribute("onmouseout"));
		assertEquals("none", one(doc, "g", "id", "showMsgBox_approve").getAttribute("display"));
		Element text = one(doc, "g", "id", "showMsgText_approve");
		assertEquals("none", text.getAttribute("display"));
		// Each panel line is its own text row. Whitespace around the line breaks is collapsed to
		// "|" so the two lines can be compared in order.
		assertEquals("by u1|at 10:00", text.getTextContent().trim().replaceAll("\\s*\n\\s*", "|"));
		// the start circle has no showMsg event
		assertFalse(one(doc, "circle", "id", "start").hasAttribute("onmouseover"));
		assertTrue(find(doc, "g", "id", "showMsgBox_start").isEmpty());
	}

	@Test
	public void subBpmInContainerGetsClickAndChildSvg() throws Exception {
		GraphManager manager = manager("svg.process");
		manager.openShowSubBpmFunction();
		Document doc = parse(manager.draw());
		// openShowSubBpmFunction gives the sub node a click handler naming its id.
		assertEquals("showSubBpm('sub')", one(doc, "rect", "id", "sub").getAttribute("onclick"));
		Element text = one(doc, "text", "id", "showSubBpm_sub");
		assertEquals("none", text.getAttribute("display"));
		// The hidden text element holds the child definition's SVG as escaped text, which is
		// parsed again as a separate document.
		Document child = parse(text.getTextContent());
		assertFigures(child, "s=circle", "e=circle");
		assertEquals(Arrays.asList("M44,20 L96,20"), paths(child, "st1"));
	}
}
