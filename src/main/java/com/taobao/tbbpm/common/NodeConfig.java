/*
 * Loads a node catalogue from an XML resource on the classpath into memory. It reads the root's
 * title and type, key/value constants, and groups of nodes, where each node carries class names,
 * an icon and one graph element of drawing attributes. The path constructor reads and parses the
 * resource once through loadSysConfig and parseXml. getInstance keeps one shared instance built
 * from CONFIG_FILE, and getEngineNodes looks up a group's node list by type. Group, Node and Graph
 * are inner classes that hold attribute strings exactly as read, and two static helpers convert
 * RegisterTaskConfig objects to and from XML through BpmDefineXStream.
 */
package com.taobao.tbbpm.common;

import com.taobao.tbbpm.define.RegisterTaskConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 节点配置
 */
public class NodeConfig {
    private static transient Logger log = LoggerFactory.getLogger(NodeConfig.class);

    static public final String TYPE_CUSTOM = "custom";
    static public final String TYPE_SYSTEM = "system";

    /**
     * Mutable, but read only when getInstance first builds the shared instance, so changing it
     * afterwards does not reload anything. A name without a leading slash is resolved by
     * getResourceAsStream relative to this class's package.
     */
    static public String CONFIG_FILE = "nodeConfig.xml";

    /**
     * Filled from each constant element's key and value attributes; when a key repeats, the last
     * value read replaces earlier ones.
     */
    private Map<String, String> constants = new HashMap<String, String>();
    /**
     * Groups are kept in document order, and getEngineNodes depends on that order because the
     * first group with a matching type wins.
     */
    private List<Group> groups = new ArrayList<Group>();
    private String title;
    private String type;

    /**
     * Volatile, so the double-checked locking in getInstance publishes the fully built object to
     * other threads.
     */
    private static volatile NodeConfig instance = null;

    /**
     * 得到engine的点集合
     */
    public List<Node> getEngineNodes(String type) {
        // Types are compared ignoring case, so a request for "System" matches a group typed
        // "system"; when two groups share a type, the earlier one is returned.
        for (Group g : this.groups) {
            if (g.getType().equalsIgnoreCase(type)) {
                // Hands back the group's own list rather than a copy, so a caller that changes it
                // changes what every later caller of the shared instance sees.
                return g.getNodes();
            }
        }
        // Reached when no group matches, including when loading stopped early and left the group
        // list empty.
        throw new RuntimeException("no " + type + " group in nodeConfig.xml");
    }

    /**
     * Double-checked locking: the first check avoids the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static NodeConfig getInstance() {
        if (instance == null) {
            synchronized (NodeConfig.class) {
                if (instance == null) {
                    instance = new NodeConfig(CONFIG_FILE);
                }
            }
        }
        
        return instance;
    }
    
    /**
     * 获取注册自定义节点对象
     */
    public static RegisterTaskConfig getRegisterTaskConfig(InputStream is){
		// Deserializes with the XStream instance supplied by BpmDefineXStream; the cast throws
		// ClassCastException if the XML produces an object of another type.
		return (RegisterTaskConfig)BpmDefineXStream.getRegisterNodeXStream().fromXML(is);
	}
    
    /**
     * 将自定义节点对象转换为xml
     * @param rc 自定义节点对象
     * @return xml
     */
    public static String writeRegisterTaskConfig(RegisterTaskConfig rc) {
        return BpmDefineXStream.getRegisterNodeXStream().toXML(rc);
    }

    /**
     * Loads synchronously. loadSysConfig logs parse errors instead of throwing, so the constructor
     * returns normally and keeps only what was added before the error.
     */
    public NodeConfig(String path) {
        InputStream in = NodeConfig.class.getResourceAsStream(path);
        loadSysConfig(in);
    }

    /**
     * Reads nothing: constants and groups stay empty, and title and type stay null until the
     * setters fill them.
     */
    public NodeConfig() {
    }

