/*
 * Refreshes counters across a node tree and writes that tree as JSON. A request with type=root
 * selects Constants.ROOT; any other or missing type selects Constants.DEFAULT_NODE.
 */
package com.taobao.csp.sentinel.server;

import com.alibaba.fastjson.JSONArray;
import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.Constants;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.node.EntranceNode;
import com.taobao.csp.sentinel.node.Node;

import java.io.OutputStream;
import java.io.PrintWriter;

public class FetchJsonTreeCommandProcessor extends AbstractSentinelCommand {

	/**
	 * Shared instance; the constructor is private, so this is the only way to obtain the
	 * processor.
	 */
	public static FetchJsonTreeCommandProcessor DEFAULT = new FetchJsonTreeCommandProcessor();
	
	private FetchJsonTreeCommandProcessor(){}
	
	@Override
	public void executeCommand(OutputStream out, Request request)
			throws Exception {
		String type = request.getParameter("type");
        PrintWriter pw = new PrintWriter(out);
        //先统计 然后再序列化
        if("root".equals(type)){
        	visitTree(Constants.ROOT);
        	pw.write(JSONArray.toJSONString(Constants.ROOT));
        }else{
        	visitTree(Constants.DEFAULT_NODE);
        	pw.write(JSONArray.toJSONString(Constants.DEFAULT_NODE));
        }
        pw.flush();
	}
	
	/**
	 * Depth-first walk that calls setCounters on every node that is not an EntranceNode. Entrance
	 * nodes are skipped, but their children are still visited. Each child is cast to DefaultNode.
	 */
	private void visitTree(DefaultNode node){
		if(!(node instanceof EntranceNode)){
			node.setCounters();
		}
		for(Node n : node.getChildList()){
			DefaultNode dn = (DefaultNode) n;
			visitTree(dn);
		}
	}
}
