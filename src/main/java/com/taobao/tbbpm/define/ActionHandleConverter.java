/*
 * XStream converter for Action that writes and reads the handle under a child node whose shape
 * depends on the action's type attribute. Writing puts type on the action element, then an
 * actionHandle child holding that handle's attributes and its vars. Reading takes type first,
 * steps into the child, and lets XStream build the handle class matching the type. Recognised
 * types are java, spring-bean, ql and mvel.
 */
package com.taobao.tbbpm.define;

import com.taobao.tbbpm.define.impl.Action;
import com.taobao.tbbpm.define.impl.JavaActionHandle;
import com.taobao.tbbpm.define.impl.MVELActionHandle;
import com.taobao.tbbpm.define.impl.QLActionHandle;
import com.taobao.tbbpm.define.impl.SpringBeanActionHandle;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Action 的序列化处理，按 type 读写对应的 actionHandle
 * 
 */
public class ActionHandleConverter implements Converter {
    @Override
    public boolean canConvert(Class type) {
        // Exact class match only, so subclasses of Action are not handled by this converter.
        return type.equals(Action.class);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Action action = (Action) source;
        // With no action or no handle nothing is written, not even the type attribute, so such an
        // action reads back with a null type.
        if (action == null || action.getActionHandle() == null)
            return;
        writer.addAttribute("type", action.getType());
        writer.startNode("actionHandle");
        // Attributes are added before convertAnother writes vars, since XStream writers accept
        // attributes only before a node's child content.
        if ("java".equals(action.getType())) {
            JavaActionHandle handle = (JavaActionHandle) action.getActionHandle();
            if (handle.getClazz() != null)
                writer.addAttribute("clazz", handle.getClazz());
            if (handle.getMethod() != null)
                writer.addAttribute("method", handle.getMethod());
            if(handle.getVars() != null){
            	// Vars are written inside the actionHandle node by whatever converter XStream has
            	// for their type.
            	context.convertAnother(handle.getVars());
            }
        } else if ("spring-bean".equals(action.getType())) {
            SpringBeanActionHandle handle = (SpringBeanActionHandle) action.getActionHandle();
            if (handle.getBean() != null)
                writer.addAttribute("bean", handle.getBean());
            if (handle.getClazz() != null)
                writer.addAttribute("clazz", handle.getClazz());
            if (handle.getMethod() != null)
                writer.addAttribute("method", handle.getMethod());
            if(handle.getVars() != null){
            	context.convertAnother(handle.getVars());
            }
        } else if ("ql".equals(action.getType())) {
            QLActionHandle handle = (QLActionHandle) action.getActionHandle();
            if (handle.getExpression() != null)
                writer.addAttribute("expression", handle.getExpression());
            if(handle.getVars() != null){
            	context.convertAnother(handle.getVars());
            }
        } else if ("mvel".equals(action.getType())) {
            MVELActionHandle handle = (MVELActionHandle) action.getActionHandle();
            if (handle.getExpression() != null)
                writer.addAttribute("expression", handle.getExpression());
            if(handle.getVars() != null){
            	context.convertAnother(handle.getVars());
            }
        }
        // For an unrecognised type the actionHandle node is still written, but empty.
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Action action = new Action();
        // Type sits on the action element itself, so it must be read before moving down into the
        // child.
        String type = reader.getAttribute("type");
        action.setType(type);
        // an action without actionHandle is left for the node's constraintCheck to report
        if (!reader.hasMoreChildren())
            return action;
        // Steps into the first child without checking its name and treats it as the handle node.
        reader.moveDown();
        IActionHandle actionHandle = null;
        if ("java".equals(type)) {
            // Passing the action as parent and the concrete class lets XStream fill that handle
            // type from the child's attributes and content.
            actionHandle = (JavaActionHandle) context.convertAnother(action, JavaActionHandle.class);
        } else if ("spring-bean".equals(type)) {
            actionHandle = (SpringBeanActionHandle) context.convertAnother(action, SpringBeanActionHandle.class);
        } else if ("ql".equals(type)) { 
            actionHandle = (QLActionHandle) context.convertAnother(action, QLActionHandle.class);
        } else if ("mvel".equals(type)) {
            actionHandle = (MVELActionHandle) context.convertAnother(action, MVELActionHandle.class);
        }
        // An unrecognised type leaves the action without a handle.
        if (actionHandle != null)
            action.setActionHandle(actionHandle);
        // Pairs with the moveDown above so the reader is positioned for the next sibling after
        // return.
        reader.moveUp();
        return action;
    }

}
