/*
 * Loads process definitions from classpath .bpm files or from the database and keeps them in the
 * shared BpmCache under keys made of code, ownSign and id. File loading validates against bpm.xsd,
 * deserializes with the shared XStream, runs a graph check chosen by definition type, links nodes
 * to one another, then runs the definition's own validation. Deploy and redeploy always read the
 * local file, pass it to the define manager, then clear the affected cache keys so the next load
 * rereads.
 */
package com.taobao.tbbpm.define;

import com.taobao.tbbpm.common.BpmDefineXStream;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.impl.BpmDefine;
import com.taobao.tbbpm.define.persistence.BpmDefineDO;
import com.taobao.tbbpm.define.persistence.BpmDefineMangerFactory;
import com.taobao.tbbpm.define.persistence.impl.BpmDefineNotFindException;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能描述：流程定义工厂类<br>
 * 
 */
public class BpmDefineFactory {

    /**
     * Taken at class initialization; if the Spring context is not ready then, this class keeps the
     * local fallback cache.
     */
    private static BpmCache bpmCache = BpmCacheFactory.getBpmCache();

    public static XStream x = BpmDefineXStream.getBpmXStream();
    
    /**
     * 根据流程code加载流程定义
     * @param code 流程code
     * @param loadDefineType 流程定义加载方式(LOAD_FROM_FILE, LOAD_FROM_DB)
     * @return
     * @throws Exception
     */
    public static IBpmDefine loadBpmDefine(String code,String loadDefineType) throws Exception {
    	
    	// Lookups by code use id -1; code "a.b" with ownSign "daily" gives key "a.b-daily--1".
    	String cacheKey = getCacheKey( - 1,code);
    	
    	IBpmDefine bpmDefine = (IBpmDefine) bpmCache.get(cacheKey);
    	if(bpmDefine != null){
    		return bpmDefine;
    	}
    	
        // On a miss the private loader fills the same key.
        return loadBpmDefine(code,cacheKey,loadDefineType);
    }

    /**
     * @see loadBpmDefine
     * @param id 流程定义ID
     * @param code 流程code
     * @param loadDefineType 流程定义加载方式(LOAD_FROM_FILE, LOAD_FROM_DB)
     * @return
     * @throws Exception
     */
    public static IBpmDefine loadBpmDefine(long id,String code,String loadDefineType) throws Exception{
    	
    	String cacheKey = getCacheKey(id,code);
    	IBpmDefine bpmDefine = (IBpmDefine) bpmCache.get(cacheKey);
    	if( bpmDefine == null){
    		// A positive id loads that exact record; otherwise the lookup falls back to code,
    		// whose key uses -1, so id 0 checks key "...-0" but caches under "...--1".
    		if( id > 0){
    			return loadBpmDefineById(id,cacheKey);
    		}
    		else{
    			ParamChecker.notNull(code, "code cannot be null");
    			return loadBpmDefine(code,loadDefineType);
    		}
    		
    	}else{
    		return (IBpmDefine) bpmCache.get(cacheKey);
    	}
        
    }

    /**
     * Key format is code-ownSign-id; id -1 marks the entry resolved by code alone.
     */
    public static String getCacheKey(long id,String code) {
    	return code + "-" + BpmDefineConfig.getOwnSign()+"-"+id;
	}

	/**
     * 发布流程定义
     * @param code 流程code
     * @param deployer 发布者
     * @param ownSign 所属环境
     * @param startTime 生效开始时间
     * @param endTime 失效时间
     * @throws Exception
     */
    public static void deployBpmDefine(String code, String deployer, String ownSign,Date startTime,Date endTime)  throws Exception {
    	// The definition to deploy is always read from the local file, whatever the configured
    	// load type.
    	BpmDefine bpmDefine = loadLocalBpmDefine(code);
    	ParamChecker.notNull(bpmDefine, "流程定义不存在, 请检查流程code = "+code);
    	
        BpmDefineMangerFactory.getBpmDefineManager().deployBpmDefine(bpmDefine, deployer, code, ownSign, 1L, startTime,endTime);
        
        // Only the by-code entry is cleared, so the next load by code fetches again; entries keyed
        // by id stay.
        clearDefineCache(code,-1);
    }
    
    /**
     * 清除对应流程定义缓存
     * @param code
     * @param id
     */
    public static void clearDefineCache(String code,long id){
    	String cacheKey = getCacheKey(id,code);
    	bpmCache.clear(cacheKey);
    }
    
    /**
     * 清除对应流程定义缓存
     * @param code
     */
    public static void clearDefineCache(String code){
    	// Clears the by-code entry, the one keyed with id -1.
    	clearDefineCache( code , -1);
    }
    