    /**
     * Walks root, then constant and group elements, then node, then graph, in document order,
     * appending to the existing constants and groups. Any exception is logged and not rethrown.
     */
    private void loadSysConfig(InputStream in) {
        try {
            Element root = parseXml(in);
            this.title = root.attributeValue("title");
            this.type = root.attributeValue("type");

            List<Element> eConstants = root.elements("constant");
            for (Element eConstant : eConstants) {
                String cKey = eConstant.attributeValue("key");
                String cValue = eConstant.attributeValue("value");
                this.constants.put(cKey, cValue);
            }

            List<Element> eGroups = root.elements("group");
            for (Element eGroup : eGroups) {
                String gTitle = eGroup.attributeValue("title");
                String gType = eGroup.attributeValue("type");
                String gVisible = eGroup.attributeValue("visible");

                Group group = new Group(gTitle, gType);

                // A group is visible only when the attribute is absent or exactly "true"; values
                // such as "TRUE" or "false" leave the default false.
                if (gVisible == null || gVisible.equals("true")) {
                    group.setVisible(true);
                }

                List<Element> nodes = eGroup.elements("node");

                List<Node> nodeList = new ArrayList<Node>();

                for (Element eNode : nodes) {
                    String nTitle = eNode.attributeValue("title");
                    String nType = eNode.attributeValue("type");
                    String nDefineClass = eNode.attributeValue("defineClass");
                    String nEngineClass = eNode.attributeValue("engineClass");
                    String nStudioClass = eNode.attributeValue("studioClass");
                    String nStudioIcon = eNode.attributeValue("studioIcon");

                    // Node is an inner class, so creating it here binds it to this NodeConfig as
                    // its enclosing instance.
                    Node node = new Node(nTitle, nType, nDefineClass, nEngineClass, nStudioClass, nStudioIcon);

                    // Each node element needs a graph child. Without one, eGraph is null, the next
                    // attribute read throws into the outer catch, and the current group is never
                    // added.
                    Element eGraph = eNode.element("graph");

                    String studioFigureClass = eGraph.attributeValue("studioFigureClass");
                    String svgFigureClass = eGraph.attributeValue("svgFigureClass");
                    String color = eGraph.attributeValue("color");
                    String opacity = eGraph.attributeValue("opacity");
                    String strokeWidth = eGraph.attributeValue("strokeWidth");
                    String strokeColor = eGraph.attributeValue("strokeColor");
                    String labelFormat = eGraph.attributeValue("labelFormat");
                    String event = eGraph.attributeValue("event");
                    String width = eGraph.attributeValue("width");
                    String height = eGraph.attributeValue("height");
                    String smallIcon = eGraph.attributeValue("smallIcon");
                    String isContainer = eGraph.attributeValue("isContainer");

                    // The arguments follow the Graph constructor's order, not the order read
                    // above: width and height come third and fourth, and smallIcon comes before
                    // labelFormat.
                    Graph graph = new Graph(svgFigureClass, studioFigureClass, width, height, color, opacity, strokeWidth,
                            strokeColor, smallIcon, labelFormat, event);
                    // The container flag is set only for the exact value "true"; an absent
                    // attribute or any other value leaves it false.
                    if(isContainer != null && isContainer.equals("true")){
                    	graph.setContainer(true);
                    }
                    node.setGraph(graph);

                    nodeList.add(node);
                }
                // The group is added only after all its nodes are built, so a failure inside a
                // group keeps earlier groups and leaves this one out.
                group.setNodes(nodeList);
                groups.add(group);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Builds a new SAXReader on each call, so calls share no parser state. The features must be
     * set before read for them to apply.
     */
    public Element parseXml(InputStream in) throws Exception {
        SAXReader saxReader = new SAXReader();
        // no external entities or DTDs
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document document = saxReader.read(in);
        return document.getRootElement();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getConstants() {
        return constants;
    }

    /**
     * Returns the live list; changes made by a caller affect getEngineNodes.
     */
    public List<Group> getGroups() {
        return groups;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Inner class, so each instance needs an enclosing NodeConfig, which loadSysConfig provides.
     * visible defaults to false, and nodes stays null until setNodes is called.
     */
    public class Group {
        private String title;
        private String type;
        private boolean visible;
        private List<Node> nodes;

        public Group(String title, String type) {
            this.title = title;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        public void setNodes(List<Node> nodes) {
            this.nodes = nodes;
        }
    }

    /**
     * Holds a node's attributes as raw strings. graph is null until setGraph, which loadSysConfig
     * calls for every node it keeps.
     */
    public class Node {
        private String title;
        private String type;

        private String defineClass;
        private String engineClass;
        private String studioClass;

        private String studioIcon;

        private Graph graph;

        public Node(String title, String type, String defineClass, String engineClass, String studioClass, String studioIcon) {
            this.title = title;
            this.type = type;
            this.defineClass = defineClass;
            this.engineClass = engineClass;
            this.studioClass = studioClass;
            this.studioIcon = studioIcon;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDefineClass() {
            return defineClass;
        }

        public void setDefineClass(String defineClass) {
            this.defineClass = defineClass;
        }

        public String getEngineClass() {
            return engineClass;
        }

        public void setEngineClass(String engineClass) {
            this.engineClass = engineClass;
        }

        public String getStudioClass() {
            return studioClass;
        }

        public void setStudioClass(String studioClass) {
            this.studioClass = studioClass;
        }

        public String getStudioIcon() {
            return studioIcon;
        }

        public void setStudioIcon(String studioIcon) {
            this.studioIcon = studioIcon;
        }

        public Graph getGraph() {
            return graph;
        }

        public void setGraph(Graph graph) {
            this.graph = graph;
        }
    }

    /**
     * Every drawing attribute, including width, height, opacity and strokeWidth, is kept as the
     * unparsed attribute string, or null when the attribute is absent. isContainer is the only
     * boolean and defaults to false.
     */
    public class Graph {
        private String svgFigureClass;
        private String studioFigureClass;
        private String color;
        private String opacity;
        private String strokeWidth;
        private String strokeColor;
        private String labelFormat;
        private String event;

        private String width;
        private String height;
        private String smallIcon;
        private boolean isContainer;

        public Graph(String svgFigureClass, String studioFigureClass, String width, String height, String color,
                String opacity, String strokeWidth, String strokeColor, String smallIcon, String labelFormat, String event) {
            this.svgFigureClass = svgFigureClass;
            this.studioFigureClass = studioFigureClass;
            this.width = width;
            this.height = height;
            this.color = color;
            this.opacity = opacity;
            this.strokeWidth = strokeWidth;
            this.strokeColor = strokeColor;
            this.smallIcon = smallIcon;
            this.labelFormat = labelFormat;
            this.event = event;
        }

        public String getSvgFigureClass() {
            return svgFigureClass;
        }

        public void setSvgFigureClass(String svgFigureClass) {
            this.svgFigureClass = svgFigureClass;
        }

        public String getStudioFigureClass() {
            return studioFigureClass;
        }

        public void setStudioFigureClass(String studioFigureClass) {
            this.studioFigureClass = studioFigureClass;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getOpacity() {
            return opacity;
        }

        public void setOpacity(String opacity) {
            this.opacity = opacity;
        }

        public String getStrokeWidth() {
            return strokeWidth;
        }

        public void setStrokeWidth(String strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public String getStrokeColor() {
            return strokeColor;
        }

        public void setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
        }

        public String getLabelFormat() {
            return labelFormat;
        }

        public void setLabelFormat(String labelFormat) {
            this.labelFormat = labelFormat;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getSmallIcon() {
            return smallIcon;
        }

        public void setSmallIcon(String smallIcon) {
            this.smallIcon = smallIcon;
        }
        
        public boolean isContainer() {
			return isContainer;
		}

		public void setContainer(boolean isContainer) {
			this.isContainer = isContainer;
		}
    }

	/**
	 * Replaces the list outright, so getEngineNodes searches the new list from then on.
	 */
	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}
}
