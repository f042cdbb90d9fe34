/*
 * Maps a request domain to a block-page address, using a domain-to-page map loaded from Diamond
 * config. The static initializer calls init, which fetches the config once and registers a
 * listener. The listener replaces the map whenever the config changes. getBlockPage tries an exact
 * key, then any key contained in the domain, then a built-in default.
 */
package com.taobao.csp.sentinel.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * block page util class.
 */
public class BlockPageUtil {
	
	/**
	 * The map is swapped whole on each config update rather than edited in place. The volatile
	 * field lets readers see the newest map.
	 */
	private volatile static Map<String, String> domainBlockPages = new HashMap<String, String>();
	private static final String TAOBAO = "http://www.taobao.com/home/wait.php";
	private static final String TMALL = "http://www.tmall.com/home/wait.php";

	private static ManagerListener listener = new ManagerListenerAdapter() {
        public void receiveConfigInfo(String configInfo) {
            if (configInfo != null && !StringUtils.isBlank(configInfo)) {
            	
            	try {
					// A parse failure keeps the previous map, and so does blank config.
					domainBlockPages = JSONObject.parseObject(configInfo, new TypeReference<Map<String, String>>(){});
				} catch (Exception e) {
					RecordLog.info("domain block page exception", e);
				}
            }else {
				RecordLog.info("domain block pages is blank!");
			}
        }
    };

	static{
		init();
	}
	
	/**
	 * A blank domain skips all lookups and gets the default page.
	 */
	public static String getBlockPage(String domain){
		if(StringUtils.isBlank(domain)){
			return TAOBAO;
		}
		
		String blockPage = domainBlockPages.get(domain);
		
		if(StringUtils.isBlank(blockPage)){
			for (Map.Entry<String, String> entry : domainBlockPages.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Matches when the key appears anywhere in the domain. HashMap order decides which
				// key wins if several match.
				if(domain.indexOf(key) > -1){
					blockPage = value;
					break;
				}
			}
		}
		
		// With no configured match, a domain containing the checked substring gets the second
		// built-in page. Every other domain gets the first.
		if(StringUtils.isBlank(blockPage)){
			if(domain.indexOf("tmall") > -1){
				blockPage = TMALL;
			}else{
				blockPage = TAOBAO;
			}
			
		}
		
		return blockPage;
	}
	
	
	private static void init(){
        String dataId = "domain-block-pages";
        String group = RuleConstant.DIAMOND_GROUP;
        String configInfo = null;
        
        try {
        	configInfo = Diamond.getConfig(dataId, group, 5000);
			// If getConfig throws, this line is skipped, so the listener is never registered and
			// the map never updates.
			Diamond.addListener(dataId, group, listener);
		} catch (IOException e) {
			RecordLog.info("init domain block page exception", e);
		}
        
		if (configInfo == null || StringUtils.isBlank(configInfo)) {
			RecordLog.info("domain block pages is blank!");
			return;
		}
		
		try {
			domainBlockPages = JSONObject.parseObject(configInfo, new TypeReference<Map<String, String>>(){});
		} catch (Exception e) {
			RecordLog.info("domain block page exception", e);
		}
	}
	
}