    /**
     * 重新发布流程定义
     * @param code
     * @param id
     * @param redeployer
     * @param memo
     * @throws Exception
     */
    public static void reDeployBpmDefine(String code,long id, String redeployer, String memo)  throws Exception {
    	BpmDefine bpmDefine = loadLocalBpmDefine(code);
        // The redeployed record is identified by id, and its content comes from the local file.
        BpmDefineMangerFactory.getBpmDefineManager().reDeployBpmDefine(id, bpmDefine, redeployer, memo);
        // Both the id entry and the by-code entry may hold this definition, so both are cleared.
        clearDefineCache(code,id);
        clearDefineCache(code,-1);
    }
    
    /**
     * 加载流程定义根据流程定义Id
     * @param id
     * @param cacheKey
     * @return
     */
    private static IBpmDefine loadBpmDefineById(long id,String cacheKey) throws Exception{
    	
    	// Fetched by id through the DAO rather than the manager used by the code path.
    	BpmDefineDO defineDO = BpmDefineMangerFactory.getBpmDefineDAO().
    										getBpmDefineInstance(id);
    	// A missing record throws BpmDefineNotFindException.
    	checkBpmDefine(defineDO);
    	ParamChecker.notNull(defineDO.getContent(), "持久化的定义xml不能为空");
    	
    	IBpmDefine bpmDefine = getBpmDefinefromXml(defineDO.getContextXml());
    	// Id and domain come from the stored record, replacing whatever the XML held.
    	bpmDefine.setId(defineDO.getId());
    	bpmDefine.setDomain(defineDO.getDomain());
    	
    	// Definitions parsed from the database skip schema validation, graph checks and node
    	// linking, unlike file loading.
    	bpmCache.put(cacheKey, bpmDefine);
    	
    	return bpmDefine;
    }
    
    /**
     * 加载流程定义
     * @param code
     * @param loadDefineType
     * @return
     */
    private static IBpmDefine loadBpmDefine(String code,String cacheKey,String loadDefineType) throws Exception {
        IBpmDefine bpmDefine = null;
        // The manager is asked for the definition of this code and ownSign with the current time.
        if (BpmDefineConfig.LOAD_FROM_DB.equals(loadDefineType)) {
            //db
            BpmDefineDO defineDO = BpmDefineMangerFactory.getBpmDefineManager()
            					   .getBpmDefineInstance(code, 
            							   					BpmDefineConfig.getOwnSign(),
            							   					new Date());
            if (defineDO == null) {
                throw new BpmDefineNotFindException("code = " + code + "找不到流程定义");
            }
            bpmDefine = getBpmDefinefromXml(defineDO.getContextXml());
            bpmDefine.setId(defineDO.getId());
            bpmDefine.setDomain(defineDO.getDomain());
            
            // The result is cached under the key given by the caller, normally code-ownSign--1.
            bpmCache.put(cacheKey, bpmDefine);
            
        } else if (BpmDefineConfig.LOAD_FROM_FILE.equals(loadDefineType)) {
            //local
            bpmDefine = loadLocalBpmDefine(code); 
            bpmCache.put(cacheKey, bpmDefine);
            
        } else {
            // An unknown load type throws before anything is cached.
            throw new RuntimeException("only two way to load bpmDefine, please check getType "+ loadDefineType);
        }
        if (bpmDefine == null) {
            throw new BpmDefineNotFindException("code = " + code + "找不到流程定义");
        }

        return bpmDefine;
    }
    
