/*
 * Creates the Shape for a graph node from the engine node configuration of the model's type: it
 * finds the entry whose define class equals the node's define class, instantiates the configured
 * SVG figure class reflectively, and copies the configured style and event onto it. Nodes outside
 * the model's past path get a grey fill.
 */
package com.taobao.tbbpm.svg.model;

import com.taobao.tbbpm.common.NodeConfig;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.svg.GraphModel;
import com.taobao.tbbpm.svg.GraphNode;

import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class ShapeFactory {

	public static Shape getShape(GraphNode node,GraphModel model, Element root) {
		if(StringUtils.isEmpty(model.getType())) {
			throw new RuntimeException("please define the type of bpm");
		}
		List<NodeConfig.Node> nodes = NodeConfig.getInstance().getEngineNodes(model.getType());
		if (ParamChecker.isNotEmpty(nodes)) {
			for (NodeConfig.Node n : nodes) {
				if (node.getNodeDefine().getClass().getName().equals(n.getDefineClass())) {
					NodeConfig.Graph graph = n.getGraph();
					if(StringUtils.isNotEmpty(graph.getSvgFigureClass())) {
						Shape shape = null;
						try {
							// The figure class must extend Shape and declare a public (GraphNode,
							// Element) constructor; otherwise the reflective lookup fails and is
							// rethrown with only the message.
							Class<?> sClass = Class.forName(graph.getSvgFigureClass());
							Constructor<? extends Shape> constructor = sClass.asSubclass(Shape.class).getConstructor(
									GraphNode.class,Element.class);

							shape = constructor.newInstance(node,root);
							shape.setColor(isRealColor(node,model.getPastNodeIds()) ? graph.getColor() : "#CCCCCC");
							shape.setStrokeColor(graph.getStrokeColor());
							shape.setStrokeWidth(graph.getStrokeWidth());
							shape.setOpacity(graph.getOpacity());
							shape.setLabelFormat(graph.getLabelFormat());
							shape.setEvent(graph.getEvent());
						} catch (Exception e) {
							throw new RuntimeException("Unable to instantiate graph cause by:" + e.getMessage());
						}

						return shape;
					}
				}
			}
		}

		throw new RuntimeException("draw nodes error" + node);
	}

	private static boolean isRealColor(GraphNode node,List<String[]> pastNodeIds) {
		boolean isReal;
		// pastNodeIds holds pairs of ids, and a node counts as past when its id equals either
		// element of any pair. With the pair {a, b}, node b keeps its configured color and node c
		// turns grey; with no pairs every node keeps its color.
		if(ParamChecker.isNotEmpty(pastNodeIds)){
			isReal = false;
			for(String[] rel : pastNodeIds) {
				if(!node.getNodeDefine().getId().equals(rel[0]) && !node.getNodeDefine().getId().equals(rel[1])){
					continue;
				}else {
					isReal = true;
					break;
				}
			}
		}else{
			isReal = true;
		}
		return isReal;
	}
}
