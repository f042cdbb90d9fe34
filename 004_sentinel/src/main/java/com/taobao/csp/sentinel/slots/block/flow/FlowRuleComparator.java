package com.taobao.csp.sentinel.slots.block.flow;

import java.util.Comparator;

/**
 * Orders "default" rules after rules for a specific app. All other pairs compare equal, so a
 * stable sort keeps their order. A rule with no limit app ranks as "default", which it becomes
 * when loaded.
 */
public class FlowRuleComparator implements Comparator<FlowRule>
{
	@Override
    public int compare(FlowRule o1, FlowRule o2)
    {
		String app1 = o1.getLimit_app() == null ? FlowRule.DEFAULT : o1.getLimit_app();
		String app2 = o2.getLimit_app() == null ? FlowRule.DEFAULT : o2.getLimit_app();

		if(app1.equals(app2)){
			return 0;
		}
		
		if(FlowRule.DEFAULT.equals(app1)){
			return 1;
		}
		if(FlowRule.DEFAULT.equals(app2)){
			return -1;
		}
		
		
		return 0;
    }
	
}
