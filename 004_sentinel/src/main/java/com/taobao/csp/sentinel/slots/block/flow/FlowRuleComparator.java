package com.taobao.csp.sentinel.slots.block.flow;

import java.util.Comparator;

/**
 * Orders "default" rules after rules for a specific app. All other pairs compare equal, so a
 * stable sort keeps their order.
 */
public class FlowRuleComparator implements Comparator<FlowRule>
{
	@Override
    public int compare(FlowRule o1, FlowRule o2)
    {
		if(o1.getLimit_app()==null){
			return 0;
		}

		if(o1.getLimit_app().equals(o2.getLimit_app())){
			return 0;
		}
		
		if(FlowRule.DEFAULT.equals(o1.getLimit_app())){
			return 1;
		}
		if(FlowRule.DEFAULT.equals(o2.getLimit_app())){
			return -1;
		}
		
		
		return 0;
    }
	
}