    /**
     * 从本地加载流程定义过程<br>
     * 1、读取流程定义<br>
     * 2、验证流程定义<br>
     * 3、设置流程定义之间的连接关系<br>
     * 
     * @param code
     *            流程标识
     * @return 流程定义实例
     */
    private static BpmDefine loadLocalBpmDefine(String code) throws Exception {
        // Dots become slashes, so "a.b.c" maps to classpath resource "a/b/c.bpm".
        String filePath = convertPackagePath(code);
        
        // Schema is read relative to this class by absolute path; the .bpm file through the
        // default class loader.
        InputStream xsdStream = getInputStream(BpmDefineFactory.class, "/com/taobao/tbbpm/define/bpm.xsd");
        InputStream bpmStream = getInputStream(null, filePath);
        
        // Validation consumes bpmStream, so the file is opened a second time below for parsing.
        BpmDefineXStream.validateXml(xsdStream, bpmStream,code);
        
        InputStream is = BpmDefineFactory.class.getClassLoader().getResourceAsStream(filePath);
        BufferedInputStream buffer = new BufferedInputStream(is);
        BpmDefine bpmDefine;
        try {
            // The charset comes from BpmDefineXStream.getXMLEncoding on the same buffer before
            // XStream reads the document.
            bpmDefine = (BpmDefine) x.fromXML(new InputStreamReader(buffer, BpmDefineXStream
                    .getXMLEncoding(buffer)));
        } finally {
            // Closing the buffer also closes the stream it wraps.
            buffer.close();
        }
        
        // Process definitions must be acyclic, workflows may loop but every reached path needs an
        // outgoing transition, and state machines need a tag on every node.
        if(bpmDefine.getType().equals("process"))
        	checkCycleNode(bpmDefine.getStartNode(),new ArrayList<INode>(),bpmDefine);

        if(bpmDefine.getType().equals("workflow"))
            checkContinuous(bpmDefine.getStartNode(),new ArrayList<INode>(),bpmDefine);
        
        if(bpmDefine.getType().equals("stateMachine")){
        	validNodeTag(bpmDefine.getStartNode(),new ArrayList<INode>(),bpmDefine);
        }
        
        // Linking runs for every type after its check, starting at the definition's start node.
        buildConnection(bpmDefine.getStartNode(), new ArrayList<INode>(), bpmDefine);
        
        List<String> errorList = new ArrayList<String>();
        // Errors are collected rather than thrown, then reported together by handleException.
        bpmDefine.validate(errorList);
        
        handleException(errorList, code);
        return bpmDefine;
    }
    
    /**
     * Depth-first walk where every reachable node needs a non-empty tag; the visited list stops
     * revisits, so cycles are allowed, but a non-end node without transitions throws.
     */
    private static void validNodeTag(INode node, List<INode> visitedNodes, BpmDefine bpmDefine) throws Exception {
    	if(node.getTag() == null || node.getTag().equals("")){
    		throw new Exception("Statemachine node tag cannot be null, check bpm : "+bpmDefine.getCode()+" "+node);
    	}
    	visitedNodes.add(node);
    	
    	if(node instanceof IEndNode)
    		return;
    	
    	if(node.getTransitionList() != null && node.getTransitionList().size() > 0){
    		for(Transition t:node.getTransitionList()){
    			INode to = bpmDefine.getNode(t.getTo());
    			if(!visitedNodes.contains(to))
    				validNodeTag(to,visitedNodes,bpmDefine);
    		} 
    	}
    	else
    		throw new RuntimeException("statemachine should finish with an end node");
    }
    
    /**
     * With a class, a leading slash makes the path absolute; through a class loader the path has
     * no leading slash. A missing resource throws FileNotFoundException.
     */
    private static InputStream getInputStream(Class<?> clazz,String uri) throws IOException {
    	InputStream is = null; 
    	if(clazz != null)
    		is = clazz.getResourceAsStream(uri);
    	else
    		is = getDefaultClassLoader().getResourceAsStream(uri);
		if(is == null)
			throw new FileNotFoundException(uri + " cannot be opened because it does not exist");
		else
			return is;
	}
    
    public static ClassLoader getDefaultClassLoader() {
		ClassLoader cl = null;
		try {
			// Reading the context class loader can throw a security error, which is ignored so the
			// fallback below applies.
			cl = Thread.currentThread().getContextClassLoader();
		}
		catch (Throwable ex) {
			
		}
		if (cl == null) {
			// No thread context class loader -> use class loader of this class.
			cl = BpmDefineFactory.class.getClassLoader();
		}
		return cl;
	}

    private static String convertPackagePath(String code) {
        String path = code.replace(".", "/");
        return path + ".bpm";
    }

    /**
     * Joins errors one per line and appends the code; ["a","b"] with code "x" gives "a\nb\n: x".
     */
    private static void handleException(List<String> errorList, String code){
        if(errorList.size() > 0){
            String errorMsg = "";
            for(String error : errorList){
                errorMsg += error+"\n";
            }
            throw new RuntimeException(errorMsg+": "+code);
        }
    }
    
    /**
     * Depth-first walk where visitedNodes holds only the current path: a node is added on entry
     * and removed once its branches finish. Meeting a node already on the path is a cycle, while
     * branches that rejoin are allowed; for start→A→end and start→B→A, A is checked twice without
     * error, so shared nodes are rechecked for each path.
     */
    private static void checkCycleNode(INode node, List<INode> visitedNodes, IBpmDefine define) {
		visitedNodes.add(node);
		if(node instanceof IEndNode){
			// End nodes leave the path at once, so many branches can finish at the same end node.
			visitedNodes.remove(node);
			return;
		}
		
		if(node.getTransitionList().size()>0){
			for(Transition t :node.getTransitionList()){
				INode to = define.getNode(t.getTo());
				if(visitedNodes.contains(to)){
					throw new RuntimeException("cycle found in "+define.getCode()+" process,check node : "+to.getId());
				}
				checkCycleNode(to,visitedNodes,define);
			}
			visitedNodes.remove(node);
		}else{
			// A non-end node with no transitions cannot reach an end.
			throw new RuntimeException("process should finish with an end node");
		}
    
}

