/*
 * Registers each admin command processor with the courier CommandCenter, under the name a client
 * uses to invoke it. The names become available only after init has run.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.CommandCenter;
import com.taobao.csp.sentinel.metrics.command.MetricsCommand;

public class ServerCommandCenter {

	public static void init() {

		// Most processors are shared singletons taken from their DEFAULT fields; the metrics
		// command gets a new instance on each init call.
		CommandCenter.registerCommand("fetchTree", FetchTreeCommandProcessor.DEFAULT);

		CommandCenter.registerCommand("fetchClusterNode", FetchClusterNodeCommandProcessor.DEFAULT);


		CommandCenter.registerCommand("fetchClusterNodeById", FetchClusterNodeByIdCommandProcessor.DEFAULT);

		CommandCenter.registerCommand("fetchSimpleClusterNode", FetchSimpleClusterNodeCommandProcessor.DEFAULT);


		CommandCenter.registerCommand("fetchHotParamHuman", FetchHotParamHuman.DEFAULT);
		CommandCenter.registerCommand("sentinelversion", VersionHuman.DEFAULT);
		// cnode serves the text table printed by FetchClusterNodeHuman, where the id parameter
		// filters resources by name.
		CommandCenter.registerCommand("cnode", FetchClusterNodeHuman.DEFAULT);
		CommandCenter.registerCommand("origin", FetchOriginHuman.DEFAULT);


		CommandCenter.registerCommand("tree", FetchTreeHuman.DEFAULT);

		// switchSet and switchGet change and read the same global Constants.ON flag.
		CommandCenter.registerCommand("switchSet", OnOffSetCommandProcessor.DEFAULT);

		CommandCenter.registerCommand("switchGet", OnOffGetCommandProcessor.DEFAULT);

		CommandCenter.registerCommand("fetchSystemStatus", FetchSystemStatus.DEFAULT);

		CommandCenter.registerCommand("metrics", new MetricsCommand());

	}

}