	/**
	 * Unlike the cycle check, visited nodes stay in the list, so each node is checked once and
	 * loops are allowed; any reached non-end node without transitions throws.
	 */
	private static void checkContinuous(INode node, List<INode> visitedNodes, IBpmDefine define) {
		visitedNodes.add(node);
		if(node instanceof IEndNode){
			return;
		}

		if(node.getTransitionList().size()>0){
			for(Transition t :node.getTransitionList()){
				INode to = define.getNode(t.getTo());
				if(!visitedNodes.contains(to))
					checkContinuous(to,visitedNodes,define);
			}
		}else{
			throw new RuntimeException("workflow should finish with an end node"+define);
		}
		
	}

    /**
     * Links each transition both ways through addToNode and addFromNode, visiting each node once;
     * links are added before the visited check, so a node reached twice still gets both incoming
     * links. Container nodes are wired first from their own start node, with a fresh visited list
     * and the container resolving ids.
     */
    private static void buildConnection(INode node, List<INode> visitedNodes, INodeContainer container) {
        visitedNodes.add(node);
        if (node instanceof IEndNode)
            return;
        if (node instanceof INodeContainer) {
            buildNodeContainerConnection(((INodeContainer) node).getStartNode(), new ArrayList<INode>(), (INodeContainer) node);
        }
        if (ParamChecker.isNotEmpty(node.getTransitionList())) {
            for (Transition t : node.getTransitionList()) {
                String toId = t.getTo();
                // Targets resolve against the enclosing container only, and no null check is made
                // here, so an unknown target id fails with NullPointerException.
                INode to = container.getNode(toId);
                node.addToNode(to);
                to.addFromNode(node);
                if (!visitedNodes.contains(to))
                    buildConnection(to, visitedNodes, container);
            }
        }
    }

    /**
     * Wires nodes inside a container; it does not stop at end nodes, and transition targets not
     * found in this container are skipped.
     */
    private static void buildNodeContainerConnection(INode node, List<INode> visitedNodes, INodeContainer container) {
        visitedNodes.add(node);
        if (node instanceof INodeContainer) {
            buildNodeContainerConnection(((INodeContainer) node).getStartNode(), new ArrayList<INode>(), (INodeContainer) node);
        }
        if (ParamChecker.isNotEmpty(node.getTransitionList())) {
            for (Transition t : node.getTransitionList()) {
                String toId = t.getTo();
                INode to = container.getNode(toId);
                if (to == null)
                    continue;
                node.addToNode(to);
                to.addFromNode(node);
                if (!visitedNodes.contains(to))
                    buildNodeContainerConnection(to, visitedNodes, container);
            }
        }

    }

    /**
     * 反序列化加载IBpmDefine对象
     * 
     * @param input
     *            输入流
     * @param charset
     *            字符集
     * @return
     */
    public static IBpmDefine getBpmDefine(InputStream input, String charset) {
        // An unknown charset name throws from Charset.forName.
        InputStreamReader reader = new InputStreamReader(input, Charset.forName(charset));
        return (BpmDefine) x.fromXML(reader);
    }

    /**
     * Parses only, with none of the schema validation, graph checks or linking done for local
     * files.
     */
    public static IBpmDefine getBpmDefinefromXml(String xml) {
        return (BpmDefine) x.fromXML(xml);
    }

    /**
     * 序列化流程定义
     * @param define
     * @param charset
     * @return
     * @throws Exception
     */
    public static String toXml(IBpmDefine define, String charset) throws Exception {
        StringBuilder sb = new StringBuilder(); 
        // The charset names only the declaration; the returned string itself is not encoded.
        sb.append("<?xml version=\"1.0\" encoding=\"").append(charset).append("\" ?>").append("\n")
                .append(x.toXML(define));
        return sb.toString();
    }
    
    public static String convertToXml(IBpmDefine define){
    	// Same XML as toXml but without the declaration line.
    	return x.toXML(define);
    }

    /**
     * Turns a missing record into BpmDefineNotFindException.
     */
    public static void checkBpmDefine(BpmDefineDO defineDO){
        if(defineDO == null)
            throw new BpmDefineNotFindException("找不到流程定义");
    }
    
}
